/*
 * Lets the user write feedback with optional contact text and up to three picked images. On
 * submit, each image and, when present, a local log file are uploaded to cloud storage one after
 * another. The feedback text and the collected urls are then posted to the feedback endpoint. The
 * image list is also the adapter's data, with an empty entry kept last as the add-image slot while
 * fewer than three images are chosen. The uploading flag, cleared only by resetSubmitState, makes
 * submit ignore new taps while a run is in progress.
 */
package com.jalroLia.serveros.module.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson2.JSONArray
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.CloudUploader
import app.base.callback.ObjectCallback
import app.base.callback.SocketListener
import app.base.callback.UrlChecker
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.util.CommonUtils
import app.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.SuperActivity
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.ComlpexBucketData
import com.jalroLia.serveros.entity.OssScene
import com.jalroLia.serveros.extension.isNougatOrLater
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.module.chat.fetchBucketCredentials
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.TransLayout
import kotlin.jvm.internal.Ref
import okhttp3.FormBody
import org.jetbrains.anko.startActivity
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class FeedbackActivity : SuperActivity() {

    fun getLayoutId(): Int = LayoutIds.activity_feedback

    /**
     * Local file paths of the chosen images, where an empty string stands for the add-image cell;
     * for example, [a, b, ""] shows two thumbnails and an add button.
     */
    private val mData by lazy { ArrayList<String>() }

    private lateinit var adapter: BaseItemAdapter<String>

    private fun initAdapter() {
        mData.add("")
        adapter = object : BaseItemAdapter<String>(this, LayoutIds.item_feedback_image, mData) {
            // 77dp converted to pixels and used as both width and height, so every thumbnail is
            // square.
            private val itemPadding = CommonUtils.dpToPx(this@FeedbackActivity, 77f).toInt()

            override fun convert(holder: BaseViewHolder?, itemInfo: String?) {
                holder?.run {
                    val fl_root = RelativeLayout.LayoutParams(itemPadding, itemPadding)
                    val iv_delbtn = getView(ViewIds.ivDelete)
                    // Only real images get a delete button; the add cell hides it.
                    iv_delbtn?.visibility = if (TextUtils.isEmpty(itemInfo)) View.GONE else View.VISIBLE
                    iv_delbtn?.setOnClickListener {
                        // remove drops the first matching path, and the empty add cell is restored
                        // if a full list of three had pushed it out; for example, [a, b, c] minus
                        // b becomes [a, c, ""].
                        this@FeedbackActivity.mData.remove(itemInfo)
                        if (!this@FeedbackActivity.mData.contains("")) {
                            this@FeedbackActivity.mData.add("")
                        }
                        adapter.notifyDataSetChanged()
                    }

                    getView(ViewIds.ivImage)?.layoutParams = fl_root
                    getImageView(ViewIds.ivImage)?.let { iv ->
                        Glide.with(this@FeedbackActivity)
                            .load(itemInfo!!)
                            .apply(RequestOptions().circleCrop().placeholder(DrawableIds.default_image))
                            .into(iv)
                    }
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.rvImages).adapter = adapter
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(ViewIds.rvImages).apply {
            layoutManager =
                LinearLayoutManager(this@FeedbackActivity, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun initListeners() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { finish() }
        // Tapping the empty add cell opens the picker with request code 0, which onActivityResult
        // matches; tapping a thumbnail opens it full screen.
        adapter.setOnItemClickListener { _, position ->
            if (mData[position].isEmpty()) {
                CommonUtils.openGalleryPicker(this@FeedbackActivity, 0)
            } else {
                startActivity<ShowPicActivity>("path" to mData[position])
            }
        }

        findViewById<TextView>(ViewIds.tvSubmit).setOnClickListener {
            if (CommonUtils.isInputInvalid(findViewById<EditText>(ViewIds.etContent), 0)) {
                showToast("请输入您的建议")
                return@setOnClickListener
            }
            submit()
        }

        findViewById<EditText>(ViewIds.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Formats the current length into the count string and parses it as HTML; the
                // overload that takes a mode flag is used only on Nougat or later.
                findViewById<TextView>(ViewIds.tvInputCount).text =
                    if (isNougatOrLater()) Html.fromHtml(
                        getString(StringIds.string_input_count).format(s?.length),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    else Html.fromHtml(getString(StringIds.string_input_count).format(s?.length))
            }
        })
    }

    /**
     * Set when an upload run starts and cleared only by resetSubmitState, so repeated taps during
     * a run are ignored.
     */
    private var uploading = false

    private fun submit() {
        if (uploading || isFinishing || isDestroyed) return

        val localImages = mData
            .filter { it.isNotEmpty() }
            .toMutableList()
        // Every chosen path must still be a file on disk; one missing file stops the whole submit
        // before any upload starts.
        val invalidImage = localImages.firstOrNull { !File(it).isFile }
        if (invalidImage != null) {
            showToast("图片已失效，请重新选择后提交")
            return
        }
        // The local log file is uploaded together with the images when present
        val logFile = File(AppConfig.getAppContext().filesDir, "gqjLog.log")
        // The log path joins the queue after the images, so its url ends up last in the imgs
        // array.
        if (logFile.isFile) localImages.add(logFile.absolutePath)

        uploading = true
        findViewById<TextView>(ViewIds.tvSubmit).isEnabled = false
        findViewById<TransLayout>(ViewIds.transLayout).showLoading()

        val netImages = JSONArray()
        // Index of the next file in localImages. It advances before each upload starts, so
        // reaching localImages.size means every file has a url; with two images and a log file it
        // goes 0, 1, 2, 3 and submits at 3.
        val counter = Ref.IntRef()
        val handler = Handler(Looper.getMainLooper())

        // Uploads the files one after another, then submits the collected urls
        fun continueUpload() {
            // Checked again on each step because every step after the first runs from an
            // asynchronous callback.
            if (isFinishing || isDestroyed) return

            if (counter.element == localImages.size) {
                val serverList = netImages.toJSONString()
                submitFeedback(serverList)
                return
            }

            val currentFile = localImages[counter.element++]
            // Per-file guard, since the credential path, the uploader and the exception handlers
            // can each call complete, and only the first call for this file counts.
            val uploaded = AtomicBoolean(false)
            val complete: (String?) -> Unit = { url ->
                if (uploaded.compareAndSet(false, true)) {
                    // Results are posted to the main looper because they touch views and advance
                    // the shared counter and url list.
                    handler.post {
                        if (isFinishing || isDestroyed) return@post
                        // A missing or non-network url aborts the whole run, and urls already
                        // collected are dropped because the next submit builds a fresh list.
                        if (url.isNullOrEmpty() || !UrlChecker.isNetworkUrl(url)) {
                            resetSubmitState()
                            showToast("附件上传失败，请重试")
                        } else {
                            netImages.add(url)
                            // Recursing from the posted callback means the next file starts only
                            // after this one has a url.
                            continueUpload()
                        }
                    }
                }
            }

            val lUpload: (ComlpexBucketData.ComplexBucketBean?) -> Unit = { info ->
                if (info == null) {
                    complete(null)
                } else {
                    try {
                        var uploadedUrl: String? = null
                        CloudUploader(info, mutableListOf(currentFile), object : SocketListener {
                            override fun onConnected() = complete(null)
                            // onEvent keeps the latest url reported for the file, and
                            // onDisconnected hands it to complete, which rejects it if it is empty
                            // or not a network url.
                            override fun onDisconnected() = complete(uploadedUrl)
                            override fun onEvent(originUrl: String?, state: Int, newKey: String?) {
                                uploadedUrl = originUrl
                            }
                        })
                    } catch (e: Exception) {
                        complete(null)
                    }
                }
            }

            try {
                // Fetches storage credentials for this file under the feedback scene and passes
                // them to lUpload; an exception thrown here counts as a failed upload.
                fetchBucketCredentials(
                    scene = OssScene.FEEDBACK,
                    fileName = currentFile,
                    action = lUpload,
                )
            } catch (e: Exception) {
                complete(null)
            }
        }

        continueUpload()
    }

    private fun resetSubmitState() {
        uploading = false
        // The flag is always cleared, but views are touched only while the screen is alive.
        if (!isFinishing && !isDestroyed) {
            findViewById<TextView>(ViewIds.tvSubmit).isEnabled = true
            findViewById<TransLayout>(ViewIds.transLayout).showContent()
        }
    }

    fun submitFeedback(serverList: String) {
        // Content and contact are trimmed; imgs carries the uploaded urls as a JSON array string,
        // such as ["url1","url2"], or [] when there are no attachments.
        val body = FormBody.Builder()
            .add("content", findViewById<EditText>(ViewIds.etContent).text.toString().trim())
            .add("contact", findViewById<EditText>(ViewIds.etContact).text.toString().trim())
            .add("imgs", serverList)
            .build()
        OkClientHelper.post(
            this,
            "feedback",
            body,
            BaseResData::class.java,
            object : ObjectCallback {
                override fun onError(data: Any?) {
                    // Uploaded urls are not kept, so a retry uploads every file again.
                    resetSubmitState()
                    showToast("反馈提交失败，请重试")
                }

                override fun onSuccess(data: Any?) {
                    val result = data as BaseResData
                    resetSubmitState()
                    // Only code 200 counts as success; any other code shows the server message and
                    // keeps the inputs for another try.
                    if (result.code == 200) {
                        findViewById<EditText>(ViewIds.etContact).setText("");
                        findViewById<EditText>(ViewIds.etContent).setText("");
                        mData.clear()
                        // Resets the list to the single add cell.
                        mData.add("")
                        adapter.notifyDataSetChanged()
                        try {
                            // The log file is deleted only after a successful submit, so a failed
                            // submit still sends it next time; a delete failure is ignored.
                            File(AppConfig.getAppContext().filesDir, "gqjLog.log").delete()
                        } catch (e: Exception) {
                        }
                        showToast("您的反馈我们已经收到")
                        finish()
                    } else {
                        showToast(result.msg)
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == 0) {
            // saveUriToExternalFile yields a path or null, and nothing changes on null.
            FileUtils.saveUriToExternalFile(this, data?.data)?.let {
                mData.apply {
                    // Inserts before the trailing add cell; for example, [a, b, ""] plus c gives
                    // [a, b, c, ""], which has size 4, so the add cell is removed and at most
                    // three images remain.
                    add(mData.size - 1, it)
                    if (size == 4) removeAt(size - 1)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The layout manager and adapter must be set before initListeners, which reads the
        // lateinit adapter.
        initRecyclerView()
        initAdapter()
        initListeners()
    }

    companion object
}
