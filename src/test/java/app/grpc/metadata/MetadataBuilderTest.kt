/*
 * Checks that MetadataBuilder.buildMetadata turns each framed OkHttp header into a gRPC metadata
 * entry with the same name, readable through an ASCII string key.
 */
package app.grpc.metadata

import io.grpc.Metadata
import io.grpc.okhttp.internal.framed.Header
import org.junit.Assert.assertEquals
import org.junit.Test

class MetadataBuilderTest {

    @Test
    fun headerPairsBecomeMetadataEntries() {
        val metadata = MetadataBuilder.buildMetadata(listOf(Header("x-session", "abc"), Header("x-device", "tv")))
        assertEquals("abc", metadata.get(Metadata.Key.of("x-session", Metadata.ASCII_STRING_MARSHALLER)))
        assertEquals("tv", metadata.get(Metadata.Key.of("x-device", Metadata.ASCII_STRING_MARSHALLER)))
    }
}
