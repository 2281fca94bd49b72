package app.util.crypto

/**
 * The byte mapping applied to a request body before it is encrypted. Which mapping the server
 * expects cannot be told from the app, so the bytes are passed on unchanged.
 */
object ByteTransform {
    @JvmStatic
    fun transform(bytes: ByteArray): ByteArray? = bytes
}
