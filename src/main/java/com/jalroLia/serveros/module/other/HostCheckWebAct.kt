/*
 * Hosts a domain-check page from the app assets in an X5 WebView and applies its result. The page
 * calls back through JsBridge, registered as AndroidBridge. onDomainCheckFinished parses the JSON,
 * saves the chosen config URL and name to preferences, and copies the selected source's URLs into
 * AppUrls. It also triggers a config fetch when the custom URL is dropped or changed.
 * currentConfigUrl holds the URL last saved or applied; it is passed to the page and drives that
 * comparison.
 */
package com.jalroLia.serveros.module.other

import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.CheckHostBean
import com.jalroLia.serveros.net.triggerConfigFetch
import com.jalroLia.serveros.widget.X5WebView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.AppUrls
import app.event.TypedContent
import app.util.CommonUtils
import app.util.LogUtils as LogUtil
import app.util.PrefsUtil
import common.json.util.JsonUtil
import kotlinx.coroutines.isActive
import org.greenrobot.eventbus.EventBus

class HostCheckWebAct : BaseAct() {
override fun getLayoutId(): Int = LayoutIds.actHostCheckWeb
override fun initViews() {
findViewById<TextView>(ViewIds.tvTitle).text = "域名检测"
}
override fun onDestroy() {
findViewById<X5WebView>(ViewIds.webView).destroy()
super.onDestroy()
}
override fun initData() {
// Read before the WebView client is set, because onPageFinished hands this value to the page.
currentConfigUrl = PrefsUtil.getString(this,"custom_config_url",null)
findViewById<X5WebView>(ViewIds.webView).apply {
loadUrl("file:////android_asset/checkHost.html")
addJavascriptInterface(JsBridge(), "AndroidBridge")
}
// With no saved custom URL the default client stays, and the page is not given a history URL.
if(!currentConfigUrl.isNullOrEmpty()){
findViewById<X5WebView>(ViewIds.webView).webViewClient = object : WebViewClient() {
override fun onPageFinished(view: WebView?, url: String?) {
super.onPageFinished(view, url)
view?.evaluateJavascript("javascript:window.NetTools.setHistoryUrl('${currentConfigUrl}')", null)
}
}
}
}
var currentConfigUrl:String? = null
override fun initListeners() {
findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
onBackClick(it)
}
}
private fun onBackClick(view: View) {
finish()
}
// Callbacks invoked by checkHost.html through the "AndroidBridge" interface
inner class JsBridge {
@JavascriptInterface
fun onDomainCheckFinished(jsonStr: String?): Unit {
LogUtil.d("Mozator","jsonStr: ${jsonStr}")
if(jsonStr.isNullOrEmpty()){
return
}
val bean = JsonUtil.fromJson(jsonStr,CheckHostBean::class.java)
// The bridge can call back after the screen closes, so these checks drop the result in that case.
if(isFinishing)return
if(!lifecycleScope.isActive)return
try {
// An empty URL from the page is stored as null, which clears the saved custom config.
PrefsUtil.putString(this@HostCheckWebAct,"custom_config_url",if(bean.current_config_url.isNullOrEmpty()) null else bean.current_config_url)
// A custom URL was in use and the page now returns none, so the config is fetched again.
if(!currentConfigUrl.isNullOrEmpty() && bean.current_config_url.isNullOrEmpty()){
triggerConfigFetch()
}
if (bean.custom_source != null) {
PrefsUtil.putString(this@HostCheckWebAct,"current_config_name",CommonUtils.Helper.getFileNameFromPath(bean.current_config_url))
// Fetch only when the custom URL is new, for example saved a.json and the page returns b.json.
if(!bean.current_config_url.isNullOrEmpty() && currentConfigUrl != bean.current_config_url){
triggerConfigFetch()
}
bean.custom_source?.api_urls?.let {
AppUrls.apiBaseUrl = it
}
bean.custom_source?.ws_urls?.let {
AppUrls.wsUrl = it
}
bean.custom_source?.match_ws_urls?.let {
AppUrls.wsMatchUrl = it
}
bean.custom_source?.h5_urls?.let {
AppUrls.authToken = it
}
bean.custom_source?.chatroom_ws_urls?.let {
AppUrls.wsImUrl = it
}
} else {
if (bean.default_source != null) {
// The label is the 1-based position in configUrls: the second entry gives 当前配置：2, and a URL not in
// the list gives 0.
PrefsUtil.putString(this@HostCheckWebAct,"current_config_name","当前配置：${AppUrls.configUrls.indexOf(bean.default_config_url) + 1}")
bean.default_source?.api_urls?.let {
AppUrls.apiBaseUrl = it
}
bean.default_source?.ws_urls?.let {
AppUrls.wsUrl = it
}
bean.default_source?.match_ws_urls?.let {
AppUrls.wsMatchUrl = it
}
bean.default_source?.h5_urls?.let {
AppUrls.authToken = it
}
bean.default_source?.chatroom_ws_urls?.let {
AppUrls.wsImUrl = it
}
}
}
// Kept so that the next callback compares against this result.
currentConfigUrl = bean.current_config_url
}catch (_:Exception){}
}
@JavascriptInterface
fun onLogReportGenerated(logJsonStr: String?) {
if(logJsonStr.isNullOrEmpty())return
// Forwards the raw log JSON, tagged nettools, to EventBus subscribers.
EventBus.getDefault().post(
TypedContent(
"nettools",
logJsonStr
)
)
}
}
}
