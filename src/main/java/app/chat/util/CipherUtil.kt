/*
 * Decrypts a JSON array of encrypted strings using one fixed key. The decrypted pieces are joined
 * in array order into a single string.
 */
package app.chat.util

import app.util.crypto.DecryptUtil
import com.alibaba.fastjson2.JSON

/**
 * 解密工具类
 */
object CipherUtil {

    val keyBytes = "YOUR_PRIVATE_KEY".toByteArray()

    /**
     * 解密字符串
     *
     * @param clearText 待解密的文本
     * @return 解密后的文本
     */
    fun decrypt(clearText: String): String {
        // Any failure in parsing or in decrypting one piece throws away all pieces and returns an
        // empty string.
        return try {
            val builder = StringBuilder()
            val list = JSON.parseArray(clearText, String::class.java)
            for (cipherText in list) {
                builder.append(DecryptUtil.decrypt(cipherText, String(this.keyBytes)))
            }
            builder.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
