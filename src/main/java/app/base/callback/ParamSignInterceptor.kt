/*
 * Adds the app's fixed and session headers to requests and moves their parameters into one
 * encrypted rsa_str parameter. For POST, intercept gathers form fields into a JSON object, or
 * takes the query parameters when the body is an empty non-form body. For GET, it gathers the
 * query parameters. encryptChunked runs that JSON through ByteTransform and cuts it into pieces of
 * at most 501 characters. It encrypts each piece with the built-in public key via rsaEncrypt and
 * returns the pieces as a JSON array string. DELETE gets only the headers, and any other method is
 * forwarded untouched.
 */
package app.base.callback

import android.text.TextUtils
import app.base.frag.AppConfig
import app.login.checkLogin
import app.util.PrefsUtil
import app.util.crypto.ByteTransform
import app.util.crypto.DecryptUtil
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.HeaderBean
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class ParamSignInterceptor : Interceptor {
    companion object {
        /**
         * 公钥字符串 内置
         */
        private val publicKey =
            "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAwgOmq7Nr68dlGFlrZC7lnmOgHrXgZ2wEr1xuz3njKRac2Xa91yLt8hxirpZDDnEQNW1iDnqCNZpxaAMzm98jKdT6pywXQ7R0Tnb8GcJm8DZnKYa5BOqJXTrYRgaf0eQbjz8QxmZ2AcPXHjwACzAP0GQx4OEx2GYZI8/Be8GxftunJ8FQB8wCvMw/YE7yBLbcxgeJYe7JmQdyHC5f8TCRK4j+2JCpoXeWVSSXdG+AZYnboZAuBz7FvYv2Kj6yNRlDPHzuXWvF/MD33dOyFRnZH29/c+ntt3ZlLBznWRJi2HKTrH7CViy4lQEK8ybHmQ/+PmuYfoJxZrvBYcPmHbaptK7BY9zOJnCbMzYAU8GdANv+ESnOTkWl1dkagJh9xUtpqc77h48OI+Sxldd0wmKoxq6acun8NOVyMmY1bXrPeL5SF8qpcRO7iAJ2nNeS12vSw3IEslmqu/9oOswcD3rrGT+IEvgr8qVdWQZSg9aFPFb8oKak21YJo86TXVR/cYoKKTubAR1G9GR2sT7YKTt7/Fs4mUQSN2A8g9fP+pRrFfgFE0G2Qfb1nkwtBS+7UpGqqqYRVeTWK+QxVPCbmYJJDi1ohg8f4luhr9OphQt/oZSD52Di+UBPaqKJN1ix/rKEvv/VDne3zPAIeWjnohaJFz0cXj1kYMgJ45e3qWMrKXECAwEAAQ=="
                .toByteArray()
    }

    /*
    * RSA 加密，分段加密
    * */
    fun encryptChunked(bodyTxt: String): String {
        // Encryption works on the ByteTransform output, not on the raw JSON text.
        val value = transcode(bodyTxt)
        val jsonArr = JSONArray()
        try {
            var sentSize = 0
            // 每段最多 501 个字符
            val results = Math.floor((value.length / 501).toDouble()).toInt()
            for (i in 0 until results) {
                sentSize = i * 501
                val ss = value.substring(sentSize, sentSize + 501)
                jsonArr.add(rsaEncrypt(publicKey, ss))
            }
            // Any remainder becomes one shorter last piece, so length 1200 yields [0,501),
            // [501,1002) and [1002,1200), which makes three array entries.
            if (value.length % 501 > 0) {
                val ss = value.substring(results * 501, value.length)
                jsonArr.add(rsaEncrypt(publicKey, ss))
            }
        } catch (e: Exception) {
        }

        // Empty input produces no pieces, so the result is an empty JSON array.
        return jsonArr.toJSONString()
    }

    fun transcode(source: String?): String {
        // Null or empty input returns an empty string without calling ByteTransform.
        return if (source.isNullOrEmpty()) {
            ""
        } else {
            // toByteArray encodes as UTF-8, and String(bytes) decodes with the platform default,
            // which is UTF-8 on Android.
            val bytes = source.toByteArray()
            val changeBytes = ByteTransform.transform(bytes)
            String(changeBytes!!)
        }
    }

    /**
     * 加密
     */
    @Throws(Exception::class)
    fun rsaEncrypt(publicKey: ByteArray, str: String): String {
        // An empty piece is returned as is rather than encrypted.
        if (str.isEmpty()) {
            return str
        }
        val keyStr = String(publicKey!!)
        val encryptStr = DecryptUtil.encryptWithKey(str, keyStr)

        return try {
            // Every slash in the ciphertext is escaped as a backslash followed by a slash; for
            // example, ab/c becomes ab\/c.
            encryptStr.replace("/", "\\/")
        } catch (e: Exception) {
            encryptStr
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        //添加公共请求头
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Othershow", "off")
            .addHeader("os", "android")
            .addHeader("clientType", "android")
            .addHeader("version", "2.0.6")
            .addHeader("channel", "channel_qszb")
            .addHeader("timezone", AppUpdater.utcOffsetLabel())
            .addHeader("device_id", App.token ?: "")
            .addHeader("Accept-Encoding", "identity")
            .addHeader("x-app-uni-ver", "1")
            .addHeader("User-Agent", "Android/2.0.6/qsTuiguang")
            .addHeader("x-nonce", try {
                NonceCryptHolder.nonceCrypt.encrypt("")
            } catch (e: Exception) {
                ""
            })
        // The stored token is sent as Authorization exactly as saved, with no scheme prefix, and
        // the header is left out when nothing is stored.
        PrefsUtil.getString(AppConfig.appContext, "token", "").apply {
            if (!TextUtils.isEmpty(this)) {
                builder.addHeader("Authorization", this)//添加通用的Header
            }
        }
        val archanName = "qszb"
        if (archanName.isNotEmpty()) {
            builder.addHeader("ad-channel", archanName)
        }

        if (AppConfig.headers.isNotEmpty()) {
            for (it in AppConfig.headers) {
                // Extra headers from AppConfig.headers are added only when both the key and the
                // value are non-empty.
                if (!it.key.isNullOrEmpty() && !it.value.isNullOrEmpty())
                    builder.addHeader("${it.key}", "${it.value}")
            }
        }

        // The VIP header needs both its name and its value configured, and also a logged-in user.
        if (!OkClientHelper.vipHeaderName.isNullOrEmpty() && !OkClientHelper.vipValue.isNullOrEmpty()) {
            if (AppConfig.appContext.checkLogin()) {
                builder.addHeader(OkClientHelper.vipHeaderName!!, OkClientHelper.vipValue!!)
            }
        }

        val url = chain.request().url

        if (chain.request().method.equals("post", ignoreCase = true)) {
            val jsonObject = JSONObject()
            //post表单请求
            val oldFormBody = chain.request().body
            var formBody: FormBody.Builder? = null
            if (oldFormBody != null) {
                formBody = FormBody.Builder()
                // Fields are copied in order, so a repeated field name keeps only its last value
                // in the JSON.
                if (oldFormBody is FormBody) {
                    for (i in 0 until oldFormBody.size) { //添加公共参数和文件上传参数的不一定是FormBody
                        jsonObject.put(oldFormBody.name(i), oldFormBody.value(i))
                    }
                } else if (oldFormBody.contentLength() == 0L && !TextUtils.isEmpty(chain.request().url.query)) {
                    var i = 0
                    while (i < chain.request().url.queryParameterNames.size) {
                        jsonObject.put(chain.request().url.queryParameterName(i), chain.request().url.queryParameterValue(i))
                        i++
                    }
                }
            }


            // The new body holds only rsa_str, and the original fields are dropped. formBody is
            // non-null here, because fields can only be collected when an old body existed.
            return if (jsonObject.isNotEmpty()) {

                val ecStr = encryptChunked(jsonObject.toJSONString())
                val newRequest = builder
                    .post(
                        formBody!!.add("rsa_str", ecStr).build()
                    )
                    .build()

                chain.proceed(newRequest)

                //没有参数的post请求
            } else {

                chain.proceed(builder.build())
            }
        } else if (chain.request().method.equals("get", ignoreCase = true)) {
            val jsonObject = JSONObject()
            for (i in 0 until chain.request().url.queryParameterNames.size) {
                jsonObject.put(chain.request().url.queryParameterName(i), chain.request().url.queryParameterValue(i))
            }

            return if (jsonObject.isNotEmpty()) {
                val ecStr = jsonObject.toJSONString()
                val es = encryptChunked(ecStr)
                // rsa_str is appended to the existing URL, so the original query parameters stay
                // in the URL beside it.
                val newHttpUrl = url.newBuilder().addQueryParameter("rsa_str", es).build()
                val newRequest = builder.url(newHttpUrl).build()

                chain.proceed(newRequest)
            } else {
                chain.proceed(builder.build())
            }
        } else if (chain.request().method.equals("delete", ignoreCase = true)) {
            // DELETE gets the headers but no parameter encryption.
            return chain.proceed(builder.build())
        }
        // Any other method, such as PUT, is forwarded as the original request, without the headers
        // built above.
        return chain.proceed(chain.request())
    }

}
