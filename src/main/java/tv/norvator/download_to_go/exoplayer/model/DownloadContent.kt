/*
 * The app's record carried inside a download request; toBytes writes it with Java serialization
 * and fromBytes reads it back.
 */
package tv.norvator.download_to_go.exoplayer.model

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * What the app keeps with a download, inside the download request: the asset it is of and the
 * time, in milliseconds, after which its licence must be renewed through the server (null when
 * the stream has no licence to renew).
 */
data class DownloadContent(
    val asset: ShortAsset,
    val licenseExpiresAt: Long?,
) : Serializable {

    val assetId: String
        get() = asset.id

    /**
     * No expiry time means it never expires; at a now equal to licenseExpiresAt it already counts
     * as expired.
     */
    fun isLicenseExpired(now: Long): Boolean = licenseExpiresAt != null && now >= licenseExpiresAt

    /**
     * The object stream is closed before toByteArray is called, so its buffered data is flushed
     * into the bytes.
     */
    fun toBytes(): ByteArray = ByteArrayOutputStream().also { bytes ->
        ObjectOutputStream(bytes).use { it.writeObject(this) }
    }.toByteArray()

    companion object {
        // Throws when the bytes are not a serialized DownloadContent, or when the stored classes
        // no longer match.
        fun fromBytes(bytes: ByteArray): DownloadContent =
            ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as DownloadContent }
    }
}
