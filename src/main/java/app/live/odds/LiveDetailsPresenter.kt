/*
 * Posts live-room and match detail requests through OkClientHelper and forwards each parsed reply
 * to the LiveDetailsView given at construction. Every detail request sends one form field,
 * member_id, filled from tournamentId.toString(), so a null id goes out as the text "null". Match
 * requests use the path get_match/{sportType}/detail/{status}, and anchor requests use
 * anchor/live/detail. The methods differ in which view callback receives the reply, whether a code
 * other than 200 is filtered out, and whether failures reach showError.
 */
package app.live.odds

import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.live.LiveDetailsData
import com.jalroLia.serveros.module.live.LiveActivity
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody

class LiveDetailsPresenter(
    private val activity: LiveActivity,

    private val view: LiveDetailsView
) {
    /**
     * 获取比赛详情
     */
    fun loadMatchDetail(
        status: String?,
        sportType: String?,
        tournamentId: String?,
        iconType: String?,
        resultScore: String?
    ) {
        // With sportType "1" and status "2" the path is get_match/1/detail/2, and a null argument
        // appears as "null" in the path.
        OkClientHelper.post(
            activity,
            "get_match/${sportType}" + "/detail/" + status,
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                // Failures are dropped here, so the view gets no callback at all and keeps
                // whatever it last showed.
                override fun onError(data: Any?) {

                }

                override fun onSuccess(data: Any?) {
                    val res = data as LiveDetailsData
                    // Replies with any code other than 200 are ignored, and iconType and
                    // resultScore pass through to the view unchanged.
                    if (res.code == 200) {
                        view.showMatchDetail(res, iconType, resultScore)
                    }
                }
            })
    }

    /**
     * 加载直播间详情
     */
    fun loadAnchorLiveDetail(tournamentId: String?, isRefresh: Boolean = false) {
        // Unlike loadMatchDetail, this method reports errors and passes the reply on without
        // checking its code.
        OkClientHelper.post(
            activity,
            "anchor/live/detail",
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    view.showError(ResponseMessages.errorMessage(data))
                }

                override fun onSuccess(data: Any?) {
                    val res = data as LiveDetailsData
                    view.showAnchorLiveDetail(res, isRefresh)
                }
            })
    }

    /**
     * 加载比赛直播间详情
     */
    fun loadMatchDetailWithNotify(
        status: String?,
        sportType: String?,
        tournamentId: String?,
        isRefresh: Boolean = false
    ) {
        // The path here is get_match/{sportType}/detail/{status}, the same as loadMatchDetail.
        OkClientHelper.post(
            activity,
            "get_match/${sportType}" + "/detail/" + status,
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    view.showError(ResponseMessages.errorMessage(data))
                }

                override fun onSuccess(data: Any?) {
                    val res = data as LiveDetailsData
                    // The match reply goes to showAnchorLiveDetail, not showMatchDetail, and is
                    // passed on whatever its code.
                    view.showAnchorLiveDetail(res, isRefresh)
                }
            })
    }

    /**
     * 加载直播间详情
     */
    fun loadLiveDetail(status: String?, sportType: String?, tournamentId: String?) {
        // The path falls back to anchor/live/detail only when both sportType and status are null.
        // If just one of them is null, the match path is built with "null" in it.
        OkClientHelper.post(
            activity,
            if (sportType == null && status == null) {
                "anchor/live/detail"
            } else {
                "get_match/${sportType}" + "/detail/" + status
            },
            FormBody.Builder().add("member_id", tournamentId.toString()).build(),
            LiveDetailsData::class.java,
            object : ObjectCallback {
                // As in loadMatchDetail, errors are swallowed and non-200 replies never reach
                // showLiveDetail.
                override fun onError(data: Any?) {

                }

                override fun onSuccess(data: Any?) {
                    val res = data as LiveDetailsData
                    if (res.code == 200) {
                        view.showLiveDetail(res)
                    }
                }
            })
    }

    /**
     * 关注
     */
    fun followAnchor(uid: String, isFocus: Int) {
        // isFocus is sent as decimal text in is_follow. It is echoed to onFollowChanged only after
        // a 200 reply, so the view changes follow state only when the server accepts the change.
        OkClientHelper.post(
            activity,
            "follow_anchor",
            FormBody.Builder()
                .add("uid", uid)
                .add("is_follow", "$isFocus")
                .build(),
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    view.showError(ResponseMessages.errorMessage(data))
                }

                override fun onSuccess(data: Any?) {
                    val res = data as BaseResData
                    if (res.code == 200) {
                        view.onFollowChanged(isFocus)
                    } else {
                        // A non-200 reply surfaces the server's msg through the same showError
                        // used for network failures.
                        view.showError(res.msg)
                    }
                }
            })
    }
}
