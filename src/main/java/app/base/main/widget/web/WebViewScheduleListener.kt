package app.base.main.widget.web

/**
 * Told the page-load progress (0 to 100) of an [com.jalroLia.serveros.widget.X5WebView].
 */
interface WebViewScheduleListener {
    fun onProgressChanged(progress: Int)
}
