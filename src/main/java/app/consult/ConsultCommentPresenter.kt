/*
 * Sends the consult screen's server requests and hands each result to one InteractionCallback
 * method. The requests load related news, two comment lists and the detail record, post a comment
 * or a reply, and like a list item or a comment. Each public method starts one OkClientHelper
 * request built from its argument and, for most of them, App.uid, and gives it its own anonymous
 * ObjectCallback. The presenter keeps no state beyond activity and view, so the methods do not
 * depend on each other and need no fixed call order.
 */
package app.consult

import android.app.Activity
import app.base.callback.ObjectCallback
import app.social.callback.InteractionCallback
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.AboutNewsListData
import com.jalroLia.serveros.entity.CommentListData
import com.jalroLia.serveros.entity.LikeData
import com.jalroLia.serveros.entity.NewSDetailsData
import com.jalroLia.serveros.entity.PushCommentData
import com.jalroLia.serveros.net.OkClientHelper
import okhttp3.FormBody

/**
 * Every request reports to view in the same way. The decoded body arrives in onSuccess and is cast
 * to the class passed to OkClientHelper. Code 200 passes its data on, and any other code passes
 * msg to onFailure. onError hands its argument's text to onFailure.
 */
class ConsultCommentPresenter(private val activity: Activity, val view: InteractionCallback) {

    /**
     * id goes into the query as it is, with no encoding, and a null id becomes the text "null", as
     * in "consult_correlation?id=null".
     */
    fun loadCorrelation(id: String?) {
        OkClientHelper.get(
            activity,
            "consult_correlation?id=$id",
            AboutNewsListData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    // Because toString on a null Any? returns "null", a null error object still
                    // reaches onFailure as the text "null".
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    // The unchecked as-cast throws if o is null or of another class, so the class
                    // passed above and the one cast to here must match.
                    val data = o as AboutNewsListData
                    if (data.code == 200) {
                        view.onNewsListLoaded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    /**
     * When App.uid is null, member_id is sent empty, e.g. id 7 gives
     * "consult_pachiraall?id=7&member_id=", so the request still goes out for a signed-out user.
     */
    fun loadCommentList(id: String?) {
        OkClientHelper.get(
            activity,
            "consult_pachiraall?id=$id&member_id=${App.uid ?: ""}",
            CommentListData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as CommentListData
                    if (data.code == 200) {
                        view.onCommentListLoaded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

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

    /**
     * Uses the same query shape as loadCommentList against "consult_pachiralls". The id is passed
     * back with the result so the view can tell which post the list belongs to.
     */
    fun loadCommentsForConsult(id: String?) {
        OkClientHelper.get(
            activity,
            "consult_pachiraalls?id=$id&member_id=${App.uid ?: ""}",
            CommentListData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as CommentListData
                    if (data.code == 200) {
                        // This id is the captured method argument, not a value read from the
                        // response, so it is exactly what the caller asked for.
                        view.onCommentsForPost(id, data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    /**
     * The caller's formBody is posted unchanged, and no member_id or other field is added here,
     * unlike likeList and likeComment, which build their own forms.
     */
    fun submitComment(formBody: FormBody) {
        OkClientHelper.post(
            activity,
            "consult_pachira",
            formBody,
            PushCommentData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as PushCommentData
                    if (data.code == 200) {
                        view.onCommentDeleted(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    /**
     * Posts the caller's form unchanged to "consult_pachiras" with the same PushCommentData
     * decoding as submitComment. Code 200 goes to onCommentAdded.
     */
    fun submitReply(formBody: FormBody) {
        OkClientHelper.post(
            activity,
            "consult_pachiras",
            formBody,
            PushCommentData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as PushCommentData
                    if (data.code == 200) {
                        view.onCommentAdded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    fun likeList(id: String?) {
        // A null id becomes the string "null" through toString and is sent as list_id, while a
        // null App.uid sends an empty member_id.
        val formBody = FormBody.Builder()
            .add("list_id", id.toString())
            .add("member_id", App.uid ?: "")
            .build()
        OkClientHelper.post(
            activity,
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
                        view.onLikeRemoved(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }

    /**
     * Builds the same two-field form as likeList, but keyed by comment_id instead of list_id, and
     * posts it to "consult_pachira_like".
     */
    fun likeComment(id: String?) {
        val formBody = FormBody.Builder()
            .add("comment_id", id.toString())
            .add("member_id", App.uid ?: "")
            .build()
        OkClientHelper.post(activity,
            "consult_pachira_like",
            formBody,
            LikeData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    view.onFailure(o.toString())
                }

                override fun onSuccess(o: Any?) {
                    val data = o as LikeData
                    if (data.code == 200) {
                        view.onLikeAdded(data.data)
                    } else {
                        view.onFailure(data.msg)
                    }
                }
            })
    }
}
