/*
 * Manages the user's custom emoji grid: it shows the emojis, adds a new one from a picked image
 * and deletes a selected batch. emojiList holds an "add" placeholder at index 0 followed by the
 * emojis, first from the local DbDao cache and then replaced by the server list. Each successful
 * add or delete updates that list, the adapter and the DbDao cache, and posts an IdListInfo on the
 * EventBus. Adding runs from onActivityResult through load (bucket credentials and CloudUploader)
 * to createEmoji. selectMode, set in initEvent, is read by both the click handlers and the
 * adapter's convert, so every change is followed by a full adapter refresh.
 */
package com.jalroLia.serveros.module.user

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import app.base.callback.CloudUploader
import app.base.callback.ObjectCallback
import app.base.callback.SocketListener
import app.base.frag.AppConfig
import app.score.adapter.BaseItemAdapter
import app.score.adapter.BaseViewHolder
import app.dialog.ConfirmDialog2
import app.event.IdListInfo
import app.util.CommonUtils
import app.common.base.util.FileHasher
import app.util.FileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.db.EmojiCachedBean
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.ImgEmojiData
import com.jalroLia.serveros.entity.OssScene
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.entity.SingletonEmojiData
import com.jalroLia.serveros.module.chat.AlbumActivity
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.module.chat.fetchBucketCredentials
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.MultipleLayout
import com.jalroLia.serveros.widget.StatusTextView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import okhttp3.FormBody
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserEmojiActivity : BaseAct() {

    /**
     * True while the grid is in multi-select delete mode; only the toggle button in initEvent sets
     * it, and convert reads it to show check marks and swap the add icon.
     */
    private var selectMode = false
    /**
     * Backing list for the adapter. initListeners puts the placeholder bean named "add" at index
     * 0, requestEmojis(0) keeps it, and createEmoji inserts new emojis at index 1, so the real
     * emoji count is size - 1.
     */
    private val emojiList: MutableList<EmojiCachedBean> by lazy {
        mutableListOf<EmojiCachedBean>()
    }

    /**
     * Comma-joined ids of the selected beans: selected ids 5 and 9 give "5,9". An empty string
     * means nothing is selected, which the delete button checks, and the value becomes the emo_ids
     * form field.
     */
    private val selectedIds: String
        get() = emojiList
            .filter { it.isSelected }
            .map { it.id }
            .joinToString(",")

    /**
     * Suffix for the delete button label: empty with no selection, otherwise the count in
     * parentheses, so two selected give "(2)".
     */
    private val selectedCountLabel: String
        get() = emojiList
            .count { it.isSelected }
            .let { count -> if (count == 0) "" else "($count)" }

    override fun getLayoutId() = LayoutIds.w

    // 上传图片并附带宽高至后台，创建自定义表情
    private fun load(path: String, width: Int, height: Int, md5: String) {
        // With null credentials no upload or emoji creation happens; the main dispatcher is used
        // to restore the content view that onActivityResult replaced with a progress view.
        fetchBucketCredentials(scene = OssScene.IM_EMO, fileName = path) { config ->
            if (config == null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    findViewById<MultipleLayout>(ViewIds.vc).showContent()
                }
                return@fetchBucketCredentials
            }
            // Uploads the single local file; results come back through the SocketListener, and
            // onEvent passes the returned file value to createEmoji.
            CloudUploader(config, mutableListOf(path), object : SocketListener {
                // The progress view is replaced by content on the UI thread as soon as the
                // uploader reports it is connected.
                override fun onConnected() {
                    runOnUiThread {
                        findViewById<MultipleLayout>(ViewIds.vc).showContent()
                    }
                }

                override fun onDisconnected() {
                    // Nothing to do
                }

                // code and msg are not inspected here, so createEmoji stops only when the file
                // value is null or empty.
                override fun onEvent(file: String?, code: Int, msg: String?) {
                    createEmoji(file, width, height, md5)
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initEvent() {
        findViewById<RelativeLayout>(ViewIds.A0).setOnClickListener {
            finish()
        }
        // Delete button: needs at least one selection, then asks for confirmation before
        // requestEmojis(1) sends the delete.
        findViewById<StatusTextView>(ViewIds.ze).setOnClickListener {
            if (selectedIds.isEmpty()) {
                showToast("请选择要删除的表情")
                return@setOnClickListener
            }
            ConfirmDialog2(this)
                .setContent("确定删除所选表情？", getString(StringIds.U))
                .setOnConfirmListener { _ -> requestEmojis(1) }.show()
        }
        // The view's own selected state is flipped and copied into selectMode, then the whole grid
        // is refreshed so every cell redraws its check mark and the add icon swaps.
        findViewById<TextView>(ViewIds.oh).setOnClickListener {
            it.isSelected = !it.isSelected
            selectMode = it.isSelected
            adapter.notifyDataSetChanged()
            (it as TextView).apply {
                if (selectMode) {
                    setBackgroundResource(ColorRes.l)
                    setTextColor(ContextCompat.getColor(this@UserEmojiActivity, ColorRes.t))
                    text = getString(StringIds.A)
                } else {
                    setBackgroundResource(DrawableRes.L)
                    setTextColor(ContextCompat.getColor(this@UserEmojiActivity, ColorRes.m))
                    text = getString(StringIds.x0)
                }
            }
            findViewById<StatusTextView>(ViewIds.ze).visibility =
                if (selectMode) View.VISIBLE else View.GONE
            // Leaving select mode clears every selection and resets the delete label to its bare
            // text, so the next entry starts with a count of zero.
            if (!selectMode) {
                emojiList.forEach { emoji -> emoji.isSelected = false }
                findViewById<StatusTextView>(ViewIds.ze).apply {
                    text = getString(StringIds.X)
                    isSelected = false
                }
            }
        }
        adapter.setOnItemClickListener { view, position ->
            if (emojiList[position].name == "add") {
                if (selectMode) return@setOnItemClickListener
                // Both routes use request code 255, which onActivityResult handles for either
                // result shape: without read permission the system gallery picker opens, with it
                // the in-app album, limited to one non-video item.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    CommonUtils.openGalleryPicker(this, 255)
                } else {
                    startActivityForResult<AlbumActivity>(
                        255,
                        "isFilterVideo" to true,
                        "selectCount" to 1
                    )
                }
            } else {
                // In select mode a tap only flips that emoji's selection and rewrites the delete
                // label with the count, e.g. base text plus "(3)". The button is marked selected
                // whenever a count shows, and only that cell is rebound.
                if (selectMode) {
                    emojiList[position].isSelected = !emojiList[position].isSelected
                    val status = findViewById<StatusTextView>(ViewIds.ze)
                    status.text = getString(StringIds.X) + selectedCountLabel
                    status.isSelected = status.text != getString(StringIds.X)
                    adapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                // Outside select mode a tap opens the emoji's image in the picture viewer.
                startActivity<ShowPicActivity>(
                    "path" to emojiList[position].image_url
                )
            }
        }
    }

    /**
     * type 1 deletes the current selection on the server and type 0 loads the user's emoji list;
     * any other value does nothing.
     */
    private fun requestEmojis(type: Int) {
        when (type) {
            1 -> {
                // emo_ids carries the comma-joined selection as it stands when the request is
                // built.
                val deleteBody = FormBody.Builder()
                    .add("emo_ids", selectedIds)
                    .build()
                OkClientHelper.post(
                    this, "user/emo/delete",
                    deleteBody, BaseResData::class.java,
                    object : ObjectCallback {
                        override fun onError(response: Any?) {
                            findViewById<MultipleLayout>(ViewIds.vc).showContent()
                        }

                        @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                        override fun onSuccess(response: Any?) {
                            response as BaseResData
                            if (response.code == 200) {
                                findViewById<StatusTextView>(ViewIds.ze).text =
                                    getString(StringIds.X)
                                findViewById<TextView>(ViewIds.oh).text =
                                    getString(StringIds.L)
                                // Removes the beans still marked selected, then mirrors the
                                // removal in the local cache and posts a "delete" event with their
                                // ids.
                                val selectedEmojis = emojiList
                                    .filter { it.isSelected }
                                emojiList.removeAll(selectedEmojis)
                                adapter.notifyDataSetChanged()
                                DbDao.getInstance(applicationContext).deleteEmojis(selectedEmojis.map { it.id })
                                EventBus.getDefault().post(IdListInfo("delete", selectedEmojis.map { it.id }))
                                // The title count leaves out the add placeholder: with the
                                // placeholder and three emojis left, size 4 gives "(3)", and the
                                // placeholder alone gives no suffix.
                                findViewById<TextView>(ViewIds.Oj).text =
                                    "我添加的表情" + (if (emojiList.size == 1) "" else
                                        "(${emojiList.size - 1})")
                                findViewById<StatusTextView>(ViewIds.ze)
                                    .isSelected = false
                            } else {
                                showToast(response.msg)
                            }
                            // Reached after both a 200 and a server error message, so the progress
                            // view is cleared either way.
                            findViewById<MultipleLayout>(ViewIds.vc).showContent()
                        }
                    })
            }
            0 -> {
                OkClientHelper.get(
                    this, "user/emo/list",
                    ImgEmojiData::class.java,
                    object : ObjectCallback {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Any?) {
                            response as ImgEmojiData

                            val emoList = response.data
                            // The list is replaced only on code 200 with non-null data; otherwise
                            // the cached emojis loaded in initListeners stay on screen.
                            if (response.code == 200 && emoList != null) {
                                // Keeps the placeholder at index 0 while every cached emoji is
                                // swapped for the server's list; first() needs the placeholder
                                // that initListeners inserts, because it throws on an empty list.
                                val add = emojiList.first()
                                emojiList.clear()
                                emojiList.add(add)
                                emojiList.addAll(emoList)
                                adapter.notifyDataSetChanged()
                                // Here the count is the server list's own size, which has no
                                // placeholder in it.
                                findViewById<TextView>(ViewIds.Oj).text =
                                    getString(StringIds.e) + if (emoList.isNotEmpty()) "(${emoList.size})" else ""
                                val dbDao = DbDao.getInstance(applicationContext)
                                // The local cache is overwritten with the fresh server list so the
                                // next screen opening starts from it.
                                dbDao.replaceEmojis(emoList)
                            }
                        }

                        override fun onError(response: Any?) {
                            // nothing to do
                        }
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for request code 255 are handled.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                255 -> {
                    // The two pickers return different shapes: the system gallery gives a bare
                    // uri, and the in-app album gives a serialized PhotoData list under "data".
                    val uri = data?.data
                    val photoDataList = data?.getSerializableExtra("data") as ArrayList<PhotoData>?
                    if (uri != null && photoDataList == null) {
                        // Gallery route: the uri content is first saved to a file so it can be
                        // hashed and uploaded; results whose mime type lacks "image" are dropped
                        // without a message.
                        val mimeType = contentResolver.getType(uri)
                        val filePath = FileUtils.saveUriToExternalFile(this, uri)
                        if (mimeType != null && mimeType.contains("image", true)) {
                            // Key sent later as device_id: the user id and the file hash joined by
                            // a colon.
                            val md5 = "${App.uid}:${FileHasher.hash(File(filePath))}"
                            findViewById<MultipleLayout>(ViewIds.vc).showProgress()
                            val options = BitmapFactory.Options()
                            // A bounds-only decode fills outWidth and outHeight without loading
                            // the pixels, giving the size that createEmoji sends.
                            options.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(filePath, options)
                            load(filePath, options.outWidth, options.outHeight, md5)
                        }
                    } else if (photoDataList != null) {
                        // Album route: only the first pick is used, preferring the compressed file
                        // when present, and the size comes from the PhotoData instead of a decode.
                        val data = photoDataList[0]
                        val path = data.compressPath ?: data.path
                        val md5 = "${App.uid}:${FileHasher.hash(File(path))}"
                        findViewById<MultipleLayout>(ViewIds.vc).showProgress()
                        load(path, data.width, data.height, md5)
                    }
                }
            }
        }
    }

    /**
     * initEvent calls adapter.setOnItemClickListener, so initListeners must run before initEvent or
     * this lateinit throws.
     */
    private lateinit var adapter: BaseItemAdapter<EmojiCachedBean>

    override fun initListeners() {
        // Seeds the placeholder and any cached emojis so the grid has content before the network
        // list arrives.
        emojiList.add(EmojiCachedBean().apply {
            name = "add"
        })
        val cachedEmojis = DbDao.getInstance(AppConfig.getAppContext()).getEmojis()
        cachedEmojis?.let { emojiList.addAll(it) }

        adapter = object : BaseItemAdapter<EmojiCachedBean>(
            this,
            LayoutIds.U2, emojiList
        ) {
            // The placeholder shows one of two icons depending on selectMode and hides the check
            // mark. Real emojis show the check mark only in select mode, mirror their bean's
            // selection in it, and use one drawable as both placeholder and error image.
            override fun convert(holder: BaseViewHolder, t: EmojiCachedBean?) {
                if (t?.name == "add") {
                    Glide.with(context)
                        .load(if (selectMode) DrawableIds.v else DrawableIds.u)
                        .into(holder.getView<ImageView>(ViewIds.A4))
                    holder.getChildView(ViewIds.h4).visibility = View.GONE
                } else {
                    holder.getChildView(ViewIds.h4).visibility =
                        if (selectMode) View.VISIBLE else View.GONE
                    holder.getChildView(ViewIds.h4).isSelected = (t?.isSelected ?: false)
                    Glide.with(context)
                        .load(t?.image_url)
                        .apply(
                            RequestOptions()
                                .placeholder(DrawableRes.n0).error(DrawableRes.n0)
                        )
                        .into(holder.getView<ImageView>(ViewIds.A4))
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.A9).adapter = adapter
        // Sent last, so the adapter and the placeholder already exist when the response is
        // applied.
        requestEmojis(0)
    }

    private fun createEmoji(path: String?, width: Int, height: Int, md5: String) {
        // A null or empty uploaded path leaves nothing to register, so only the progress view is
        // cleared.
        if (path.isNullOrEmpty()) {
            runOnUiThread {
                findViewById<MultipleLayout>(ViewIds.vc).showContent()
            }
            return
        }
        // image_url is the uploaded path, width and height are the pixel size from
        // onActivityResult, and device_id is the uid:hash key.
        val createBody = FormBody.Builder()
            .add("image_url", path)
            .add("width", width.toString())
            .add("height", height.toString())
            .add("device_id", md5)
            .build()

        OkClientHelper.post(
            this, "user/emo/create",
            createBody, SingletonEmojiData::class.java,
            object : ObjectCallback {
                override fun onError(response: Any?) {
                    findViewById<MultipleLayout>(ViewIds.vc).showContent()
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Any?) {
                    response as SingletonEmojiData
                    if (response.code == 200) {
                        // The new emoji goes right after the placeholder so it shows first, then
                        // it is cached and an "add" event with its id is posted.
                        emojiList.add(1, response.data)
                        adapter.notifyDataSetChanged()
                        showToast("已添加")
                        DbDao.getInstance(applicationContext).insertEmoji(response.data)
                        EventBus.getDefault().post(IdListInfo("add", null, response.data.id))
                        findViewById<TextView>(ViewIds.Oj).text =
                            "我添加的表情" + (if (emojiList.size == 1) "" else
                                "(" + (emojiList.size - 1)) + ")"
                    } else {
                        showToast(response.msg)
                    }
                    // Runs for every server response, success or not, to take down the progress
                    // view.
                    findViewById<MultipleLayout>(ViewIds.vc).showContent()
                }
            })
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }
}
