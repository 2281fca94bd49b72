package app.chat.util

/** ChatMsgUtils.rewriteCdnUrl as a top-level call: the address with the current line's CDN host. */
fun rewriteCdnUrl(url: String?): String? = ChatMsgUtils.rewriteCdnUrl(url)

/** ChatMsgUtils.rewriteCdnUrl as an extension: `avatar.rewriteCdnUrl()`. */
@JvmName("rewriteCdnUrlOf")
fun String?.rewriteCdnUrl(): String? = ChatMsgUtils.rewriteCdnUrl(this)
