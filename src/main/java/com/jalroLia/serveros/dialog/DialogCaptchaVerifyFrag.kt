/*
 * Shows a captcha dialog that gets a ticket either from a web-based smart check or from a typed
 * image code. onViewCreated binds the click and text listeners, then picks the mode from
 * verifyType. In smart mode a captcha page loads in a WebView whose script calls back through the
 * object registered as "Android". In image mode a base64 picture is fetched with get_captcha. Both
 * paths end in doRequest(1), which posts to captcha_ticket, passes the ticket to the
 * ResultListener and dismisses, while three reported smart failures switch to image mode and
 * smartFallback keeps the outward type as smart.
 */
package com.jalroLia.serveros.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.AppUrls
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.util.ClickThrottle
import com.jalroLia.serveros.entity.Base64ResultData
import com.jalroLia.serveros.entity.TicketData
import com.jalroLia.serveros.module.chat.showCustomToast
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.FormBody

/**
 * 图形验证码
 * - verifyType：image | smart
 * - smart 模式下：优先用无痕模式；失败 3 次后降级为图形验证码
 */
class DialogCaptchaVerifyFrag : DialogFragment() {
    /**
     * Receives the ticket from a successful captcha_ticket response; it is called once, just
     * before the dialog dismisses itself.
     */
    interface ResultListener {
        /**
         * @param type 当前 verifyType：image | smart
         * @param ticket 验证通过后的 ticket
         */
        fun onVerified(type: String, ticket: String)
    }

    /**
     * Read in onViewCreated, so it must be set before showDialog. Only "smart" selects the web
     * view, and any other value, including this empty default, shows the image view.
     */
    private var verifyType: String = ""
    /**
     * Filled from each successful get_captcha response and sent as "key" with the typed code; a
     * refresh replaces it, and null is sent as an empty string.
     */
    private var captchaKey: String? = null
    /**
     * Set by the page through getCaptchaVerifyParam and sent as "captcha_param"; a null from the
     * page is stored as an empty string.
     */
    private var smartParam: String? = null
    private var resultListener: ResultListener? = null
    /**
     * Called from onDismiss with the type, which is restored to "smart" after a fallback.
     */
    private var dismissListener: ((verifyDone: String) -> Unit)? = null
    /**
     * Set once smart mode has fallen back to image, and never cleared; it makes the submit
     * callback and onDismiss report "smart" instead of "image".
     */
    private var smartFallback = false
    /**
     * Counts failures reported by the page and is never reset, but only acts while verifyType is
     * still "smart", so failures after the switch change nothing.
     */
    private var failCount = 0

    // 已查找过的视图缓存，onDestroyView 时清空
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // Returns a bare instance; configuration happens through the with* chain before
        // showDialog.
        fun newInstance(): DialogCaptchaVerifyFrag {
            return DialogCaptchaVerifyFrag()
        }
    }

    /**
     * Looks up a view once and caches it by id. If there is no view yet, or the id is missing, it
     * returns null and caches nothing, so a later call tries again.
     */
    private fun <T : View> findViewById(id: Int): T? {
        var cached = viewCache[id]
        if (cached == null) {
            // Reads the fragment's view, so lookups only succeed between onCreateView and
            // onDestroyView.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        // The cast is unchecked, so asking for the wrong T is not caught here but where the caller
        // uses the result.
        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    /**
     * Called from onDestroyView so a recreated view never gets views held from the old one.
     */
    private fun clearViewCache() {
        viewCache.clear()
    }

    /*** desc 解码base64图片 */
    private fun decodeBase64Image(base64: String): Bitmap? {
        // Drops everything up to the first comma, so "data:image/png;base64,AAAA" decodes "AAAA".
        // Input with no comma throws on index 1, and bad base64 throws too; both cases return
        // null, as does undecodable image data.
        return try { val bytes = Base64.decode(base64.split(",").toTypedArray()[1], Base64.DEFAULT); BitmapFactory.decodeByteArray(bytes, 0, bytes.size) } catch (e: Exception) { null }
    }

    private fun showVerifyMode() {
        // Only the exact string "smart" takes this branch.
        if ("smart" == verifyType) {
            findViewById<ConstraintLayout>(ViewIds.clSmartVerify)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.clImageVerify)?.visibility = View.GONE
            // Smart mode makes no request here; the page triggers the submit itself through
            // getCaptchaVerifyParam.
            setupWebView()
        } else {
            findViewById<ConstraintLayout>(ViewIds.clSmartVerify)?.visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.clImageVerify)?.visibility = View.VISIBLE
            // Image mode loads its first picture as soon as the view is shown.
            doRequest(0)
        }
    }

    /*** desc 配置验证网页*/
    private fun setupWebView() {
        // If the WebView cannot be found, nothing is configured or loaded.
        val wvSetting = findViewById<WebView>(ViewIds.webView)?.settings ?: return
        findViewById<WebView>(ViewIds.webView)?.isHorizontalScrollBarEnabled = false

        WebView.setWebContentsDebuggingEnabled(false)
        wvSetting.useWideViewPort = true
        wvSetting.loadWithOverviewMode = true
        wvSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        wvSetting.javaScriptEnabled = true
        wvSetting.domStorageEnabled = true
        // The page reaches getCaptchaVerifyParam and injectResultFun through this name, which
        // needs JavaScript enabled above.
        findViewById<WebView>(ViewIds.webView)?.addJavascriptInterface(this, "Android")

        findViewById<WebView>(ViewIds.webView)?.webViewClient = object : WebViewClient() {
            // Every navigation is kept inside this WebView instead of being handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url ?: "")
                return true
            }

            // Each new load hides the error image, so a reload after an error shows the page
            // again.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ImageView>(ViewIds.ivWebError)?.visibility = View.GONE
                findViewById<WebView>(ViewIds.webView)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // A load error swaps the WebView for the error image; tvReload then calls reload.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                findViewById<ImageView>(ViewIds.ivWebError)?.visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.webView)?.visibility = View.GONE
            }
        }

        // Removes one trailing slash so the path is not doubled: a base "X/" and a base "X" both
        // give "X/assets/app_captcha.html".
        if (AppUrls.authToken.endsWith("/")) {
            findViewById<WebView>(ViewIds.webView)?.loadUrl(AppUrls.authToken.dropLast(1) + "/assets/app_captcha.html")
        } else {
            findViewById<WebView>(ViewIds.webView)?.loadUrl(AppUrls.authToken + "/assets/app_captcha.html")
        }
    }

    /**
     * The confirm button starts disabled only if the layout sets it so; the watcher below changes
     * its state only after the first edit.
     */
    private fun bindListeners() {
        findViewById<ImageView>(ViewIds.ivVerifyImg)?.setOnClickListener { onRefreshClick(it) }
         findViewById<TextView>(ViewIds.etVerifyImg)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            // Any edit hides the last error message, and confirm is enabled only while the trimmed
            // input is non-empty.
            override fun afterTextChanged(editable: Editable) {
                findViewById<TextView>(ViewIds.tvVerifyError)?.visibility = View.INVISIBLE
                // A missing field gives the text "null", which is not empty.
                val text = findViewById<TextView>(ViewIds.etVerifyImg)?.text.toString().trim()
                if (TextUtils.isEmpty(text)) {
                    findViewById<TextView>(ViewIds.tvConfirm)?.isSelected = false
                    findViewById<TextView>(ViewIds.tvConfirm)?.isEnabled = false
                } else {
                    findViewById<TextView>(ViewIds.tvConfirm)?.isSelected = true
                    findViewById<TextView>(ViewIds.tvConfirm)?.isEnabled = true
                }
            }
        })

        findViewById<TextView>(ViewIds.tvConfirm)?.setOnClickListener { onSubmitClick(it) }
        findViewById<ImageView>(ViewIds.ivClose)?.setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(ViewIds.tvReload)?.setOnClickListener { onWebReloadClick(it) }
    }

    /**
     * Throttled so rapid taps on the picture do not start overlapping get_captcha requests.
     */
    private fun onRefreshClick(view: View) {
        if (ClickThrottle.isFastClick()) return
        doRequest(0)
    }

    /**
     * Checks the input again, because the button state is only kept by the text watcher.
     */
    private fun onSubmitClick(view: View) {
        val code = findViewById<TextView>(ViewIds.etVerifyImg)?.text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            requireContext().showCustomToast("请输入图形验证码")
            return
        }
        doRequest(1)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Throttled only when the WebView exists; in image mode the tap does nothing.
     */
    private fun onWebReloadClick(view: View) {
        if (findViewById<WebView>(ViewIds.webView) != null) {
            if (ClickThrottle.isFastClick()) return
            findViewById<WebView>(ViewIds.webView)?.reload()
        }
    }

    /**
     * Called by the page script; the work is moved to the main thread through lifecycleScope, and
     * the isAdded/view check drops it if the dialog has already gone.
     */
    @JavascriptInterface
    fun getCaptchaVerifyParam(captchaVerifyParam: String?) {
        // Stored before the submit so doRequest(1) puts it in the form.
        smartParam = captchaVerifyParam ?: ""
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded || view == null) return@launch
            doRequest(1)
        }
    }

    /**
     * 智能验证回调：
     * @desc false 验证失败：累计 3 次后自动降级为 image，并重新拉取图形验证码
     */
    @JavascriptInterface
    fun injectResultFun(isSuccess: Boolean) {
        // Success is ignored here, because the ticket comes through getCaptchaVerifyParam.
        if (isSuccess) return
        lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded || view == null) return@launch
            // The count must reach 3, so the switch happens on the third reported failure.
            // Failures one and two leave the smart view in place.
            failCount++
            if (failCount >= 3 && "smart" == verifyType) {
                // 降级到图形验证码
                findViewById<ConstraintLayout>(ViewIds.clSmartVerify)?.visibility = View.GONE
                // Shows the image layout in place of the smart one without reloading the dialog.
                findViewById<ConstraintLayout>(ViewIds.clImageVerify)?.visibility = View.VISIBLE
                // Changing the type makes later submits send key and img_code instead of
                // captcha_param.
                verifyType = "image"
                smartFallback = true
                context?.let { it.showCustomToast(getString(StringIds.captcha_switch_to_image)) }
                // Fetches the first picture for the new image mode.
                doRequest(0)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only the close button or back dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false)
        // Lets the inflated layout draw its own shape without the default window background.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.dialog_captcha_verify, container, false)
    }

    override fun onDestroyView() {
        // Runs before super and before the cache is cleared, while findViewById can still reach
        // the WebView.
        findViewById<WebView>(ViewIds.webView)?.destroy()
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(ViewIds.webView)?.destroy()
    }

    /**
     * Runs for every dismissal, whether after a ticket, from the close button or from back.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // Restores the requested type so the listener never sees "image" after a fallback.
            if (smartFallback) verifyType = "smart"
            // Any exception thrown by the listener is logged and does not stop the cleanup below.
            dismissListener?.invoke(verifyType)
        } catch (e: java.lang.Exception) {
            Log.e("DialogCaptchaVerifyFrag", e.message.toString())
        }
        // Clearing the listener stops a late submit response from delivering a ticket after
        // dismissal.
        resultListener = null
    }

    /**
     * @param type "image" | "smart"，由调用方显式声明
     */
    fun withVerifyType(type: String): DialogCaptchaVerifyFrag {
        // Must be called before showDialog, since onViewCreated picks the mode from it.
        this.verifyType = type; return this
    }

    fun withDismissListener(listener: (verifyDone: String) -> Unit): DialogCaptchaVerifyFrag {
        this.dismissListener = listener; return this
    }

    fun withResultListener(listener: ResultListener): DialogCaptchaVerifyFrag {
        this.resultListener = listener;return this
    }

    /**
     * Shows the dialog with the fixed tag "DialogVerifyCode".
     */
    fun showDialog(fragmentManager: FragmentManager) { this.show(fragmentManager, "DialogVerifyCode")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because findViewById needs the inflated view; listeners are bound before the
        // first request starts.
        bindListeners()
        showVerifyMode()
    }

    /** 触发请求：mode=0 刷新验证码，mode=1 提交验证 */
    private fun doRequest(mode: Int) {
        // requireActivity below would throw without an activity, so nothing is sent. Modes other
        // than 0 and 1 do nothing.
        if (activity == null) return
        when (mode) {
            0 -> {
                // 获取图形验证码
                findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
                // Each response checks isAdded and view first, because the dialog may have closed
                // while the request was in flight.
                OkClientHelper.get(requireActivity(), "get_captcha", Base64ResultData::class.java, object : ObjectCallback {
                    override fun onSuccess(result: Any?) {
                        // In this callback contract the parsed response arrives in onSuccess, and a
                        // code of 200 marks success. onError below only carries a message and is
                        // handled as a failure.
                        val data = result as Base64ResultData
                        if (!isAdded || view == null) return
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        // A response with a code other than 200 shows its message and keeps the
                        // previous picture and key.
                        if (data.code == 200) {
                            captchaKey = data.data.key
                            // A picture that cannot be decoded shows the error drawable, but its
                            // key is still stored.
                            val bitmap = decodeBase64Image(data.data.img)
                            if (null != bitmap) {
                                findViewById<ImageView>(ViewIds.ivVerifyImg)?.setBackgroundResource(DrawableRes.captcha_bg)
                                findViewById<ImageView>(ViewIds.ivVerifyImg)?.setImageBitmap(bitmap)
                            } else {
                                findViewById<ImageView>(ViewIds.ivVerifyImg)?.setBackgroundResource(DrawableIds.ic_captcha_error)
                                findViewById<ImageView>(ViewIds.ivVerifyImg)?.setImageBitmap(null)
                            }
                        } else {
                            requireContext().showCustomToast(data.msg)
                        }
                    }

                    // On failure the old key is kept, and the error drawable replaces the picture.
                    override fun onError(message: Any?) {
                        if (!isAdded || view == null) return
                        requireContext().showCustomToast(ResponseMessages.toMessage(message))
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        findViewById<ImageView>(ViewIds.ivVerifyImg)?.setBackgroundResource(DrawableIds.ic_captcha_error)
                        findViewById<ImageView>(ViewIds.ivVerifyImg)?.setImageBitmap(null)
                    }
                })
            }

            1 -> {
                // 提交验证
                findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showProgress()
                // Form fields depend on the current type: image sends key and img_code, smart
                // sends captcha_param, and any other type sends an empty form.
                OkClientHelper.post(requireActivity(),"captcha_ticket", FormBody.Builder().also { formBody ->
                    when (verifyType) {
                        "image" -> {
                            formBody.add("key", captchaKey ?: "")
                            formBody.add("img_code", findViewById<TextView>(ViewIds.etVerifyImg)?.text.toString().trim())
                        }
                        "smart" -> {
                            formBody.add("captcha_param", smartParam ?: "")
                        }
                        else -> { }
                    }
                }.build(),
                    TicketData::class.java, object :
                        ObjectCallback {
                        // A failed submit only hides the progress and shows no message.
                        override fun onError(message: Any?) {
                            if (!isAdded || view == null) return
                            findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        }

                        // The cast and every step after it are inside the catch below, so a wrong
                        // result type or a UI exception is dropped silently.
                        override fun onSuccess(result: Any?) {
                            val data = result as TicketData
                            try {
                                if (!isAdded || view == null) return
                                findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                                if (data.code == 200) {
                                    // A 200 response with no data returns without a ticket and
                                    // leaves the dialog open.
                                    val ticket = data.data ?: return
                                    // 降级为 image 后仍向外部报告 smart
                                    if (smartFallback) verifyType = "smart"
                                    // verifyType has already been reset above, so a fallback still
                                    // reports "smart"; dismiss follows, and onDismiss then clears
                                    // the listener.
                                    resultListener?.onVerified(verifyType, ticket.ticket)
                                    dismiss()
                                } else {
                                    findViewById<TextView>(ViewIds.tvVerifyError)?.visibility = View.VISIBLE
                                    requireContext().showCustomToast(data.msg)
                                }
                            } catch (_: Exception) { }
                        }
                    })
            }
        }
    }
}
