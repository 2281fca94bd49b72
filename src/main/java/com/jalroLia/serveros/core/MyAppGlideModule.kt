/*
 * Configures Glide app-wide: every request defaults to caching both source and transformed data on
 * disk. Every failed load becomes a TypedContent("response", …) event on the default EventBus.
 * Network URLs are fetched through an OkHttp client that adds RefererInterceptor. The failure text
 * comes from two helpers that cap each piece, so one event stays bounded.
 */
package com.jalroLia.serveros.core

import android.content.Context
import app.base.callback.RefererInterceptor
import app.event.TypedContent
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.greenrobot.eventbus.EventBus
import okhttp3.OkHttpClient
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Glide 全局配置
 * 说明：负责图片加载行为的全局定制与可观测性增强。
 * - 设置默认请求的磁盘缓存策略与日志级别。
 * - 注入 OkHttp 并添加 Referer 拦截器。
 * - 使用全局 RequestListener 统一捕获加载失败，记录可读诊断日志，便于快速定位问题。
 * - 对异常信息与模型对象进行截断，避免日志过大。
 */
@GlideModule
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setLogLevel(6)
            .setDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .addGlobalRequestListener(object : RequestListener<Any> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean): Boolean {
                logLoadFailure(model, e)
                // Returning false leaves the failure unhandled, so the target's own error handling
                // and placeholders still apply.
                return false
            }

            override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        })
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // 使用OkHttp加载器，并添加Referer拦截器
        val client = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(RefererInterceptor())
            .build()

        // replace drops the other GlideUrl-to-InputStream loaders, so every network URL load goes
        // through this client with its 30-second timeouts.
        val factory = OkHttpUrlLoader.Factory(client)
        glide.registry
            .replace(GlideUrl::class.java, InputStream::class.java, factory)
    }

    /**
     * 输出图片加载失败的诊断日志
     * 包含截断后的 model 与异常原因摘要，降低日志体积
     */
    private fun logLoadFailure(model: Any?, exception: GlideException?) {
        val msg = "image load failed model=${truncateForLog(model)} causes=${rootCausesToSafeLog(exception)}"
        EventBus.getDefault().post(TypedContent("response", msg))

    }
    private fun rootCausesToSafeLog(exception: GlideException?): String {
        val causes = exception?.rootCauses
        // Null or empty root causes fall back to the exception's message, and a null exception
        // yields "null".
        if (causes.isNullOrEmpty()) return truncateForLog(exception?.localizedMessage)
        // Each cause is capped at 200 characters and the joined text at 500: three 300-character
        // causes give 203 each plus two "; " separators, 613 in all, which is cut to 500 plus
        // "...".
        return truncateForLog(causes.joinToString(separator = "; ") { truncateForLog(it.localizedMessage, 200) })
    }

    private fun truncateForLog(value: Any?, limit: Int = 500): String {
        val s = value?.toString() ?: "null"
        // The output can be up to limit + 3 characters long.
        return if (s.length > limit) s.substring(0, limit) + "..." else s
    }

}
