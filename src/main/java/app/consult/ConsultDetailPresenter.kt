/*
 * Drives a consult detail screen: it loads the record, reports a play and sends a like.
 * loadConsultDetail and likeConsult report through FeedCallback in the usual way, with code 200
 * passing data and any other outcome passing text to onFailure. playConsult never touches view and
 * instead announces a successful play as an IdBox on the default EventBus. PlayCallback is a
 * nested class, not an inner one, so it holds only the id and no reference to the presenter.
 */
package app.consult

import android.app.Activity
import app.base.callback.ObjectCallback
import app.event.IdBox
import app.social.callback.FeedCallback
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.LikeData
import com.jalroLia.serveros.entity.NewSDetailsData
import com.jalroLia.serveros.net.OkClientHelper
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody

class ConsultDetailPresenter(private val activity: Activity, val view: FeedCallback) {

    /**
     * Uses the same query as ConsultCommentPresenter.loadConsultDetail, with a null App.uid sent
     * as an empty member_id.
     */
    fun loadConsultDetail(id: String?) {
        OkClientHelper.get(
            activity,
            "consult_detail?id=$id&member_id=${App.uid ?: ""}",
            NewSDetailsData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as NewSDetailsData
                    if (data.code == 200) {
                        view.onNewsLoaded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    fun playConsult(id: String?) {
        // A null id is sent as the text "null" for list_id, and a null uid as an empty member_id.
        val formBody = FormBody.Builder()
            .add("list_id", id.toString())
            .add("member_id", App.uid ?: "")
            .build()
        OkClientHelper.post(activity,
            "consult_paly",
            formBody,
            BaseResData::class.java,
            PlayCallback(id))
    }

    fun likeConsult(id: String?){
        val formBody = FormBody.Builder()
            .add("list_id", id.toString())
            .add("member_id", App.uid ?: "")
            .build()
        // Code 200 hands the LikeData payload to onLikeLoaded, and any other code or an error
        // sends text to onFailure.
        OkClientHelper.post(activity,
            "consult_likes",
            formBody,
            LikeData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as LikeData
                    if (data.code == 200) {
                        view.onLikeLoaded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            }
            )
    }

    class PlayCallback(private val id: String?) : ObjectCallback {
        /**
         * Left empty, so a failed play report produces no event and no message.
         */
        override fun onError(o: Any?) {
        }

        override fun onSuccess(o: Any?) {
             val data = o as BaseResData
            // Only code 200 hands IdBox(id) to EventBus.getDefault().post; any other code is dropped without
            // telling view.
            if (data.code == 200){
                EventBus.getDefault().post(IdBox(id))
            }
        }
    }
}
