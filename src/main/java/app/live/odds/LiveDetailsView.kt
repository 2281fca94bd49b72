/*
 * Callbacks through which LiveDetailsPresenter delivers parsed detail replies, follow results and
 * error text.
 */
package app.live.odds

import com.jalroLia.serveros.entity.live.LiveDetailsData

interface LiveDetailsView {
    fun showError(msg: String)
    fun showAnchorLiveDetail(resData: LiveDetailsData, isRefresh: Boolean)
    fun showMatchDetail(resData: LiveDetailsData, iconType: String?, resultScore: String?)
    fun showLiveDetail(resData: LiveDetailsData)
    fun onFollowChanged(state: Int)
}
