/*
 * Streams the file in 8 KB chunks into an MD5 digest, then writes each of the 16 result bytes as
 * two lowercase hex digits.
 */
package app.common.base.util

import java.io.File
import java.security.MessageDigest

/** MD5 of a file's bytes as 32 lowercase hex digits. */
object FileHasher {
    @JvmStatic
    fun hash(file: File): String {
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                // read returns −1 at the end of the file. A read can fill less than the buffer, so
                // only n bytes go into the digest.
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
