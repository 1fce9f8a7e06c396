/*
 * Turns a list of gRPC OkHttp transport headers into gRPC Metadata. It flattens each name and
 * value into its own byte array, runs the array through gRPC's transport helper and hands the
 * result to InternalMetadata. buildMetadata and buildMetadataFromPairs take this same path.
 */
package app.grpc.metadata;

import io.grpc.InternalMetadata;
import io.grpc.Metadata;
import io.grpc.internal.TransportFrameUtil;
import io.grpc.okhttp.internal.framed.Header;

import java.util.List;
import java.util.logging.Logger;

class MetadataBuilder {
    private static final Logger log = Logger.getLogger(MetadataBuilder.class.getName());

    private MetadataBuilder() { }

    public static Metadata buildMetadata(List<Header> metaData) {
        byte[][] byteArrays = toByteArrays(metaData);

        return InternalMetadata.newMetadata(byteArrays);
    }

    /**
     * Names and values alternate in the array. For example, the headers (a,1) and (b,2) become
     * [a,1,b,2] before conversion, and an empty list gives a zero-length array.
     */
    private static byte[][] toByteArrays(List<Header> metaData) {
        byte[][] bytesArray = new byte[metaData.size() * 2][];

        int idx = 0;
        for (Header elem: metaData) {
            bytesArray[idx++] = elem.name.toByteArray(); // key
            bytesArray[idx++] = elem.value.toByteArray(); // value
        }

        return TransportFrameUtil.toRawSerializedHeaders(bytesArray);
    }

    public static 
    Metadata buildMetadataFromPairs(List<Header> metaData) {
        byte[][] byteArrays = toByteArrays(metaData);

        return InternalMetadata.newMetadata(byteArrays);
    }
}
