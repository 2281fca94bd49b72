/*
 * Utilities for chat messages. They rewrite CDN and API hosts in URLs according to the current
 * line in AppConfig, prepare a MsgBean for display, turn HTML into clickable text, and build a
 * message's popup menu. rewriteCdnUrl and restoreCdnUrl both branch on AppConfig.sourceType and
 * AppConfig.isLogin, which they read on every call. prepareForDisplay runs cacheVoice on voice
 * messages and then updateFileExist, which sets isFileExist from the downFile folder.
 * markOwnMessage sets orientation to 1, and both updateFileExist and the withdraw rule in
 * buildMenuItems read orientation, so it has to run before them.
 */
package app.chat.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import org.lorletix.cytrituu.R
import app.base.frag.AppConfig
import app.base.callback.UrlChecker
import app.util.CommonUtils
import app.league.popup.PopItem
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.cacheVoice
import com.jalroLia.serveros.widget.chatPop.PopType
import java.io.File

/**
 * 聊天消息处理工具类
 * 提供消息相关的通用处理方法，包括：
 * - CDN地址转换（当前服务器 ↔ 标准服务器）
 * - 消息数据准备（显示前处理、文件存在检查）
 * - HTML内容处理（链接化）
 * - 消息菜单构建（根据消息类型动态构建操作菜单）
 *
 * 使用示例：
 * ```kotlin
 * // 转换地址
 * val standardUrl = ChatMsgUtils.restoreCdnUrl(currentUrl)
 *
 * // 准备消息显示
 * val msg = rawMsg.prepareForDisplay()
 *
 * // 构建消息菜单
 * val items = context.buildMenuItems(msg, isAdmin = true)
 * ```
 */
object ChatMsgUtils {
    val urlList = ArrayList<String>()

    /**
     * 按当前线路替换地址中的 CDN 域名，登录状态下再替换接口域名
     */
    fun rewriteCdnUrl(url: String?): String? {
        // A null URL is returned unchanged.
        if (url == null) return url
        var nUrl = url
        if (AppConfig.sourceType == 1) {
            nUrl = nUrl.replace(AppConfig.cdnAsiaHost, AppConfig.cdnHost)
            nUrl = nUrl.replace("http://cdn.old-one.example", "http://cdn.new-host.example")
            nUrl = nUrl.replace("https://cdn.old-two.example", "http://cdn.new-host.example")
            // When logged in, every occurrence of apiHost is replaced by AppConfig.appKey; the
            // else branch does the same.
            if (AppConfig.isLogin){
                nUrl = nUrl.replace(AppConfig.apiHost, AppConfig.appKey)
            }
        } else {
            nUrl = nUrl.replace(AppConfig.cdnHost, AppConfig.cdnAsiaHost)
            if (AppConfig.isLogin){
                nUrl = nUrl.replace(AppConfig.apiHost, AppConfig.appKey)
            }
        }

        return nUrl
    }

    /**
     * rewriteCdnUrl 的反向替换：按当前线路还原 CDN 域名，登录状态下再替换接口域名
     */
    fun restoreCdnUrl(url: String?): String? {
        if (url == null) return url
        var nUrl = url
        // Swaps the two CDN hosts in the direction opposite to rewriteCdnUrl for the same
        // sourceType. For example, with sourceType 1 an Asia URL becomes main there and goes back
        // to Asia here. The fixed older hosts are not mapped back.
        if (AppConfig.sourceType == 1) {
            nUrl = nUrl.replace(AppConfig.cdnHost, AppConfig.cdnAsiaHost)
        } else {
            nUrl = nUrl.replace(AppConfig.cdnAsiaHost, AppConfig.cdnHost)
        }
        // As in rewriteCdnUrl, a logged-in state replaces apiHost with appKey.
        if (AppConfig.isLogin){
            nUrl = nUrl.replace(AppConfig.apiHost, AppConfig.appKey)
        }
        return nUrl
    }

    /**
     * 准备消息用于显示
     * 执行显示前的处理流程，包括语音消息处理和文件存在检查
     *
     * 处理步骤：
     * 1. 语音消息特殊处理
     * 2. 文件消息存在性检查
     *
     * @receiver MsgBean 原始消息对象
     * @return MsgBean 已准备好的消息对象
     */
    fun MsgBean.prepareForDisplay(): MsgBean {
        // Voice messages go through cacheVoice first, and every message then passes through
        // updateFileExist, which returns this same object.
        if (content_type == "voice") {
            cacheVoice()
        }
        return updateFileExist()
    }

    /**
     * 检查并更新文件存在状态
     * 仅处理非自己发送、且内容通过 UrlChecker 检查的文件消息，
     * 在 AppConfig.appContext.getExternalFilesDir("downFile") 目录下查找同名文件，并更新内部状态
     *
     * @receiver MsgBean 消息对象
     * @return MsgBean 更新后的消息对象
     */
    fun MsgBean.updateFileExist(): MsgBean {
        if (content_type == "file") {
            // Only file messages not marked as own (orientation != 1) whose content is a network
            // URL are checked; all others keep their current isFileExist.
            if (orientation != 1 && UrlChecker.isNetworkUrl(content)) {
                // The local file is looked up in the downFile external folder under the name
                // CommonUtils.helper.getFileNameFromPath gives for the content.
                val target =
                    File(
                        AppConfig.appContext.getExternalFilesDir("downFile"),
                        CommonUtils.helper.getFileNameFromPath(content)
                    )
                isFileExist = target.exists()
            }
        }
        return this
    }

    /**
     * 标记自己发送的消息方向
     * 如果消息发送者ID等于当前用户ID，标记方向为自己（orientation = 1）
     *
     * @receiver MsgBean 消息对象
     * @return MsgBean 更新后的消息对象
     */
    fun MsgBean.markOwnMessage(): MsgBean {
        // Messages from other senders are left as they are; this method only ever sets orientation
        // to 1.
        if (from == App.uid) {
            orientation = 1
        }
        return this
    }


    /**
     * HTML 文本链接化处理
     * 识别并处理HTML中的可点击链接，点击时通过外部应用打开链接
     *
     * @receiver Context 上下文
     * @param html HTML格式文本
     * @return Spanned? 处理后的Spanned对象，如果输入为null或为空则返回null
     */
    fun Context.linkifyHtml(html: String?): Spanned? {
        if (html == null) {
            return null
        }
        val length = html.length
        // Both null and empty input return null rather than an empty Spanned.
        if (length == 0) {
            return null
        }
        val spanned = Html.fromHtml(html)
        val sb = SpannableStringBuilder(spanned)
        try {
            // Each URLSpan keeps its range and flags and gets a ClickableSpan laid over the same
            // range, so a tap opens its URL with ACTION_VIEW.
            val spans = sb.getSpans(0, spanned.length, URLSpan::class.java)
            spans.forEach { urlSpan ->
                val start = sb.getSpanStart(urlSpan)
                val end = sb.getSpanEnd(urlSpan)
                val flags = sb.getSpanFlags(urlSpan)
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(v: View) {
                        // runCatching swallows failures such as no installed app handling the URI,
                        // so a tap cannot crash the view.
                        runCatching {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlSpan.url)))
                        }
                    }
                }
                sb.setSpan(clickableSpan, start, end, flags)
            }
        } catch (e: Exception) {
            // Any failure while adding spans returns the builder as it stands, with only the links
            // handled so far made clickable.
            return sb
        }
        return sb
    }

    /**
     * 构建消息菜单项列表
     * 根据消息类型和用户权限动态构建可用的操作菜单
     *
     * 菜单项生成规则：
     * - 通话、群公告消息：只显示删除
     * - 文本消息：添加复制选项
     * - 图片消息：添加到表情选项
     * - 撤回权限：180秒内自己的消息可撤回
     * - 默认选项：转发、收藏、引用、删除、多选
     * - 管理员权限：添加全部删除选项
     *
     * @receiver Context 上下文（用于获取字符串资源）
     * @param item 消息对象（用于判断类型和权限）
     * @param isAdmin 是否为管理员（用于显示全部删除选项）
     * @return List<PopItem> 构建好的菜单项列表
     *
     * @sample
     * ```kotlin
     * // 管理员消息菜单
     * val adminItems = context.buildMenuItems(msg, isAdmin = true)
     *
     * // 普通消息菜单
     * val userItems = context.buildMenuItems(msg, isAdmin = false)
     * ```
     */
    fun Context.buildMenuItems(item: MsgBean, isAdmin: Boolean = false): List<PopItem> {
        // Items keep insertion order: the optional Copy, AddEmoji and WithDraw come first, then
        // Forward, Collection, Quote, Delete, MultipleSelect, and DeleteAll last.
        val items = mutableListOf<PopItem>()
        // Call, VOICE_CALL and group notice messages get only Delete; every other type gets the
        // full list.
        when (item.content_type) {
            "call",
            "group_notice",
            "VOICE_CALL" -> {
                items.add(
                    PopItem(
                        getString(R.string.string_delete),
                        R.drawable.ic_pop_delete,
                        PopType.Delete
                    )
                )
            }


            else -> {
                if (item.content_type == "txt") {
                    items.add(
                        PopItem(
                            getString(R.string.string_copy),
                            R.drawable.ic_pop_copy,
                            PopType.Copy
                        )
                    )
                }
                if (item.content_type == "img") {
                    items.add(
                        PopItem(
                            getString(R.string.string_add_to_emoji),
                            R.drawable.ic_pop_add_emoji,
                            PopType.AddEmoji
                        )
                    )
                }
                // Age is the current time in seconds minus timestamp, so timestamp is compared as
                // epoch seconds. A message 120 s old qualifies, one 180 s old does not, and a
                // future timestamp gives a negative age that also qualifies.
                val time = System.currentTimeMillis() / 1000 - item.timestamp
                // 只有自己发的且在180秒内的消息可以撤回
                if (time < 180 && item.orientation == 1) {
                    items.add(
                        PopItem(
                            getString(R.string.string_withdraw),
                            R.drawable.ic_pop_withdraw,
                            PopType.WithDraw
                        )
                    )
                }

                // 这些操作对所有消息都显示
                items.add(
                    PopItem(
                        getString(R.string.string_forward),
                        R.drawable.ic_pop_forward,
                        PopType.Forward
                    )
                )
                items.add(
                    PopItem(
                        getString(R.string.string_collection),
                        R.drawable.ic_pop_collection,
                        PopType.Collection
                    )
                )
                items.add(
                    PopItem(
                        getString(R.string.string_quote),
                        R.drawable.ic_pop_quote,
                        PopType.Quote
                    )
                )
                items.add(
                    PopItem(
                        getString(R.string.string_delete),
                        R.drawable.ic_pop_delete,
                        PopType.Delete
                    )
                )
                items.add(
                    PopItem(
                        getString(R.string.string_multiple_selected),
                        R.drawable.ic_pop_multiple_select,
                        PopType.MultipleSelect
                    )
                )
                // 仅管理员显示"全部删除"选项
                if (isAdmin) {
                    items.add(
                        PopItem(
                            getString(R.string.string_delete_all),
                            R.drawable.ic_pop_delete,
                            PopType.DeleteAll
                        )
                    )
                }
            }
        }
        return items
    }

    /** buildMenuItems for callers that pass the Context first. */
    @JvmName("buildMenuItemsOf")
    fun buildMenuItems(context: Context, item: MsgBean, isAdmin: Boolean = false) = context.buildMenuItems(item, isAdmin)
}
