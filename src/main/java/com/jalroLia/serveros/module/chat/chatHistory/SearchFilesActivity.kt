/*
 * Lists the chat file messages that match a keyword passed in the intent under "key", and opens or
 * downloads the file the user taps. initViews sets up the list and shows the empty state.
 * initListeners reads the keyword, builds the row adapter and starts the database query. loadFiles
 * appends the query results to mData and swaps in the content view. initEvent reads the lateinit
 * adapter, so it must run after initListeners has assigned it, or Kotlin throws an
 * uninitialized-property exception.
 */
package com.jalroLia.serveros.module.chat.chatHistory

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.util.ChatMsgUtils
import app.config.download.DownloadPool
import app.score.adapter.BaseItemAdapter
import app.util.CommonUtils
import app.util.time.TimeFormatter
import com.alibaba.fastjson2.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.FileBrowserActivity
import app.score.adapter.BaseViewHolder
import kotlinx.android.synthetic.main.activity_search_files.*
import org.jetbrains.anko.internals.AnkoInternals
import rx.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * 按 intent 中传入的关键字列出文件消息
 */
class SearchFilesActivity : BaseAct() {

    /**
     * Assigned in initListeners and then used by initEvent and loadFiles, so reading it before
     * initListeners throws.
     */
    lateinit var adapter: BaseItemAdapter<MsgBean>
    /**
     * Null when the intent has no "key" extra, and then loadFiles shows nothing.
     */
    private var keyword: String? = null
    /**
     * The row list, handed to the adapter and read by position in the click handler, so positions
     * in both must line up.
     */
    val mData by lazy {
        ArrayList<MsgBean>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_files
    }

    override fun initListeners() {
        tv_title.text = getString(R.string.search_files_title)
        keyword = intent.getStringExtra("key")
        adapter = object : BaseItemAdapter<MsgBean>(this, R.layout.item_search_file, mData) {
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: MsgBean) {
                // The sender's from_avatar is used when it is non-null, otherwise avatar. Both go
                // through rewriteCdnUrl, and the default avatar shows while loading and on
                // failure.
                Glide.with(this@SearchFilesActivity).asBitmap().load(
                    if (item.from_avatar != null) ChatMsgUtils.rewriteCdnUrl(item.from_avatar)
                    else ChatMsgUtils.rewriteCdnUrl(item.avatar)
                )
                    .apply(
                        RequestOptions().placeholder(R.drawable.ic_default_avatar)
                            .error(R.drawable.ic_default_avatar)
                    ).into(
                        helper.getImageView(R.id.iv_avatar)
                    )
                // For group messages whose nickname differs from from_name, the remark wins only
                // on orientation 1. For example, nickname "A", from_name "B" and remark "R" show
                // "R" on orientation 1 but "A" otherwise. When nickname equals from_name, a
                // non-empty remark is used whatever the orientation. Other types show from_name,
                // or nickname if from_name is empty.
                helper.getTextView(R.id.tv_name).text = if (item.type == "group") {
                    if (item.nickname != item.from_name) {
                        if (item.orientation == 1 && !TextUtils.isEmpty(item.from_name_remark)) {
                            item.from_name_remark
                        } else if (!TextUtils.isEmpty(item.nickname)) {
                            item.nickname
                        } else {
                            item.from_name
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.from_name_remark)) {
                            item.from_name_remark
                        } else if (!TextUtils.isEmpty(item.nickname)) {
                            item.nickname
                        } else {
                            item.from_name
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(item.from_name)) item.from_name else item.nickname
                }
                helper.getTextView(R.id.tv_time).text =
                    TimeFormatter.formatTime(item.timestamp)
                // remark is expected to be a JSON object holding fileName, fileSize and fileType.
                // If parsing or reading these throws, the catch block fills the row instead.
                try {
                    val obj = JSONObject.parseObject(item.remark)
                    helper.getTextView(R.id.tv_file_name).text =
                        obj.get("fileName").toString()
                    helper.getTextView(R.id.tv_file_size).text =
                        obj.get("fileSize").toString()
                    // Only the six listed type strings get their own icon. Any other or missing
                    // value gets the generic one.
                    helper.getImageView(R.id.iv_file_type).setImageResource(
                        when (obj.get("fileType")) {
                            "word" -> {
                                R.drawable.ic_file_word
                            }
                            "excel" -> {
                                R.drawable.ic_file_excel
                            }
                            "ppt" -> {
                                R.drawable.ic_file_ppt
                            }
                            "pdf" -> {
                                R.drawable.ic_file_pdf
                            }
                            "zip" -> {
                                R.drawable.ic_file_zip
                            }
                            "txt" -> {
                                R.drawable.ic_file_txt
                            }
                            else -> {
                                R.drawable.ic_file_other
                            }
                        }
                    )
                } catch (e: Exception) {
                    // Fallback row: generic icon, the raw remark as the name, and "未知" as the
                    // size.
                    helper.getImageView(R.id.iv_file_type)
                        .setImageResource(R.drawable.ic_file_other)
                    helper.getTextView(R.id.tv_file_name).text = item.remark
                    helper.getTextView(R.id.tv_file_size).text = "未知"
                }
            }
        }
        rv_file.adapter = adapter
        loadFiles(0)
    }

    override fun initEvent() {
        // For rows not on orientation 1, content is treated as a remote path. The local copy is
        // looked up in the app's external "downFile" directory by the file name taken from
        // content. Orientation 1 rows open content directly as a local path.
        adapter.setOnItemClickListener { _, position ->
            if (mData[position].orientation != 1) {
                val dir = File(
                    this@SearchFilesActivity.getExternalFilesDir("downFile"),
                    CommonUtils.helper.getFileNameFromPath(mData[position].content)
                )
                // An existing local copy is flagged on the item and opened in FileBrowserActivity,
                // and no download starts.
                if (dir.exists()) {
                    mData[position].isFileExist = true
                    AnkoInternals.internalStartActivity(
                        this,
                        FileBrowserActivity::class.java,
                        arrayOf("path" to dir.absolutePath)
                    )
                }
                // When there is no local copy on Marshmallow or later, write-storage permission is
                // asked for first with request code 153. That tap then ends without downloading,
                // so the download only starts on a later tap once permission is granted.
                if (!dir.exists()) {
                    if (isMarshmallowOrLater()) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                153
                            )
                            return@setOnItemClickListener
                        }
                    }
                    // Downloads from the CDN-rewritten content URL. The callback is
                    // onDownloadDone, which changes nothing here, so the row stays as it is after
                    // the download.
                    DownloadPool.getInstance()
                        .download(
                            applicationContext,
                            ChatMsgUtils.rewriteCdnUrl(mData[position].content),
                            this::onDownloadDone
                        )
                }

            } else {
                AnkoInternals.internalStartActivity(
                    this,
                    FileBrowserActivity::class.java,
                    arrayOf("path" to mData[position].content)
                )
            }
        }
        // The back icon closes the screen.
        v_iv.setOnClickListener {
            finish()
        }
    }

    // 下载进度无需处理
    private fun onDownloadDone(progress: Float, path: String) {


    }

    // 初始化控件
    override fun initViews() {
        // Pull-to-refresh is disabled, and the empty state stays up until loadFiles delivers at
        // least one row.
        setStatusBarDarkMode(true)
        rv_file.layoutManager = LinearLayoutManager(this)
        rvLayout.isEnabled = false
        multipleLayout.showEmpty()
    }

    @SuppressLint("CheckResult")
    fun loadFiles(start: Int) {
        // With a keyword, the file-message query's results are delivered on the main thread and
        // appended, not replaced, to mData. The adapter is then told to redraw, so each call adds
        // its results after any rows already present.
        keyword?.let { key ->
            DbDao.getInstance(this).getFileMsgsRx(key)
                ?.list()?.let {
                    it.observeOn(AndroidSchedulers.mainThread())?.subscribe { msgText ->
                        mData.addAll(msgText)
                        adapter.notifyDataSetChanged()
                        if (mData.isNotEmpty()) {
                            multipleLayout.showContent()
                        }
                    }
                }
        }
    }

}
