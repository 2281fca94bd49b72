/*
 * Callback interface in which every method has an empty default body. Implementers override only
 * the events they need: data loads, appends and refreshes, page and playback changes, empty and
 * retry states, login changes, league loading and the fragment being hidden.
 */
package app.base.listener

import org.json.JSONArray
import org.json.JSONObject

interface MatchListener {
    fun onDataLoaded(json: JSONArray) {

    }

    fun onExtraLoaded(json: JSONArray) {

    }

    fun onDataAppended(json: JSONArray) {

    }

    fun onDataRefreshed(json: JSONArray) {

    }
    fun onEventReported(json: JSONObject, type: String) {

    }

    fun onPageChanged(position: Int) {

    }

    fun onPlayProgress(currentPos: Long, duration: Int, index: Int) {

    }

    fun setLoading(isRefresh: Boolean) {

    }

    fun clearOrReload(reload: Boolean) {

    }

    fun onEmpty() {

    }

    fun onRetry() {

    }

    fun refresh() {

    }

    fun onLoginChanged(isLogin: Boolean) {

    }

    fun loadLeagues(company_id: Int) {

    }

    fun onFrgHidden() {

    }
}
