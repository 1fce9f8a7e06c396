package app.grpc.metadata;

import io.grpc.K_2;
import io.grpc.V_2;
import io.grpc.internal.R0_2;

import java.util.List;
import java.util.logging.Logger;

/**
 * Static helpers with a private constructor; nothing here is meant to be instantiated.
 */
class MetadataBuilder {
    private static final Logger log = Logger.getLogger(MetadataBuilder.class.getName());

    private MetadataBuilder() { }

    public static V_2 buildMetadata(List<V5.d> metaData) {
        byte[][] byteArrays = toByteArrays(metaData);

        return K_2.c(byteArrays);
    }

    private static byte[][] toByteArrays(List<V5.d> metaData) {
        // Two slots per entry, key then value. Two entries fill indices 0 to 3 as k0, v0, k1, v1,
        // and an empty list yields a zero-length array.
        byte[][] bytesArray = new byte[metaData.size() * 2][];

        int idx = 0;
        for (V5.d elem: metaData) {
            bytesArray[idx++] = elem.a.x(); // key
            bytesArray[idx++] = elem.b.x(); // value
        }

        return R0_2.e(bytesArray);
    }

    public static 
    V_2 buildMetadataFromPairs(List<V5.d> metaData) {
        byte[][] byteArrays = toByteArrays(metaData);

        return K_2.c(byteArrays);
    }
}
