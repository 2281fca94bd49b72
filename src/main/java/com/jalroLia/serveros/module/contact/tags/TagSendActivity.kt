/*
 * Lets the user send one message (text, voice, sticker, picture, video or file) to every member of
 * a tag through the tag/send_message endpoint. On start it loads the tag detail to show the
 * recipient count and nicknames, and finishes if the server answers with a non-200 code. Text and
 * stickers go straight to sendMessage; voice, picked media and files go through sendMedia, which
 * fetches bucket credentials, uploads with CloudUploader and then posts the uploaded reference
 * through sendMessage. Touch events on the voice button drive startRecording and finishRecording,
 * with a 60-second timer as an upper bound. A background thread repeats delete presses while the
 * emoji panel reports a held delete key.
 */
package com.jalroLia.serveros.module.contact.tags

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import org.lorletix.cytrituu.R
import app.base.callback.CloudUploader
import app.base.callback.ObjectCallback
import app.base.callback.ResponseMessages
import app.base.callback.SocketListener
import com.jalroLia.serveros.core.BaseAct
import com.jalroLia.serveros.entity.BaseResData
import com.jalroLia.serveros.entity.OssScene
import com.jalroLia.serveros.entity.PhotoData
import com.jalroLia.serveros.entity.SingleTagData
import app.event.EmptyGroupEvent
import app.base.frag.AppConfig
import com.jalroLia.serveros.helper.keyboard.KeyboardHeightWatcher
import com.jalroLia.serveros.listener.EmojiLayoutListener
import com.jalroLia.serveros.module.chat.AlbumActivity
import com.jalroLia.serveros.module.chat.VoiceCallActivity
import com.jalroLia.serveros.module.chat.fetchBucketCredentials
import com.jalroLia.serveros.module.other.RecordMediaActivity
import com.jalroLia.serveros.net.OkClientHelper
import app.util.AppForegroundTracker
import app.util.CommonUtils
import app.util.DeviceUtils
import app.util.FileUtils
import com.jalroLia.serveros.util.audio.AudioRecorder
import com.jalroLia.serveros.util.span.CenteredImageSpan

import java.io.File

import kotlinx.android.synthetic.main.activity_tag_send.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivityForResult

class TagSendActivity : BaseAct() {

    // ========== TagSendActivity 字段 ==========
    private var tagId: String? = null
    /**
     * Records the last keyboard request made by showKeyboard or hideKeyboard, not the keyboard's
     * real state.
     */
    private var keyboardShown = false
    /**
     * Written on the UI thread by the emoji listener and by the posted delete step, and read by
     * the loop on deleteThread, so it is volatile and that loop sees a change at its next check.
     */
    @Volatile
    private var isDeleting: Boolean = false
    /**
     * True from startRecording until finishRecording. It decides whether slide-cancel moves update
     * the hint and whether a lifted finger finishes a recording.
     */
    private var recording: Boolean = false
    /**
     * Created on the first press by ensureRecorder and reused for every later recording.
     */
    private var recorder: AudioRecorder? = null
    private var deleteThread: Thread? = null
    /**
     * Created and started with each recording, and cancelled and cleared by finishRecording. If it
     * runs out first, its onFinish sends the recording.
     */
    private var recordTimer: RecordCountDownTimer? = null
    /**
     * Set on the first touch of the voice button during a voice call, so the warning toast shows
     * once per activity instance. It is never reset here.
     */
    @Volatile
    private var voiceCallWarned = false
    /**
     * Follows the last touch event on the voice button: true while held or moving, false after up
     * or cancel.
     */
    private var pressing = false
    /**
     * The cancel state currently shown in the hint. updateSlideCancel compares against it, so the
     * hint text is only rewritten when the state flips.
     */
    private var slideCancel = false
    /**
     * Lazy, so window.decorView is only read when initData adds the keyboard listener.
     */
    private val insetsHelper: KeyboardHeightWatcher by lazy {
        KeyboardHeightWatcher(window.decorView, false)
    }
    /**
     * Runs on deleteThread. Every 200 ms while isDeleting holds, it posts one DEL key press to
     * etContent, so a held delete key keeps erasing; holding for one second removes about five
     * characters. The loop ends when isDeleting turns false or an exception is thrown.
     */
    private val deleteRunnable = Runnable {
        while (true) {
            try {
                if (!isDeleting) break
                SystemClock.sleep(200)
                // The key event is posted so that the EditText is only read and changed on the UI thread.
                etContent.post {
                    // Clearing the flag once the text is empty ends the loop at its next check
                    // instead of posting deletes that have nothing to remove.
                    if (etContent.text.toString().isEmpty()) isDeleting = false
                    else etContent.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(0, 0))
                }
            } catch (_: Exception) {
                break
            }
        }
    }

    // ========== TagSendActivity 方法 ==========
    private fun showTextInput() {
        // Puts the input row in text mode: deselects the voice toggle, hides the hold-to-talk
        // button and shows etContent. The keyboard and emoji panel are left to the callers.
        ivVoice.isSelected = false
        btnVoice.visibility = View.GONE
        if (etContent.visibility != View.VISIBLE) {
            etContent.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the soft keyboard. Passing false keeps etContent focused, which the emoji button uses
     * while its panel opens; the default also clears focus.
     */
    private fun hideKeyboard(hideSoftInputMode: Boolean = true) {
        keyboardShown = false
        // 隐藏键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etContent.windowToken, 0)

        // 清除焦点
        if (hideSoftInputMode) {
            etContent.clearFocus()
        }
    }

    /**
     * Decides whether a finger on the voice button counts as slid away: true when left or right of
     * the view, or more than 40 px above its top edge. Moving below the view never counts. For a
     * view whose top is at rawY 1000, rawY 959 is outside and 960 is not.
     */
    private fun isTouchOutside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        return event.rawX < location[0] ||
                event.rawX > location[0] + view.width ||
                event.rawY < location[1] - 40
    }

    /**
     * Keeps one recorder for the activity's lifetime; startRecording calls it through a safe call,
     * so this must run first.
     */
    private fun ensureRecorder() {
        if (recorder == null) {
            recorder = AudioRecorder()
        }
    }

    /**
     * Caps each recording at the length given in startRecording. Ticks do nothing, and onFinish
     * sends what was recorded, as if the finger had been lifted on the button.
     */
    inner class RecordCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            finishRecording(false)
        }
    }

    /**
     * Focus is requested first, since the input method only attaches to a focused view.
     */
    private fun showKeyboard() {
        keyboardShown = true
        etContent.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etContent, 0)
    }

    /**
     * fg_emoji hosts both the emoji grid and the more menu, so hiding it also deselects both
     * toggles.
     */
    private fun hideEmojiPanel() {
        fg_emoji.visibility = View.GONE
        ivExp.isSelected = false
        ivPlus.isSelected = false
    }

    /**
     * Rebasing the chronometer to now makes the shown time count from the press.
     */
    private fun updateRecordingUi() {
        rl_recording.visibility = View.VISIBLE
        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
        btnVoice.text = "松开 发送"
        btnVoice.setBackgroundResource(R.drawable.ic_green_line_16dp_bg)
    }

    /**
     * Hides the recording overlay, stops and rebases the chronometer, and restores the
     * hold-to-talk label.
     */
    private fun resetRecordingUi() {
        rl_recording.visibility = View.GONE
        chronometer.stop()
        chronometer.base = SystemClock.elapsedRealtime()

        btnVoice.text = "按住 说话"
        btnVoice.setBackgroundResource(R.drawable.ic_green_line_16dp_bg)
    }

    private fun startRecording() {
        // Without RECORD_AUDIO nothing starts and recording stays false, so the later finger-up
        // does not call finishRecording.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            resetRecordingUi()
            showToast("请打开录音权限")
            return
        }
        // Keeps the screen on while recording; finishRecording clears the flag.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        slideCancel = false

        // 60000 ms with a 1000 ms interval, so onFinish fires 60 seconds after the press if the
        // finger is still down.
        recordTimer = RecordCountDownTimer(60000, 1000)
        recorder?.start(this)

        rl_recording.visibility = View.VISIBLE
        // Set before the timer starts, so a finger-up or an early timer finish both reach
        // finishRecording.
        recording = true
        recordTimer?.start()

        updateRecordingUi()
    }

    /**
     * Discards the recording when shouldCancel is true, otherwise sends it. Timer, flag and
     * keep-screen-on are cleared first, so a finger lifted after the timer already finished skips
     * a second finish. Most paths reach the final resetRecordingUi.
     */
    private fun finishRecording(shouldCancel: Boolean) {
        tv_hint.text = "手指上滑，取消发送"
        recordTimer?.cancel()
        recordTimer = null
        recording = false
        // setFlags with value 0 and the keep-screen-on mask clears only that flag.
        window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (shouldCancel) {
                recorder?.cancel()
            } else {
                // A null recorder counts as 0 and takes the too-short branch.
                var duration = recorder?.stop() ?: 0
                // A stop result of exactly 401 is handled as a failed recording. The early return
                // skips the final resetRecordingUi, so it is called here first.
                if (duration == 401) {
                    resetRecordingUi()
                    showToast("录制失败")
                    return
                }

                // Results under 1 are rejected and their file is deleted, so no upload starts.
                if (duration < 1) {
                    showToast("语音时间太短啦")
                    val path = recorder?.getFilePath()
                    if (path != null) {
                        File(path).delete()
                    }
                } else {
                    // Values above 60 are clamped, so a stop result of 61 is sent as remark "60".
                    if (duration > 60) {
                        duration = 60
                    }
                    val path = recorder?.getFilePath()
                    if (path != null) {
                        // The duration string becomes the extra, which sendMedia posts as the
                        // remark for voice.
                        sendMedia(path, duration.toString(), "voice")
                    }
                }
            }
        } catch (_: Exception) {
            // Any exception from the recorder is reported, and the UI is still reset below.
            showToast("录制失败")
        }
        resetRecordingUi()
    }

    /**
     * Ignores moves when no recording runs, for example after the permission was refused. The hint
     * is only repainted when the cancel state changes.
     */
    private fun updateSlideCancel(cancel: Boolean) {
        if (!recording) return
        if (slideCancel == cancel) return

        slideCancel = cancel
        updateVoiceHint(cancel)
    }

    private fun updateVoiceHint(cancel: Boolean) {
        if (cancel) {
            tv_hint.text = "松开手指， 取消发送"
        } else {
            tv_hint.text = "手指上滑，取消发送"
        }
    }

    /**
     * 0 sends the trimmed text of etContent as a txt message. 1 loads the tag detail for the
     * header. Any other value does nothing.
     */
    private fun dispatchRequest(dataType: Int) {
        when (dataType) {
            0 -> {
                sendMessage(
                    FormBody.Builder()
                        .add("tag_id", tagId.toString())
                        .add("content", etContent.text.toString().trim())
                        .add("content_type", "txt")
                        .build()
                )
            }

            1 -> {
                // On success it fills the header; a non-200 code shows the server message and
                // closes the screen. Either way the status view returns to content.
                OkClientHelper.get(this, "tag/detail?tag_id=$tagId", SingleTagData::class.java, object : ObjectCallback {
                    override fun onError(result: Any?) {
                        showToast(ResponseMessages.message(result))
                        multipleStatusView.showContent()
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(result: Any?) {
                        val data = result as SingleTagData
                        if (data.code == 200) {
                            // Users with nicknames x and y give a count of 2 here and "x,y" in
                            // tv_name.
                            tvInfo.text = "您即将发给以下${data.data.users.size}位朋友"
                            tv_name.text = data.data?.users?.joinToString(",") { it.nickname }
                        } else {
                            showToast(data.msg)
                            finish()
                        }
                        multipleStatusView.showContent()
                    }
                })
            }
        }
    }

    /**
     * Posts one message for text, stickers and uploaded media. On code 200 it posts
     * EmptyGroupEvent, asks AppForegroundTracker to finish the activity named TagDetailAct, and
     * closes this screen. A non-200 code or an error only shows a toast, so the user can try
     * again.
     */
    private fun sendMessage(body: FormBody) {
        // Both callbacks re-enable tvSend and hide the progress view set by the send button.
        OkClientHelper.post(this, "tag/send_message", body, BaseResData::class.java, object : ObjectCallback {
            override fun onError(result: Any?) {
                showToast(ResponseMessages.message(result))
                tvSend.isEnabled = true
                multipleStatusView.showContent()
            }

            override fun onSuccess(result: Any?) {
                multipleStatusView.showContent()
                tvSend.isEnabled = true
                val data = result as BaseResData
                if (data.code == 200) {
                    EventBus.getDefault().post(EmptyGroupEvent())
                    AppForegroundTracker.getInstance().finishActivityByName("TagDetailAct")
                    finish()
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    /**
     * Shows progress, fetches bucket credentials for the scene that matches mediaType, uploads the
     * file, then sends the uploaded reference with sendMessage, whose callbacks hide the progress.
     * "img", "file" and "video" choose their own scene; anything else, including "voice", uses
     * IM_VOICE.
     */
    private fun sendMedia(filePath: String, extra: String?, mediaType: String) {
        multipleStatusView.showProgress()
        val scene = when (mediaType) {
            "img" -> OssScene.IM_IMAGE
            "file" -> OssScene.IM_FILE
            "video" -> OssScene.IM_VIDEO
            else -> OssScene.IM_VOICE
        }

        fetchBucketCredentials(scene = scene, fileName = filePath) { bean ->
            if (bean == null) {
                // UI work in this callback is launched on Dispatchers.Main instead of assuming
                // which thread runs it.
                lifecycleScope.launch(Dispatchers.Main) {
                    multipleStatusView.showContent()
                    showToast("发送失败")
                }
                return@fetchBucketCredentials
            }
            // In this listener onConnected is handled as a failed send, and onEvent as a finished
            // upload whose event string becomes the message content.
            CloudUploader(bean, arrayListOf(filePath), object : SocketListener {
                override fun onConnected() {
                    lifecycleScope.launch(Dispatchers.Main) {
                        multipleStatusView.showContent()
                        showToast("发送失败")
                    }
                }

                // The remark is the duration supplied by the uploader for video, otherwise extra:
                // image size JSON, voice seconds or file JSON. A null extra is sent as "null".
                override fun onEvent(event: String?, type: Int, duration: String?) {
                    sendMessage(
                        FormBody.Builder()
                            .add("tag_id", tagId.toString())
                            .add("content", event.toString())
                            .add("content_type", mediaType)
                            .add("remark", if (mediaType == "video") duration.toString() else extra.toString())
                            .build()
                    )
                }

                override fun onDisconnected() {
                }
            })
        }
    }

    // ========== BaseAct 方法 ==========
    override fun getLayoutId(): Int {
        return R.layout.activity_tag_send
    }

    /**
     * Reads tagId from the "id" extra before dispatchRequest(1), which builds its URL from it.
     */
    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        tagId = intent.getStringExtra("id")
        dispatchRequest(1)
    }

    /**
     * Wires every control of the screen: the voice toggle, hold-to-talk, the emoji and more
     * panels, the media pickers, the keyboard spacer and the send button.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initData() {
        ivBack.setOnClickListener {
            finish()
        }
        ivVoice.setOnClickListener {
            // Toggles between hold-to-talk and text input. Entering voice mode also closes the
            // emoji panel and the keyboard.
            ivVoice.isSelected = !ivVoice.isSelected
            if (btnVoice.visibility != View.VISIBLE) {
                btnVoice.visibility = View.VISIBLE
                etContent.visibility = View.GONE
                hideEmojiPanel()
                hideKeyboard()
            } else {
                btnVoice.visibility = View.GONE
                etContent.visibility = View.VISIBLE
            }
        }
        // During a voice call every event is consumed and a toast shows once. Otherwise down
        // starts recording, move updates the cancel hint, and up or cancel finishes, discarding
        // when the finger ends outside per isTouchOutside. Returning true keeps the move and up
        // events coming to this button.
        btnVoice.setOnTouchListener { view, event ->
            if (VoiceCallActivity.server != null) {
                if (!voiceCallWarned) {
                    voiceCallWarned = true
                    showToast("正在语音通话")
                }
            } else if (event.action == MotionEvent.ACTION_DOWN) {
                pressing = true
                // startRecording calls the recorder through a safe call, so it must exist before
                // the first press records.
                ensureRecorder()
                startRecording()
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                pressing = true
                updateSlideCancel(isTouchOutside(view, event))
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                pressing = false
                if (recording) {
                    finishRecording(isTouchOutside(view, event))
                }
            }
            true
        }
        // The emoji and more buttons share fg_emoji. isSelected holds the old state here and is
        // flipped at the end. If selected, the panel closes. If the panel is hidden, the keyboard
        // hides now and the emoji grid appears 200 ms later. If the panel shows the more menu, it
        // switches to the emoji grid.
        ivExp.setOnClickListener {
            ivVoice.isSelected = false
            ivPlus.isSelected = false
            if (it.isSelected) {
                if (fg_emoji.visibility != View.GONE) {
                    fg_emoji.visibility = View.GONE
                }
            } else if (fg_emoji.visibility != View.VISIBLE) {
                lifecycleScope.launch {
                    delay(200)
                    fg_emoji.visibility = View.VISIBLE
                    emojiLayout.visibility = View.VISIBLE
                    llMore.visibility = View.GONE
                }
                // false keeps etContent focused, unlike the more button below, which clears focus.
                hideKeyboard(false)
                showTextInput()
            } else {
                emojiLayout.visibility = View.VISIBLE
                llMore.visibility = View.GONE
            }
            it.isSelected = !it.isSelected
        }
        ivPlus.setOnClickListener {
            ivVoice.isSelected = false
            ivExp.isSelected = false
            if (it.isSelected) {
                if (fg_emoji.visibility != View.GONE) {
                    fg_emoji.visibility = View.GONE
                }
            } else if (fg_emoji.visibility != View.VISIBLE) {
                // Same delayed show as the emoji button, but with the more menu instead of the
                // emoji grid.
                lifecycleScope.launch {
                    delay(200)
                    fg_emoji.visibility = View.VISIBLE
                    emojiLayout.visibility = View.GONE
                    llMore.visibility = View.VISIBLE
                }
                hideKeyboard()
                showTextInput()
            } else {
                emojiLayout.visibility = View.GONE
                llMore.visibility = View.VISIBLE
            }
            it.isSelected = !it.isSelected
        }
        // Tapping the field switches to text mode and opens the keyboard. Returning false lets the
        // EditText still place the cursor.
        etContent.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                showTextInput()
                hideEmojiPanel()
                showKeyboard()
            }
            false
        }
        itemMore2.setOnClickListener {
            if (VoiceCallActivity.server != null) {
                showToast("正在语音通话")
            } else {
                // The result comes back under 4083.
                startActivityForResult<RecordMediaActivity>(4083)
            }
        }
        itemMore1.setOnClickListener {
            // Without read permission the system gallery picker is used, otherwise the in-app
            // album limited to one item. Both reply under 4081, and onActivityResult tells them
            // apart by the "data" extra.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                AppConfig.isNotified = true
                CommonUtils.helper.openGalleryPicker(this, 4081)
            } else {
                startActivityForResult<AlbumActivity>(4081, Pair("selectCount", 1))
            }
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any non-empty text, even spaces, shows tvSend; the click handler then rejects blank
            // text after trimming.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.length <= 0) {
                    tvSend.visibility = View.GONE
                } else {
                    tvSend.visibility = View.VISIBLE
                }
            }
        })

        emojiLayout.setOnEmojiListener(object : EmojiLayoutListener {
            // A press starts a repeat-delete thread unless
            // CommonUtils.helper.isInputInvalid(etContent, 0) reports true. A release interrupts
            // the old thread and clears it, and the loop also stops once isDeleting, set just
            // above, reads false.
            override fun onDeleteStateChanged(isDeleting: Boolean) {
                this@TagSendActivity.isDeleting = isDeleting
                deleteThread = if (!CommonUtils.helper.isInputInvalid(etContent, 0) && isDeleting) {
                    Thread(deleteRunnable).also(Thread::start)
                } else {
                    deleteThread?.interrupt()
                    null
                }
            }

            // Stickers need no upload: the id is the content, the title is the remark, and the
            // type is img.
            override fun onStickerSend(infoId: String?, infoTitle: String?) {
                sendMessage(
                    FormBody.Builder()
                        .add("tag_id", tagId.toString())
                        .add("content", infoId.toString())
                        .add("content_type", "img")
                        .add("remark", infoTitle.toString())
                        .build()
                )
            }

            // Builds a span for the emoji text, drawn with the asset named by unicode at 20 dp
            // square, and inserts it at the cursor. Any failure, such as a missing asset, is
            // ignored and nothing is inserted.
            override fun onEmojiClick(emoji: String, unicode: String) {
                try {
                    val spannableString = SpannableString(emoji)
                    val drawable = assets.open(unicode).use { BitmapDrawable(resources, it) }
                    drawable.setBounds(
                        0,
                        0,
                        CommonUtils.helper.dpToPx(
                            this@TagSendActivity,
                            20.0f
                        ).toInt() + 0,
                        CommonUtils.helper.dpToPx(
                            this@TagSendActivity,
                            20.0f
                        ).toInt()
                    )
                    spannableString.setSpan(
                        CenteredImageSpan(drawable),
                        0,
                        emoji.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    val editable = etContent.editableText
                    val start = etContent.selectionStart
                    val end = etContent.selectionEnd

                    // A cursor at 0, a negative one or one past the end appends, so with the
                    // cursor at the start of "ab" the emoji goes after "b". A collapsed cursor
                    // inserts, and a selection is replaced.
                    if (start <= 0 || start > editable.length) {
                        editable.append(spannableString)
                    } else if (start == end) {
                        editable.insert(start, spannableString)
                    } else {
                        editable.replace(start, end, spannableString)
                    }
                } catch (_: Exception) {
                }
            }
        })

        insetsHelper.addListener(object : KeyboardHeightWatcher.KeyboardHeightListener {
            override fun onKeyboardShown(height: Int, isKeyboardShowing: Boolean) {
                // Sizes spaceView to the keyboard height minus the status bar and, on most
                // devices, minus the navigation bar.
                val navBarHeight = CommonUtils.helper.getNavigationBarHeight(this@TagSendActivity)
                val statusBarHeight = CommonUtils.helper.getStatusBarHeight(this@TagSendActivity)
                // On MIUI, a nonzero force_fsg_nav_bar setting drops the navigation bar from the
                // sum.
                val nbh = if (DeviceUtils.isMiui() && Settings.Global.getInt(contentResolver, "force_fsg_nav_bar",
                        0
                    ) != 0) {
                    0
                } else {
                    navBarHeight
                }
                // With keyboard 900, status bar 60 and navigation bar 120 this gives 720. On
                // Flyme, OPPO, EMUI or vivo with the keyboard showing, or on MIUI with that
                // setting, it gives 840.
                val newHeight =
                    height - statusBarHeight - if ((DeviceUtils.isFlyme() || DeviceUtils.isOppo() || DeviceUtils.isEmui() || DeviceUtils.isVivo()) && isKeyboardShowing) 0 else nbh
                if (spaceView.visibility != View.VISIBLE) {
                    spaceView.visibility = View.VISIBLE
                }
                val params = spaceView.layoutParams
                params.height = newHeight
                spaceView.layoutParams = params
            }

            override fun onKeyboardHidden() {
                spaceView.visibility = View.GONE
            }
        })

        itemMore3.setOnClickListener {
            AppConfig.isNotified = true
            val intent = Intent("android.intent.action.GET_CONTENT")
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/*", "text/*"))
            intent.addCategory("android.intent.category.OPENABLE")
            startActivityForResult(intent, 4082)
        }
        // Blank text is rejected before the button is disabled. After that, only sendMessage's
        // callbacks enable it again.
        tvSend.setOnClickListener {
            val text = etContent.text.toString().trim()
            if (text.isEmpty()) {
                showToast("请输入发送的内容")
                return@setOnClickListener
            }

            // 禁用发送按钮，防止重复点击
            tvSend.isEnabled = false

            // 显示加载中
            multipleStatusView.showProgress()

            // 发送消息
            dispatchRequest(0)
        }
    }

    override fun initViews() {
        setStatusBarDarkMode(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies are handled: 4081 from the gallery or album, 4082 from the
        // document picker, 4083 from the recording screen.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A system picker reply carries a uri and no "data" list, so the uri is copied to
                // an external file and sent. An album reply carries the list, and only its first
                // item is sent. Any exception shows a failure toast.
                4081 -> data?.let { intent ->
                    runCatching {
                        val photos = intent.getSerializableExtra("data") as ArrayList<PhotoData>?
                        val uri = intent.data
                        if (uri != null && photos == null) {
                            val mimeType = contentResolver.getType(uri)
                            val savedPath = FileUtils.saveUriToExternalFile(this, uri)
                            val isVideo = mimeType?.contains("video", ignoreCase = true) == true
                            if (isVideo) {
                                // Only videos are checked against AppConfig.maxFileSize here;
                                // images are sent whatever their size.
                                if (File(savedPath).length() > AppConfig.maxFileSize) {
                                    showToast("文件过大")
                                } else {
                                    sendMedia(savedPath, "", "video")
                                }
                            } else {
                                sendMedia(savedPath, CommonUtils.helper.getImageSizeJson(savedPath), "img")
                            }
                        } else if (!photos.isNullOrEmpty()) {
                            val photo = photos[0]
                            if (photo.type.contains("video", ignoreCase = true)) {
                                sendMedia(photo.path, "", "video")
                            } else {
                                // The size JSON is read from the compressed file when there is
                                // one, but the original path is the one uploaded.
                                val pathForSize = photo.compressPath ?: photo.path
                                sendMedia(photo.path, CommonUtils.helper.getImageSizeJson(pathForSize), "img")
                            }
                        }
                    }.onFailure { showToast("发送失败") }
                }

                4082 -> data?.let { intent ->
                    val uri = intent.data
                    // Files of maxFileSize or more are skipped without a message. The MIME type
                    // picks the kind: "image/png" is img, "video/mp4" is video, "audio/..." is
                    // voice, anything else is file.
                    FileUtils.buildFileBean(this, uri)?.let { bean ->
                        if (bean.size < AppConfig.maxFileSize) {
                            val type = bean.type
                            val mediaType = when {
                                type.contains("image") -> "img"
                                type.contains("video") -> "video"
                                type.contains("audio") -> "voice"
                                else -> "file"
                            }
                            sendMedia(bean.path, bean.json, mediaType)
                        }
                    }
                    // A "path" extra, when present, is sent as a file as well, separately from the
                    // uri branch above.
                    intent.getStringExtra("path")?.let { path ->
                        val json = intent.getStringExtra("json").toString()
                        sendMedia(path, json, "file")
                    }
                }

                4083 -> data?.let { intent ->
                    intent.getStringExtra("path")?.let { path ->
                        if (intent.getIntExtra("type", 1) == 1) {
                            sendMedia(path, CommonUtils.helper.getImageSizeJson(path), "img")
                        } else {
                            sendMedia(path, "", "video")
                        }
                    }
                }
            }
        }
    }
}
