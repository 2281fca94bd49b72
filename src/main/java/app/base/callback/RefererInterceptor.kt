/*
 * Adds a fixed referer header to every request passing through the OkHttp chain; addHeader keeps
 * any existing one.
 */
package app.base.callback

import okhttp3.Interceptor
import okhttp3.Response

class RefererInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("referer", "https://oss-android.example")
            .build()
        return chain.proceed(request)
    }

}
