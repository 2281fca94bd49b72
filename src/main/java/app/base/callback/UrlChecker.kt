/*
 * Reports whether a string is a non-empty network URL according to URLUtil.
 */
package app.base.callback

import android.webkit.URLUtil

class UrlChecker {
    companion object{
        fun isNetworkUrl(url: String?): Boolean {
            return  url?.isNotEmpty() == true && URLUtil.isNetworkUrl(url)
        }
    }
}
