package app.util.crypto

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.interfaces.RSAKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA (PKCS#1 v1.5) with keys given as Base64 text: a public key in X.509 form for encryptWithKey,
 * a private key in PKCS#8 form (or a public key) for decrypt. Text longer than one RSA block is
 * handled block by block; the cipher text is Base64.
 */
object DecryptUtil {
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    @JvmStatic
    fun encryptWithKey(plain: String, publicKeyText: String): String {
        val key = KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(publicKeyText, Base64.DEFAULT)))
        val blockSize = keyBytes(key) - 11
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val out = run(cipher, plain.toByteArray(Charsets.UTF_8), blockSize)
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(cipherText: String, keyText: String): String {
        val keyData = Base64.decode(keyText, Base64.DEFAULT)
        val factory = KeyFactory.getInstance("RSA")
        val key: Key = try {
            factory.generatePrivate(PKCS8EncodedKeySpec(keyData))
        } catch (e: Exception) {
            factory.generatePublic(X509EncodedKeySpec(keyData))
        }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key)
        val out = run(cipher, Base64.decode(cipherText, Base64.DEFAULT), keyBytes(key))
        return String(out, Charsets.UTF_8)
    }

    private fun keyBytes(key: Key): Int = ((key as RSAKey).modulus.bitLength() + 7) / 8

    private fun run(cipher: Cipher, data: ByteArray, blockSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < data.size) {
            val len = minOf(blockSize, data.size - offset)
            out.write(cipher.doFinal(data, offset, len))
            offset += len
        }
        return out.toByteArray()
    }
}
