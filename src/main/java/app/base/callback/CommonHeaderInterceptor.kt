/*
 * Adds timezone, client type, version and x-nonce headers to each request passing through an
 * OkHttp chain, then forwards the rebuilt request with its URL and body unchanged.
 */
package app.base.callback

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CommonHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        // 添加新的参数
        val authorizedUrlBuilder: Request.Builder = oldRequest.newBuilder()
            .addHeader("timezone", AppUpdater.utcOffsetLabel())
            .addHeader("clientType", "android")
            .addHeader("version", "2.0.6")
            .addHeader("x-nonce", try {
                // If producing the nonce throws, the header is still added with an empty value, so
                // the request goes ahead.
                NonceCryptHolder.nonceCrypt.encrypt("")
            } catch (e: Exception) {
                ""
            })

        // 新的请求
        val newRequest: Request = authorizedUrlBuilder
            .build()

        return chain.proceed(newRequest)
    }
}
