/*
 * Shows one saved collection entry in detail and lets the user act on it. initViews reads the
 * CollectionMsgBean passed under "data". It takes the content type from the entry's nested bean
 * when there is one, and from the entry's own fields otherwise, then reveals the layout for that
 * type: text, image, voice, file or video. initListeners wires the back and more buttons, opens
 * viewer activities for media, and drives the lazily created AudioPlayer, whose callback animates
 * the voice wave view. The menu in onMoreClick leads to copy, forward, download, edit and delete;
 * deleteCollection removes the entry and posts a MsgContentInfo event before finishing, while
 * onDeleteEvent receives events from registration in initViews until onDestroy.
 */
package com.jalroLia.serveros.module.user.collection

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.alibaba.fastjson2.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseSensorActivity
import com.jalroLia.serveros.db.CollectionMsgBean
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.downPic
import com.jalroLia.serveros.extension.downVideo
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.chat.FileBrowserActivity
import com.jalroLia.serveros.module.chat.ForwardActivity
import com.jalroLia.serveros.module.chat.ShowPicActivity
import com.jalroLia.serveros.module.chat.ShowVideoActivity
import com.jalroLia.serveros.module.chat.cacheVoice
import com.jalroLia.serveros.module.chat.getAudioFilePath
import com.jalroLia.serveros.module.chat.getImageRotation
import com.jalroLia.serveros.net.OkClientHelper
import com.jalroLia.serveros.widget.CustomRoundImageView
import com.jalroLia.serveros.widget.EmojiTextView
import com.jalroLia.serveros.widget.PlayVoiceWaveView
import com.jalroLia.serveros.widget.RectRelativeView
import com.jalroLia.serveros.widget.TransLayout

import app.AnimRes
import app.base.DrawableIds
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.ObjectCallback
import app.base.callback.UrlChecker
import app.chat.util.ChatMsgUtils
import app.dialog.ConfirmDialog2
import app.dialog.MenuDialog
import app.event.MsgContentInfo
import app.shared.base.listener.AudioPlayCallback as PlaybackListener
import app.util.AudioPlayer
import app.util.PrefsUtil
import app.util.CommonUtils.Companion as ScreenUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.startActivity

import okhttp3.FormBody

import java.io.File

/**
 * Overrides the sensor hooks of BaseSensorActivity, onLightStateChanged and shouldSkipSensor, to
 * control voice playback output while this screen is open.
 */
class CollectionDetailsActivity :BaseSensorActivity() {

    /**
     * Entry on display. It is null until initViews reads the intent extra, and every handler that
     * reads it does nothing while it stays null. Most reads prefer the nested bean's content, type
     * and remark over the entry's own fields.
     */
    private var collectionMsg: CollectionMsgBean ?= null
    /**
     * Created on first access, so the callback set in initListeners, the play calls and the stop
     * calls in onStop and the sensor hooks all share one instance.
     */
    private val audioPlayer: AudioPlayer by lazy { AudioPlayer(this) }

    override fun getLayoutId(): Int {
        return LayoutIds.activityCollectionDetails
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        // If the extra is missing, collectionMsg stays null and no content layout is made visible
        // here.
        collectionMsg = intent.getParcelableExtra<CollectionMsgBean>("data")
        collectionMsg?.let {
            // The bean's type wins when a bean exists. A type that matches no branch below changes
            // no view.
            when(it.bean?.content_type ?:it.content_type) {
                "txt" ->{
                    findViewById<EmojiTextView>(ViewIds.tvContent).visibility = View.VISIBLE
                    findViewById<EmojiTextView>(ViewIds.tvContent).applyEmojiText(it.content)
                }
                "img" ->{
                    findViewById<FrameLayout>(ViewIds.flImage).visibility = View.VISIBLE
                    // The check ignores case, so ".GIF" also matches anywhere in the path. GIFs
                    // are loaded straight into the image view through the CDN rewrite and skip the
                    // size measurement below.
                    if((it.bean?.content ?:it.content).contains(".gif",true)) {
                        Glide.with(this)
                            .applyDefaultRequestOptions(RequestOptions().placeholder(0))
                            .load(ChatMsgUtils.rewriteCdnUrl(it.bean?.content ?:it.content))
                            .into(findViewById<CustomRoundImageView>(ViewIds.ivImage))
                    }else {
                        // Other images are first fetched as a file with preload(), so their pixel
                        // size can be measured before choosing which view shows them.
                        val path = it.bean?.content ?:it.content
                        Glide.with(this)
                            .applyDefaultRequestOptions(RequestOptions())
                            .asFile()
                            .load(path)
                            .listener(object : RequestListener<File> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<File>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false leaves failure handling to Glide; no other
                                    // view is shown for a failed load.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: File?,
                                    model: Any?,
                                    target: Target<File>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    val options = BitmapFactory.Options()
                                    // With inJustDecodeBounds set, decodeFile only fills outWidth
                                    // and outHeight and allocates no pixels.
                                    options.inJustDecodeBounds = true
                                    BitmapFactory.decodeFile(resource?.absolutePath, options)
                                    // Images that fit the screen are shown directly, larger ones in the scalable view
                                    if (options.outWidth < (ScreenUtils.getScreenWidth(this@CollectionDetailsActivity) * ScreenUtils.getScreenDensity(this@CollectionDetailsActivity)) && (options.outHeight < (ScreenUtils.getScreenHeight(this@CollectionDetailsActivity) * 2))) {
                                        // Only one of the two image containers is visible at a
                                        // time. Example: on a screen 1080 wide with density 3 and
                                        // 2340 high, a 2000 by 4000 image is under both bounds
                                        // (3240 and 4680) and lands here. A 2000 by 5000 image
                                        // exceeds the height bound and goes to the scalable view.
                                        findViewById<RectRelativeView>(ViewIds.rectImageLayout).visibility = View.VISIBLE
                                        findViewById<NestedScrollView>(ViewIds.scrollLongImage).visibility = View.GONE

                                        Glide.with(this@CollectionDetailsActivity)
                                            .asBitmap()
                                            .apply(
                                                RequestOptions()
                                                    .error(DrawableRes.imagePlaceholder)
                                                    .placeholder(DrawableRes.imagePlaceholder)
                                            )
                                            .load(resource)
                                            .into(findViewById<CustomRoundImageView>(ViewIds.ivImage))
                                    }else {
                                        findViewById<NestedScrollView>(ViewIds.scrollLongImage).visibility = View.VISIBLE
                                        findViewById<RectRelativeView>(ViewIds.rectImageLayout).visibility = View.GONE

                                        // Tiling lets the scalable view decode the file region by
                                        // region. The initial state uses scale 0, an empty center
                                        // point and the rotation returned by getImageRotation for
                                        // the file path.
                                        findViewById<SubsamplingScaleImageView>(ViewIds.ivLongImage)
                                            .setImage(
                                                ImageSource.uri(resource!!.absolutePath).tiling(true),
                                                ImageViewState(
                                                    0f,
                                                    PointF(),
                                                    resource.absolutePath.getImageRotation()
                                                )
                                            )
                                    }
                                    // Returning false lets the preload complete normally; the file
                                    // is used only by the views set above.
                                    return false
                                }
                            }).preload()
                    }
                }
                "voice"->{
                    findViewById<RelativeLayout>(ViewIds.rlVoice).visibility = View.VISIBLE
                    // A one-character remark is zero-padded, so "7" becomes "00:07", while "12"
                    // gives "00:12" unchanged. An empty or missing remark shows "00:01". Longer
                    // remarks are inserted as they are.
                    val duration = if(it.bean != null){
                        if(it.bean?.remark.isNullOrEmpty()){
                            "00:01"
                        }else{
                            "00:${if(it.bean?.remark?.length == 1){"0${it.bean?.remark}"}else{it.bean?.remark}}"
                        }
                    }else {
                        if(it.remark.isNullOrEmpty()){
                            "00:01"
                        }else{
                            "00:${if(it.remark.length == 1){"0${it.remark}"}else{it.remark}}"
                        }
                    }
                    findViewById<TextView>(ViewIds.tvVoiceDuration).text = duration
                }
                "file"->{
                    findViewById<RelativeLayout>(ViewIds.rlFile).visibility = View.VISIBLE
                    // The file's name, size and type are read from a JSON string kept in remark.
                    // Any exception, such as an unparsable remark or a missing key, is swallowed,
                    // which leaves the row visible but partly filled.
                    try {
                        val remark = it.bean?.remark ?:it.remark
                        val item = JSONObject.parseObject(remark ?: "")
                        findViewById<TextView>(ViewIds.tvFileName).text = item.get("fileName").toString()
                        findViewById<TextView>(ViewIds.tvFileSize).text = item.get("fileSize").toString()
                        findViewById<ImageView>(ViewIds.ivFileType).setImageResource(
                            when (item.get("fileType")) {
                                "word" -> {
                                    DrawableIds.iconFileWord
                                }
                                "excel" -> {
                                    DrawableIds.iconFileExcel
                                }
                                "ppt" -> {
                                    DrawableIds.iconFilePpt
                                }
                                "pdf" -> {
                                    DrawableIds.iconFilePdf
                                }
                                "zip" -> {
                                    DrawableIds.iconFileZip
                                }
                                "txt" -> {
                                    DrawableIds.iconFileTxt
                                }
                                else -> {
                                    DrawableIds.iconFileOther
                                }
                            }
                        )
                    } catch (e: Exception) {
                    }
                }
                "video"->{
                    findViewById<CardView>(ViewIds.cardVideo).visibility = View.VISIBLE
                    // For videos, remark holds the cover image source, while content holds the
                    // video itself, which the card's click handler opens.
                    Glide
                        .with(this)
                        .load(it.bean?.remark ?:it.remark)
                        .into(findViewById<ImageView>(ViewIds.ivVideoCover))
                }
            }
        }
    }

    override fun initListeners() {
        // Back simply closes the screen; no result is returned.
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(ViewIds.ivMore).setOnClickListener {
            onMoreClick()
        }
        findViewById<CardView>(ViewIds.cardVideo).setOnClickListener {
            collectionMsg?.let {
                // The bean's video wins when it is non-null, even if it is empty.
                val video = it.bean?.content ?:it.content
                startActivity<ShowVideoActivity>("video" to video)
            }
        }
        findViewById<RelativeLayout>(ViewIds.rlFile).setOnClickListener {
            collectionMsg?.let {
                val path = it.bean?.content ?:it.content
                // The file browser receives the stored path or URL as is.
                startActivity<FileBrowserActivity>("path" to path)
            }
        }
        findViewById<RelativeLayout>(ViewIds.rlVoice).setOnClickListener {
            // Tapping while audio plays only stops it; the next tap starts playback again.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                return@setOnClickListener
            }
            collectionMsg?.let { msg ->
                val content = msg.bean?.content ?:msg.content
                // A remote voice source plays only after a cached copy exists at getAudioFilePath.
                // Until then a toast is shown and caching starts for the bean and for the entry,
                // and nothing starts playback automatically, so the user taps again.
                if (UrlChecker.isNetworkUrl(content)) {
                    if (File(getAudioFilePath(content)).exists()) {
                        audioPlayer.play(getAudioFilePath(content))
                        // The output depends on the per-user "modelEar" preference, keyed with
                        // App.uid: true selects 0 and false selects 3.
                        audioPlayer.setOutput(
                            if (PrefsUtil.getBoolean(
                                    this@CollectionDetailsActivity,
                                    "modelEar" + App.uid,
                                    false
                                )
                            ) {
                                0
                            } else {
                                3
                            }
                        )
                    } else {
                        showToast("资源加载中...")
                        msg.bean?.let {
                            it.cacheVoice()
                        }
                        msg.cacheVoice()
                    }
                } else {
                    // Content that is not a network URL is treated as a local file path.
                    val file = File(content)
                    if (file.exists()) {
                        audioPlayer.play(content)
                        // Same per-user preference lookup as in the remote branch picks the output
                        // here.
                        audioPlayer.setOutput(
                            if (PrefsUtil.getBoolean(
                                    this@CollectionDetailsActivity,
                                    "modelEar" + App.uid,
                                    false
                                )
                            ) {
                                0
                            } else {
                                3
                            }
                        )
                    } else {
                        showToast("文件不存在")
                    }
                }
            }
        }
        // The wave view animates from onPrepared until playback completes or is stopped.
        audioPlayer.setCallback(object :PlaybackListener{
            override fun onPrepared() {
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(true,false)
            }
            override fun onCompletion() {
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(false,false)
            }
            override fun onStopped() {
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(false,false)
            }
        })
        findViewById<CustomRoundImageView>(ViewIds.ivImage).setOnClickListener {
            collectionMsg?.let {
                // isNullOrEmpty means an empty bean content also falls back to the entry's content
                // here, unlike the elvis reads elsewhere, which fall back only on null.
                val path = if(!it.bean?.content.isNullOrEmpty()){
                    it.bean?.content
                }else{
                    it.content
                }
                startActivity<ShowPicActivity>("path" to path)
                // The picture viewer opens with AnimRes.picEnter, and this activity gets no exit
                // animation.
                overridePendingTransition(AnimRes.picEnter,0)
            }
        }
        findViewById<SubsamplingScaleImageView>(ViewIds.ivLongImage).setOnClickListener {
            collectionMsg?.let {
                // Same path choice as the image view's handler, for the long-image view.
                val path = if(!it.bean?.content.isNullOrEmpty()){
                    it.bean?.content
                }else{
                    it.content
                }
                startActivity<ShowPicActivity>("path" to path)
                overridePendingTransition(AnimRes.picEnter,0)
            }
        }
    }

    override fun initData() {
        // Sets the dark status bar mode; no data is loaded here.
        setStatusBarDarkMode(true)
    }

    private fun onMoreClick(){
        // The dialog's items depend on the content type (bean first), and each click is dispatched
        // by the item's view id.
        collectionMsg?.let {item->
            val menuDialog = MenuDialog(this@CollectionDetailsActivity)
                .setContentType(item.bean?.content_type ?:item.content_type).setOnItemClickListener {
                    when(it.id) {
                        ViewIds.menuCopy ->{//复制
                            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            // Copies the entry's own content, not the bean's.
                            val clip = ClipData.newPlainText("Label", item.content)
                            clipboard.setPrimaryClip(clip)
                            showToast("复制成功")
                        }
                        ViewIds.menuForward ->{//转发
                            // Forwarding reuses the bean when present. Otherwise a MsgBean is
                            // built from the entry's content, type and remark with msgStatus 0.
                            val msg = item.bean ?:MsgBean().apply {
                                content = item.content
                                content_type = item.content_type
                                remark = item.remark
                                msgStatus = 0
                            }
                            startActivity<ForwardActivity>("data" to msg)
                        }
                        ViewIds.menuDownload ->{//下载
                            // On Marshmallow or later without storage write permission, the
                            // permission is requested and the download stops. Nothing in this
                            // handler resumes it, so the user chooses Download again after
                            // granting.
                            if (isMarshmallowOrLater() && ContextCompat.checkSelfPermission(
                                    this@CollectionDetailsActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                ActivityCompat.requestPermissions(this@CollectionDetailsActivity,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),153)
                                return@setOnItemClickListener
                            }
                            // Download decisions use the entry's own content and content_type.
                            // Image URLs go to downPic, and the message it reports is shown as a
                            // toast.
                            if (UrlChecker.isNetworkUrl(item.content)) {
                                if (item.content_type == "img") {
                                    this@CollectionDetailsActivity.downPic(item.content){
                                        showToast(it)
                                    }
                                    return@setOnItemClickListener
                                }
                                if (UrlChecker.isNetworkUrl(item.content)) {
                                    // Other URLs download as video behind a loading overlay. The
                                    // callback switches to the UI thread before hiding it and is
                                    // skipped once the activity is destroyed.
                                    findViewById<TransLayout>(ViewIds.transLayout).showLoading()
                                    try {
                                        applicationContext.downVideo(item.content) { msg ->
                                            if (!this@CollectionDetailsActivity.isDestroyed) {
                                                runOnUiThread {
                                                    findViewById<TransLayout>(ViewIds.transLayout).hideLoading()
                                                    showToast(msg)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    showToast("视频已存在本地")
                                }
                            } else {
                                showToast("视频已存在本地")
                            }
                        }
                        ViewIds.menuEdit ->{//收藏编辑
                            // The whole entry is passed for editing. A resulting type 1 event is
                            // picked up by onDeleteEvent to refresh the text.
                            startActivity<EditCollectionTxtActivity>("data" to item)
                        }
                        ViewIds.menuDelete ->{//删除
                            // Deletion runs only after the user confirms in the dialog.
                            ConfirmDialog2(this@CollectionDetailsActivity)
                                .setMessage("是否确定删除？")
                                .setOnConfirmListener {
                                    deleteCollection()
                                }
                                .show()
                        }
                        ViewIds.menuForwardCollection ->{//收藏转发
                            val msg = collectionMsg?.bean ?: MsgBean().apply {
                                content = item.content
                                content_type = item.content_type
                                remark = item.remark
                                msgStatus = 0
                            }
                            startActivity<ForwardActivity>("data" to msg)
                        }
                    }
                }
            menuDialog.show()
        }
    }

    private fun deleteCollection(){
        // Entries with a bean are removed from the local database by key without any server call.
        // Other entries are deleted on the server by id first.
        if(collectionMsg?.bean != null) {
            DbDao.getInstance(applicationContext)
                .deleteCollection(collectionMsg?.key ?: "")
            EventBus.getDefault().post(
                MsgContentInfo(
                    type = 0, mid = collectionMsg?.mid ?: collectionMsg?.key ?: "", content = collectionMsg?.key ?: ""
                )
            )
            finish()
        }else {
            val body = FormBody.Builder()
            body.add("id", collectionMsg?.id.toString())
            OkClientHelper.post(this@CollectionDetailsActivity,"user/favorite/delete",body.build(),
                BaseResData::class.java,
                object : ObjectCallback {
                    override fun onSuccess(t: Any?) {
                        t as BaseResData
                        // Local removal, the event and finish happen only on code 200; any other
                        // code leaves the entry and the screen as they are.
                        if (t.code == 200) {
                            DbDao.getInstance(applicationContext)
                                .deleteCollection(collectionMsg?.key ?: "")
                            EventBus.getDefault().post(
                                MsgContentInfo(
                                    type = 0, mid = collectionMsg?.mid ?: collectionMsg?.key ?: "", content = collectionMsg?.key ?: ""
                                )
                            )
                            finish()
                        }
                    }
                    // Errors are ignored, so the screen stays open with no message.
                    override fun onError(any: Any?) {}
                }
            )
        }
    }

    /**
     * Runs on the main thread. Only type 1 events update both the shown text and the in-memory
     * entry, so later copy and forward actions use the new text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteEvent(event: MsgContentInfo) {
        if(event.type == 1) {
            findViewById<EmojiTextView>(ViewIds.tvContent).text = event.content
            collectionMsg?.content = event.content
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initViews, so the activity is not kept as a subscriber after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
        // Playback stops whenever the screen leaves the foreground and does not resume on return.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop()
        }
    }

    override fun onLightStateChanged(lightState: Int) {
        // Both branches act only while audio is playing: they stop it and set output 3 for light
        // state 1, or 0 for any other state. Playback is not restarted, so the user taps again to
        // hear the new output.
        if(lightState == 1){
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.setOutput(3)
            }
        }else{
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop()
                audioPlayer.setOutput(0)
            }
        }
    }

    override fun shouldSkipSensor(): Boolean {
        // The sensor is skipped while a wired, A2DP or SCO headset route is on. If querying the
        // headset state throws, the base class decides.
        return try {
            val wiredOn = audioPlayer.getHeadsetState().isWiredHeadsetOn
            val a2dpOn = audioPlayer.getHeadsetState().isBluetoothA2dpOn
            val scoOn = audioPlayer.getHeadsetState().isBluetoothScoOn
            wiredOn || a2dpOn || scoOn
        } catch (e: Exception) {
            super.shouldSkipSensor()
        }
    }

}
