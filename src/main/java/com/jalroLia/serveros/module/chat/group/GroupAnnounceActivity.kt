/*
 * Edits a group announcement: the group id, current text and a remark come from the launching
 * intent, the text goes into an editor, and a counter shows its length. A text watcher updates the
 * counter and the submit button's background on each edit. Submit rejects unchanged text, then
 * posts the edited text to "send_notice" behind a progress state. On a 200 reply it builds a
 * group-notice message from the reply and the cached user, stores it locally and records its mid
 * as the group's latest notice. It then posts the message on EventBus and returns the trimmed text
 * to the caller as RESULT_OK.
 */
package com.jalroLia.serveros.module.chat.group

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.event.MsgHolder as NoticeEvent
import app.util.CacheHelper
import app.util.CommonUtils
import app.util.callback.SimpleTextWatcher
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.entity.msg.SingleMsgData
import com.jalroLia.serveros.entity.user.ExtUserBean
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView
import org.greenrobot.eventbus.EventBus
import okhttp3.FormBody

class GroupAnnounceActivity : BaseAct() {

    /**
     * Null or empty means the group has no announcement yet; both the watcher and onSubmitClick
     * compare the trimmed input against this value.
     */
    private var originalContent: String? = null
    private var groupId: String? = null
    /**
     * Copied unchanged into from_name_remark of the stored notice message.
     */
    private var userRemark: String? = null

    override fun getLayoutId(): Int {
        return LayoutIds.activity_group_announce
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        groupId = intent.getStringExtra("gid")
        originalContent = intent.getStringExtra("content")
        userRemark = intent.getStringExtra("userRemark")
        val tvCount = findViewById<TextView>(ViewIds.tvCount)
        tvCount.visibility = View.VISIBLE
        // With no initial text the counter keeps its layout text until the first edit; otherwise
        // it counts the untrimmed original, e.g. 12 characters fill the format string with 12.
        if (!TextUtils.isEmpty(originalContent)) {
            findViewById<EditText>(ViewIds.etContent).setText(originalContent)
            // The flags overload of Html.fromHtml exists only from API 24, so older devices take
            // the one-argument form below.
            tvCount.text = if (isNougatOrLater()) {
                Html.fromHtml(
                    String.format(getString(StringIds.string_input_count), originalContent!!.length),
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(
                    String.format(getString(StringIds.string_input_count), originalContent!!.length)
                )
            }
        }
        findViewById<StatusTextView>(ViewIds.tvSubmit).isSelected = true
    }

    override fun initData() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { onBackClick(it) }

        findViewById<StatusTextView>(ViewIds.tvSubmit).setOnClickListener { onSubmitClick(it) }

        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val tvCount = findViewById<TextView>(ViewIds.tvCount)
                tvCount.text = if (isNougatOrLater()) {
                    Html.fromHtml(
                        String.format(getString(StringIds.string_input_count), s?.length),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    Html.fromHtml(
                        String.format(getString(StringIds.string_input_count), s?.length)
                    )
                }
                // The trimmed input is compared with the untrimmed original, and the enabled look
                // also needs a non-empty original or non-empty input.
                if (originalContent != findViewById<EditText>(ViewIds.etContent).text.toString()
                        .trim() && (!TextUtils.isEmpty(originalContent) ||
                            findViewById<EditText>(ViewIds.etContent).text.toString().trim().isNotEmpty())
                ) {
                    // Only the look changes here; a click still reaches onSubmitClick, which runs
                    // its own checks.
                    findViewById<StatusTextView>(ViewIds.tvSubmit).setBackgroundResource(DrawableRes.shape_submit_enable)
                } else {
                    findViewById<StatusTextView>(ViewIds.tvSubmit).setBackgroundResource(DrawableRes.shape_submit_disable)
                }
            }
        })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
        findViewById<TextView>(ViewIds.tvRight).visibility = View.GONE
    }

    private fun onSubmitClick(view: View) {
        // Stops without any request when CommonUtils.isInputInvalid rejects the editor.
        if (CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etContent), 0)) {
            return
        }
        // Comparison is on trimmed input, so an original of "Hi" against "  Hi \n" counts as
        // unchanged and only shows the toast.
        if (originalContent == findViewById<EditText>(ViewIds.etContent).text.toString().trim()) {
            showToast("未做修改")
            return
        }
        sendNotice(0)
    }

    /**
     * Shows the progress state, which both callbacks below switch back to content.
     */
    fun sendNotice(i: Int) {
        findViewById<MultipleLayout>(ViewIds.stateLayout).showProgress()
        // Content is trimmed, then every run of four newlines is removed left to right:
        // "a\n\n\n\nb" becomes "ab", while five newlines leave one, giving "a\nb".
        OkClientHelper.post(
            this,
            "send_notice",
            FormBody.Builder()
                .add("gid", groupId.toString())
                .add(
                    "content",
                    findViewById<EditText>(ViewIds.etContent).text.toString().trim().replace("\n\n\n\n", "")
                )
                .build(),
            SingleMsgData::class.java,
            object : ObjectCallback {
                override fun onError(o: Any?) {
                    showToast(ResponseMessages.messageOf(o))
                    findViewById<MultipleLayout>(ViewIds.stateLayout).showContent()
                }

                override fun onSuccess(o: Any?) {
                    findViewById<MultipleLayout>(ViewIds.stateLayout).showContent()
                    val bean = o as SingleMsgData
                    // A non-200 code only shows the server's msg and keeps the screen open for
                    // another try.
                    if (bean.code == 200) {
                        // The cast assumes a user object is cached under "userCache".
                        val userCache = CacheHelper.getObject(
                            this@GroupAnnounceActivity,
                            "userCache",
                            ExtUserBean::class.java
                        ) as ExtUserBean
                        // mid, content and timestamp come from the server reply rather than from
                        // the editor, so the stored notice matches what the server accepted.
                        val msgBean = MsgBean()
                        msgBean.to = groupId
                        msgBean.to_avatar = ""
                        msgBean.to_name = ""
                        msgBean.type = "group"
                        msgBean.mid = bean.data.mid
                        msgBean.from = userCache.uid
                        msgBean.avatar = userCache.avatar
                        msgBean.nickname = userCache.nickname
                        msgBean.sub_type = "message"
                        msgBean.content_type = "group_notice"
                        msgBean.content = bean.data.content
                        msgBean.timestamp = bean.data.timestamp
                        msgBean.from_name_remark = userRemark
                        msgBean.orientation = 1

                        // The conversation key is "group" followed by the id, e.g. gid "42" gives
                        // "group42".
                        DbDao.getOrCreate(this@GroupAnnounceActivity.applicationContext)
                            .insertMsg("group" + groupId, msgBean)

                        val groupDetailsBean =
                            DbDao.getOrCreate(this@GroupAnnounceActivity.applicationContext)
                                .getGroupDetailsByGid(groupId.toString())
                        // Only an already cached group row is updated; no row is created when the
                        // lookup returns null.
                        if (groupDetailsBean != null) {
                            groupDetailsBean.nearbyNoticeMid = bean.data.mid
                            DbDao.getOrCreate(this@GroupAnnounceActivity.applicationContext)
                                .updateGroupDetails(groupDetailsBean)
                        }
                        // The event carries the same msgBean that was just stored.
                        EventBus.getDefault().post(NoticeEvent(msgBean))
                        // The returned text is trimmed but keeps its newline runs, so it can
                        // differ from the content that was sent.
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(
                                "content",
                                findViewById<EditText>(ViewIds.etContent).text.toString().trim()
                            )
                        )
                        finish()
                    } else {
                        showToast(bean.msg)
                    }
                }
            }
        )
    }
}
