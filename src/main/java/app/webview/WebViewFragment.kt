/*
 * Shows a LoadWebView inside a lazily loaded fragment and points it at a stored URL. setUrl always
 * keeps the url and loads it at once only while the fragment is resumed. Otherwise, initView
 * applies the kept url when the view is set up. Views are found through a per-view cache that is
 * cleared in onDestroyView, while the web view reference is held until onDestroy releases it.
 */
package app.webview

import android.view.View
import app.base.LayoutIds
import app.base.ViewIds
import app.base.frag.LazyBaseFragment
import com.jalroLia.serveros.widget.x5webview.LoadWebView

class WebViewFragment : LazyBaseFragment() {

    private var url: String? = null

    // Views already looked up in the current fragment view, keyed by id
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // LazyBaseFragment hands the same root view back, so its web view is released only at destroy
    private var webView: LoadWebView? = null

    fun setUrl(url: String) {
        this.url = url
        if (isResumed) {
            (findCachedViewById(ViewIds.webView) as LoadWebView?)?.setUrlAddress(url)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Takes the web view from the cache before clearing it, and keeps the earlier reference
        // when the lookup finds nothing.
        webView = findCachedViewById(ViewIds.webView) as LoadWebView? ?: webView
        viewCache.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.destroyWebView()
    }

    override fun getLayoutId(): Int = LayoutIds.fragmentWebView

    override fun initView() {
        url?.let { url ->
            (findCachedViewById(ViewIds.webView) as LoadWebView?)?.setUrlAddress(url)
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    private fun findCachedViewById(id: Int): View? {
        // Each successful lookup is cached by id. A missing view is not cached, so a later call
        // tries findViewById again.
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }
}
