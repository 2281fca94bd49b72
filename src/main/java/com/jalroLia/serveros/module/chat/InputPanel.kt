/*
 * Drives the input area of a chat screen: text entry, emoji and "more" panels, hold-to-talk voice
 * recording, quoting a message and the message list's jump hints. The constructor wires every view
 * listener once, finds views under rootView each time they are needed, and hands finished input to
 * the ChatActionListener: text, voice files, picked media and stickers. Shared flags such as
 * keyboardShown, emojiShown and recording link the touch handlers, the keyboard-height callbacks
 * and the recording timer, so a change in one handler can change what a later handler does.
 * Activities started here report back through the host activity's result codes, which InputPanel
 * does not handle itself.
 */
package com.jalroLia.serveros.module.chat

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.extension.isMarshmallowOrLater
import com.jalroLia.serveros.module.other.RecordMediaActivity
import com.jalroLia.serveros.module.user.CollectionActivity
import com.jalroLia.serveros.widget.CustomEditText
import com.jalroLia.serveros.widget.DrawCenterTextView
import com.jalroLia.serveros.widget.EmojiLayout
import com.jalroLia.serveros.widget.ItemChatMoreView
import org.lorletix.cytrituu.R
import com.jalroLia.serveros.listener.EmojiLayoutListener
import app.base.frag.AppConfig
import app.base.callback.UrlChecker
import app.util.CommonUtils
import app.util.DeviceUtils
import app.util.PrefsUtil
import app.util.callback.ChatActionListener
import com.jalroLia.serveros.helper.keyboard.KeyboardHeightWatcher
import com.jalroLia.serveros.util.audio.AudioRecorder
import com.jalroLia.serveros.util.span.CenteredImageSpan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject
import java.io.File

/**
 * Owns the chat input UI for one activity. It must be constructed before the activity reaches
 * STARTED, because its constructor registers an activity-result launcher. It holds no views of its
 * own and looks each one up from rootView when needed.
 */
@SuppressLint("ClickableViewAccessibility")
class InputPanel(
    private val rootView: View,
    val activity: AppCompatActivity,
    private val listener: ChatActionListener,
    val groupId: String? = null
) {
    /**
     * Worker that repeats the emoji panel's delete key. It is replaced or interrupted whenever the
     * delete state changes.
     */
    private var backspaceThread: Thread? = null
    /**
     * Set by showInput and cleared by hideKeyboard, not by the keyboard-height callbacks. It
     * records whether this panel last asked for the keyboard, and the panel buttons use it to
     * decide whether to wait before showing.
     */
    private var keyboardShown: Boolean = false
    /**
     * Cleared when the message list is touched. The shown code only exposes it through isEnabled
     * and setEnabled.
     */
    private var enabled: Boolean = true
    private var pressing: Boolean = false
    /**
     * Non-null only between startRecording and the next stop or release. It ends the recording
     * when the 60-second limit is reached.
     */
    private var recordTimer: RecordTimer? = null
    /**
     * True while the finger has slid out of the talk button during a recording, meaning release
     * will discard the recording.
     */
    private var cancelPending: Boolean = false
    /**
     * Reports soft-keyboard height changes for the window's decor view. Its callbacks size the
     * vKeyboardSpace placeholder.
     */
    private val keyboardWatcher = KeyboardHeightWatcher(activity.window.decorView, false)
    /**
     * True while the emoji delete key is held. It is volatile because the backspace thread polls
     * it while the main thread writes it.
     */
    @Volatile
    private var emojiShown: Boolean = false
    /**
     * Last known line count of the input field, used to spot when the text wraps to a new line.
     */
    private var lineCount: Int = 1
    /**
     * True from startRecording until stopRecording. It stops a second stop call, from a touch
     * release after the timer has already finished, from running.
     */
    private var recording: Boolean = false
    /**
     * Peer user id used as the target when opening the collection screen outside a group.
     */
    private var targetUid: String? = null
    /**
     * Makes the "voice call in progress" toast from the talk button show only once per InputPanel.
     * Nothing in this class resets it.
     */
    @Volatile
    private var voiceCallToastShown: Boolean = false
    /**
     * Created lazily on the first press of the talk button and reused after that.
     */
    private var recorder: AudioRecorder? = null
    private var backspaceTask: Runnable? = null
    /**
     * Message currently being quoted, or null. buildQuoteJson serialises it.
     */
    private var quotedMsg: MsgBean? = null

    init {
        // The preference is stored per user. With enter-to-send, TYPE_CLASS_TEXT (with no
        // multi-line flag) makes the keyboard show a Send action instead of a newline.
        if (PrefsUtil.getBoolean(activity, "enterSendMsg" + App.uid, false)) {
            // The field is looked up again for each property; both lookups return the same view.
            rootView.findViewById<CustomEditText>(R.id.etContent).imeOptions = EditorInfo.IME_ACTION_SEND
            rootView.findViewById<CustomEditText>(R.id.etContent).inputType = InputType.TYPE_CLASS_TEXT
        }

        // Any touch-down on the message list collapses the keyboard and panels.
        rootView.findViewById<RecyclerView>(R.id.rvMessage).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, ev: MotionEvent): Boolean {
                // Only the first event of a gesture is acted on; move and up events pass through
                // untouched.
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    if (keyboardShown) hideKeyboard()
                    hideEmojiPanel()
                    setEnabled(false)
                }
                // Returning false never steals the gesture, so the list still scrolls and its
                // items still get clicks.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, ev: MotionEvent) {
            }
        })

        rootView.findViewById<ItemChatMoreView>(R.id.itemCollection).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openCollection()
            }
        })

        // Toggles between hold-to-talk mode and typing mode.
        rootView.findViewById<ImageView>(R.id.ivVoice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The new selected state is the opposite of the clicked view's state; the clicked
                // view is ivVoice itself.
                rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = !view!!.isSelected
                // Switching to voice mode: the talk button replaces the text field, and the
                // panels, keyboard, quote bar and send button are hidden.
                if (rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility != View.VISIBLE) {
                    rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility = View.VISIBLE
                    rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.GONE
                    hideEmojiPanel()
                    hideKeyboard()
                    updateQuoteVisibility(true)
                } else {
                    // Returning to text mode shows the quote bar and send button again only if
                    // they have content.
                    updateQuoteVisibility(false)
                    rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility = View.GONE
                    rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE
                }
            }
        })

        // Drives voice recording from raw touch events on the talk button.
        rootView.findViewById<TextView>(R.id.tvPressToTalk).setOnTouchListener { view, event ->
            if (VoiceCallActivity.instance != null) {
                if (!voiceCallToastShown) {
                    voiceCallToastShown = true
                    showToast("正在语音通话")
                }
                return@setOnTouchListener true
            }

            // The listener is told about every touch event that reaches this point, not only the
            // first one.
            listener.onVoiceButtonTouch()
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Touch-down creates the recorder if needed and starts recording. startRecording
                // may refuse if audio permission is missing.
                pressing = true
                createRecorder()
                startRecording()
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                pressing = true
                // Moving the finger outside the button, as isOutsideTouch defines it, arms
                // cancellation; moving back disarms it.
                setCancelPending(isOutsideTouch(view, event))
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                pressing = false
                // If the 60-second timer has already stopped the recording, recording is false and
                // the release is ignored.
                if (recording) stopRecording(isOutsideTouch(view, event))
            }
            // Consuming every event keeps the move and up events flowing to this listener after
            // touch-down.
            return@setOnTouchListener true
        }

        // The "more" button opens, closes or switches the bottom panel to the more-actions grid.
        rootView.findViewById<ImageView>(R.id.ivMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The other two toggles and the new-message hint are reset, so only one panel
                // button is ever selected.
                rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
                rootView.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
                rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).visibility = View.GONE
                updateQuoteVisibility(false)
                // A selected button means its panel is open, so a second click closes the panel.
                if (view!!.isSelected) {
                    if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.GONE) {
                        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
                    }
                } else if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.VISIBLE) {
                    // When the keyboard was up, the panel appears 200 ms later so it does not show
                    // while the keyboard is still on screen. The inner scroll then runs at once,
                    // inside that delayed action.
                    runDelayed(keyboardShown, {
                        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.VISIBLE
                        rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                        rootView.findViewById<LinearLayout>(R.id.llMorePanel).visibility = View.VISIBLE
                        runDelayed(false) { rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0) }
                    })
                    // hideKeyboard runs right after scheduling and clears keyboardShown, but the
                    // delay was already chosen from its earlier value.
                    hideKeyboard()
                    showEditText()
                } else {
                    // The panel is already open with the emoji grid, so only its content is
                    // switched.
                    rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.llMorePanel).visibility = View.VISIBLE
                }
                // The flip comes last, so the checks above saw the state from before the click.
                view.isSelected = !view.isSelected
            }
        })

        // Same open, close and switch logic as the more button, but for the emoji grid.
        rootView.findViewById<ImageView>(R.id.ivEmoji).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                updateQuoteVisibility(false)
                rootView.findViewById<ImageView>(R.id.ivMore).isSelected = false
                rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
                rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).visibility = View.GONE
                if (view!!.isSelected) {
                    if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.GONE) {
                        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
                    }
                } else if (rootView.findViewById<FrameLayout>(R.id.flPanel).visibility != View.VISIBLE) {
                    runDelayed(keyboardShown, {
                        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.VISIBLE
                        rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                        rootView.findViewById<LinearLayout>(R.id.llMorePanel).visibility = View.GONE
                        runDelayed(false) { rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0) }
                    })
                    // Focus is kept (clearFocus is false) so the cursor stays in the field for
                    // inserting emoji.
                    hideKeyboard(false)
                    showEditText()
                } else {
                    // Switching from the more grid to emoji also jumps to the newest message.
                    rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0)
                    rootView.findViewById<EmojiLayout>(R.id.emojiLayout).visibility = View.VISIBLE
                    rootView.findViewById<LinearLayout>(R.id.llMorePanel).visibility = View.GONE
                }
                view.isSelected = !view.isSelected
            }
        })

        // Tapping the field brings back the text input and keyboard and closes the panels.
        rootView.findViewById<CustomEditText>(R.id.etContent).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) showTextInput()
            // Returning false lets the EditText still handle the touch, for example to place the
            // cursor.
            return@setOnTouchListener false
        }

        // Registered in the constructor because activity-result launchers cannot be registered
        // once the activity is started.
        val pickMediaLauncher = activity.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uriList ->
            uriList?.takeIf { it.isNotEmpty() }?.let { selected ->
                listener.sendMedia(if (selected.size > 9) selected.subList(0, 9) else selected)
            }
        }

        rootView.findViewById<ItemChatMoreView>(R.id.itemCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (VoiceCallActivity.instance != null) {
                    showToast("正在语音通话")
                } else {
                    openCamera()
                }
            }
        })

        rootView.findViewById<ItemChatMoreView>(R.id.itemAlbum).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Without read-storage permission the system document picker is used, which needs
                // no permission. With it, the in-app album screen opens with request code 0.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    AppConfig.isNotified = true
                    pickMediaLauncher.launch(arrayOf("image/*", "video/*"))
                } else {
                    activity.startActivityForResult<AlbumActivity>(0)
                }
            }
        })

        rootView.findViewById<CustomEditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // lineCount is read after the text changed, so a wrap or a removed line shows
                // here.
                if (rootView.findViewById<CustomEditText>(R.id.etContent).lineCount != lineCount) {
                    lineCount = rootView.findViewById<CustomEditText>(R.id.etContent).lineCount
                    // The list is scrolled to the newest message only while the field grows within
                    // 2 to 5 lines. For example, going from 1 to 2 lines scrolls; reaching 6 lines
                    // does not.
                    if (lineCount != 1 && lineCount < 6) {
                        rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0)
                    }
                }

                // In a group chat, typing a lone "@" opens the member picker with request code 7
                // and the group id.
                if (groupId != null) {
                    try {
                        // This is exactly the inserted text, so pasting "a@" or deleting a
                        // character does not match. Out-of-range errors are ignored.
                        val text = s.toString().substring(start, start + count)
                        if ("@" == text) {
                            activity.startActivityForResult<GroupAtActivity>(7, "gid" to groupId)
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The send button shows only when the field has at least one character; whitespace
                // counts.
                rootView.findViewById<TextView>(R.id.tvSend).visibility = if (s!!.length > 0) View.VISIBLE else View.GONE
            }
        })

        rootView.findViewById<EmojiLayout>(R.id.emojiLayout).setOnEmojiListener(object : EmojiLayoutListener {
            // open is true while the emoji delete key is held down.
            override fun onDeleteStateChanged(open: Boolean) {
                emojiShown = open
                // When the delete key is released, or isInputInvalid reports the field, the
                // running thread is interrupted and dropped. Otherwise a new thread starts running
                // backspaceTask.
                val newThread = if (CommonUtils.isInputInvalid(rootView.findViewById<CustomEditText>(R.id.etContent), 0) || !open) {
                    // The loop in backspaceTask sleeps with SystemClock.sleep, which does not
                    // throw on interrupt. The thread really ends once emojiShown is false.
                    backspaceThread?.interrupt()
                    null
                } else {
                    Thread(backspaceTask).apply { start() }
                }
                backspaceThread = newThread
            }

            // Inserts an emoji as its text code with a 20 dp square image drawn over it, so the
            // text still carries the code.
            override fun onEmojiClick(emojiText: String, assetPath: String) {
                try {
                    val span = SpannableString(emojiText)
                    val drawable = activity.assets.open(assetPath).use { BitmapDrawable(activity.resources, it) }
                    val offset = CommonUtils.dpToPx(activity, 20f).toInt()
                    drawable.setBounds(0, 0, offset + 0, CommonUtils.dpToPx(activity, 20f).toInt())
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed right next to the
                    // emoji does not join the image span.
                    span.setSpan(CenteredImageSpan(drawable), 0, emojiText.length, 33)
                    val editable = rootView.findViewById<CustomEditText>(R.id.etContent).editableText
                    val start = rootView.findViewById<CustomEditText>(R.id.etContent).selectionStart
                    val end = rootView.findViewById<CustomEditText>(R.id.etContent).selectionEnd
                    // A cursor at 0 or past the end appends the emoji to the end of the text. A
                    // plain cursor inserts it there, and a selection is replaced by it. Any error,
                    // such as a missing asset, is ignored.
                    if (start <= 0 || start > editable.length) {
                        editable.append(span)
                    } else if (start == end) {
                        editable.insert(start, span)
                    } else {
                        editable.replace(start, end, span)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onStickerSend(displayText: String?, payload: String?) {
                listener.onStickerSend(displayText, payload)
            }
        })

        keyboardWatcher.addListener(object : KeyboardHeightWatcher.KeyboardHeightListener {
            // Sizes the placeholder view so the layout makes room for the keyboard. The reported
            // height has the navigation bar and the status bar taken off.
            override fun onKeyboardShown(height: Int, isLandscape: Boolean) {
                val baseInset = CommonUtils.getNavigationBarHeight(activity)
                val statusBar = CommonUtils.getStatusBarHeight(activity)
                // No navigation bar to subtract when MIUI full-screen gestures are on
                val inset = if (DeviceUtils.isMiui() && Settings.Global.getInt(activity.contentResolver, "force_fsg_nav_bar", 0) != 0) 0 else baseInset
                // On the device ROMs tested here, landscape does not subtract the navigation bar.
                // Example: height 900, navigation bar 120 and status bar 60 give a 720 px
                // placeholder; in that landscape case the result is 840.
                val adjusted = height - (if ((DeviceUtils.isEmui() || DeviceUtils.isVivo() || DeviceUtils.isOppo() || DeviceUtils.isFlyme()) && isLandscape) 0 else inset) - statusBar
                if (rootView.findViewById<View>(R.id.vKeyboardSpace).visibility != View.VISIBLE) {
                    rootView.findViewById<View>(R.id.vKeyboardSpace).visibility = View.VISIBLE
                }
                val params = rootView.findViewById<View>(R.id.vKeyboardSpace).layoutParams
                params.height = adjusted
                rootView.findViewById<View>(R.id.vKeyboardSpace).layoutParams = params
                rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).visibility = View.GONE
                // Position 0 is the newest message, as the new-message hint logic below also
                // assumes.
                rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0)
            }

            override fun onKeyboardHidden() {
                rootView.findViewById<View>(R.id.vKeyboardSpace).visibility = View.GONE
            }
        })

        rootView.findViewById<ItemChatMoreView>(R.id.itemFile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppConfig.isNotified = true
                val intent = Intent("android.intent.action.GET_CONTENT").apply {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/*", "text/*"))
                    addCategory("android.intent.category.OPENABLE")
                }
                activity.startActivityForResult(intent, 5)
            }
        })

        rootView.findViewById<CustomEditText>(R.id.etContent).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's Send action with non-blank text sends. Whitespace-only text
                // returns false and the action is left to the default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(rootView.findViewById<CustomEditText>(R.id.etContent).text.toString().trim())) {
                    listener.sendTextMessage()
                    true
                } else {
                    false
                }
            }
        })

        // The new-message hint jumps to the newest message and hides itself.
        rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0)
            }
        })

        // Jumps toward the oldest unread message. scrollTopCount is read from the hint view.
        rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    val adapterCount = rootView.findViewById<RecyclerView>(R.id.rvMessage).adapter?.itemCount ?: 0
                    if (adapterCount > 0) {
                        // With fewer than 50 unread messages, the jump goes to adapterCount - (50
                        // - scrollTopCount) - 1. For example, 200 items and 10 unread give
                        // position 159. Otherwise it goes to the last position.
                        if (rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).scrollTopCount < 50) {
                            if (adapterCount > rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).scrollTopCount) {
                                rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(adapterCount - (50 - rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).scrollTopCount) - 1)
                            } else {
                                rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(adapterCount - 1)
                            }
                        } else {
                            rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(adapterCount - 1)
                        }
                    }
                } catch (e: Exception) {
                }
                // The hint is hidden even if the scroll throws or the list is empty.
                rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).visibility = View.GONE
            }
        })

        // Hides the two hints once the user has scrolled to what they point at.
        rootView.findViewById<RecyclerView>(R.id.rvMessage).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                try {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.rvMessage).layoutManager as LinearLayoutManager
                    // Near the newest end (first visible position 0 or 1), the new-message hint is
                    // no longer needed.
                    if (layoutManager.findFirstVisibleItemPosition() <= 1) rootView.findViewById<DrawCenterTextView>(R.id.tvNewMessage).visibility = View.GONE
                } catch (e: Exception) {
                }
                try {
                    val layoutManager = rootView.findViewById<RecyclerView>(R.id.rvMessage).layoutManager as LinearLayoutManager
                    // Hides the unread hint once the last fully visible position plus 2 exceeds
                    // the unread count. For example, with 30 unread this happens at position 29
                    // (31 > 30), not at 28.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() + 2 > rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).scrollTopCount) {
                        rootView.findViewById<DrawCenterTextView>(R.id.tvUnreadMessage).visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Closing the quote bar clears both its text and the stored quoted message.
        rootView.findViewById<ImageView>(R.id.ivReferenceClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                rootView.findViewById<TextView>(R.id.tvReference).text = ""
                rootView.findViewById<LinearLayout>(R.id.llReference).visibility = View.GONE
                clearQuote()
            }
        })

        // Keeps deleting one character every 200 ms while the emoji delete key is held
        backspaceTask = Runnable {
            // This runs on its own thread. It posts each check and delete back to the view, so the
            // text is only read and changed on the main thread. KeyEvent(0, 0) is a key-down event;
            // the key code comes from the first argument.
            try {
                // Checked after each 200 ms sleep, so the loop ends at most one interval after the
                // key is released or the text empties.
                while (emojiShown) {
                    SystemClock.sleep(200L)
                    rootView.findViewById<CustomEditText>(R.id.etContent).post {
                        val etContent = rootView.findViewById<CustomEditText>(R.id.etContent)
                        // Stops the loop when nothing is left to delete. Deletes already posted
                        // still run, but they find the text empty.
                        if (etContent.text.toString().isEmpty()) emojiShown = false
                        else etContent.onKeyDown(KeyEvent.KEYCODE_DEL, KeyEvent(0, 0))
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reflects the last setEnabled call or a touch on the message list.
     */
    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(n: Boolean) {
        enabled = n
    }

    fun setTargetUid(uid: String) {
        targetUid = uid
    }

    /**
     * Ignored outside a recording, and the hint is rewritten only when the pending state actually
     * changes.
     */
    private fun setCancelPending(pending: Boolean) {
        if (!recording) return
        if (cancelPending == pending) return
        cancelPending = pending
        updateCancelHint(pending)
    }

    /**
     * Before Android 6 the camera permission is granted at install, so the recorder opens at once.
     * Otherwise, if permission is missing, only a request with code 2 is made and the camera does
     * not open in this call.
     */
    private fun openCamera() {
        if (!isMarshmallowOrLater()) {
            openRecordMedia()
        } else if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf("android.permission.CAMERA"), 2)
        } else {
            openRecordMedia()
        }
    }

    /**
     * voiceMode true hides the quote bar and send button. False shows each only if it has text:
     * the quote preview for the bar, the input for the button.
     */
    private fun updateQuoteVisibility(voiceMode: Boolean) {
        val quoteLayout = rootView.findViewById<LinearLayout>(R.id.llReference)
        if (!voiceMode) {
            val quoteText = rootView.findViewById<TextView>(R.id.tvReference).text
            quoteLayout.visibility = if (quoteText.length > 0) View.VISIBLE else View.GONE
        } else {
            quoteLayout.visibility = View.GONE
        }

        val sendButton = rootView.findViewById<TextView>(R.id.tvSend)
        if (!voiceMode) {
            val inputText = rootView.findViewById<CustomEditText>(R.id.etContent).text
            sendButton.visibility = if (inputText == null || inputText.length == 0) View.GONE else View.VISIBLE
        } else {
            sendButton.visibility = View.GONE
        }
    }

    /**
     * When delayed is true, action runs on the main thread after 200 ms; otherwise it runs at once.
     * Using lifecycleScope drops the call if the activity is destroyed first.
     */
    private fun runDelayed(delayed: Boolean, action: () -> Unit) {
        if (delayed) {
            // The delay runs on the Default dispatcher and the action is relaunched on Main as a
            // child coroutine, so the action always touches views on the UI thread.
            activity.lifecycleScope.launch(Dispatchers.Default) {
                delay(200L)
                launch(Dispatchers.Main) { action() }
            }
        } else {
            // Without a delay the action runs on the caller's thread before this method returns.
            action()
        }
    }

    /**
     * Serialises the quoted message as a JSON string to go with an outgoing message. Returns an
     * empty string when nothing is quoted.
     */
    fun buildQuoteJson(): String {
        val msg = quotedMsg
        if (msg == null) return ""
        val json = JSONObject().apply {
            put("type", msg.content_type)
            // Text quotes use content. Other types use localAudioPath if it is a network URL, and
            // content otherwise.
            if ("txt" == msg.content_type) put("content", msg.content)
            else if (!TextUtils.isEmpty(msg.localAudioPath) && UrlChecker.Companion.isNetworkUrl(msg.localAudioPath)) put("content", msg.localAudioPath)
            else put("content", msg.content)

            // The sender name uses the same rules as the preview in setQuote. Friend messages use
            // from_name, or nickname if that is null. Otherwise a non-empty remark name comes
            // first, then nickname (when it differs from from_name only if orientation is 1), then
            // from_name.
            put("from", if ("friend" == msg.type) msg.from_name ?: msg.nickname
            else if (msg.nickname != msg.from_name) {
                if (!TextUtils.isEmpty(msg.from_name_remark)) msg.from_name_remark
                else if (msg.orientation == 1 && !TextUtils.isEmpty(msg.nickname)) msg.nickname
                else msg.from_name
            } else {
                if (!TextUtils.isEmpty(msg.from_name_remark)) msg.from_name_remark
                else if (!TextUtils.isEmpty(msg.nickname)) msg.nickname
                else msg.from_name
            })
            put("mid", msg.mid)

            if ("voice" == msg.content_type) {
                // For voice messages remark holds the length; for video it holds the cover, which
                // is copied as is.
                put("length", msg.remark)
            } else if ("file" == msg.content_type) {
                val remark = msg.remark
                // For files, remark must be empty or JSON object text; other text makes the
                // constructor throw out of this method. An empty remark parses as "{}".
                val payload = JSONObject(if (remark.length != 0) remark else "{}")
                // Each missing key is written as the string "undefined" instead of failing.
                put("fileName", try { payload.get("fileName") } catch (e: Exception) { "undefined" })
                put("fileSize", try { payload.get("fileSize") } catch (e: Exception) { "undefined" })
                put("fileType", try { payload.get("fileType") } catch (e: Exception) { "undefined" })
            } else if ("video" == msg.content_type) {
                put("video_cover", msg.remark)
            }
        }
        return json.toString()
    }

    /**
     * Leaves voice mode visually: hides the talk button, deselects the voice toggle and shows the
     * field.
     */
    private fun showEditText() {
        rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivVoice).isSelected = false
        if (rootView.findViewById<CustomEditText>(R.id.etContent).visibility != View.VISIBLE) {
            rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE
        }
    }

    /**
     * flPanel holds both the emoji grid and the more grid, so this closes whichever is open and
     * deselects both buttons.
     */
    private fun hideEmojiPanel() {
        rootView.findViewById<FrameLayout>(R.id.flPanel).visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.ivMore).isSelected = false
        rootView.findViewById<ImageView>(R.id.ivEmoji).isSelected = false
    }

    /**
     * keyboardShown is cleared before the hide request, whatever the keyboard really does. Pass
     * false to keep focus in the field.
     */
    fun hideKeyboard(clearFocus: Boolean = true) {
        keyboardShown = false
        val inputManager = activity.getSystemService("input_method") as InputMethodManager
        inputManager.hideSoftInputFromWindow(rootView.findViewById<CustomEditText>(R.id.etContent).windowToken, 0)
        if (clearFocus) rootView.findViewById<CustomEditText>(R.id.etContent).clearFocus()
    }

    private fun createRecorder() {
        // The recorder is created once and then reused by later recordings.
        if (recorder == null) recorder = AudioRecorder()
    }

    /**
     * Counts the touch as outside when it is left or right of the view, or more than 40 px above
     * its top. Example: top at y 1000, rawY 950 is outside (950 < 960); rawY 970 is inside. Moving
     * below the view never counts.
     */
    private fun isOutsideTouch(view: View, event: MotionEvent?): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return event!!.rawX < location[0] || event.rawX > (location[0] + view.width) || event.rawY < (location[1] - 40)
    }

    /**
     * Releases the recorder and cancels the timer, but keeps the recorder reference and the UI as
     * they are.
     */
    fun releaseRecorder() {
        recorder?.release()
        recordTimer?.cancel()
        recordTimer = null
    }

    /**
     * When cancel is true, the recording is cancelled and discarded. Otherwise it is stopped and sent.
     * The keep-screen-on flag is cleared in both cases.
     */
    private fun stopRecording(cancel: Boolean) {
        // The hint is reset to its default slide-up text for the next recording.
        rootView.findViewById<TextView>(R.id.tvRecordHint).text = "手指上滑，取消发送"
        recordTimer?.cancel()
        recordTimer = null
        // Cleared first so a later touch-up or timer finish does not stop the same recording
        // again.
        recording = false
        activity.window.setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            if (cancel) {
                recorder?.cancel()
            } else {
                val recordTime = recorder?.stop() ?: 0
                // A return of 401 from stop is handled as a failed recording. That path resets the
                // UI itself because it returns early.
                if (recordTime == 401) {
                    resetRecordingUi()
                    showToast("录制失败")
                    return
                }
                // Under one second shows a toast and deletes the file. Longer recordings are sent
                // with the length capped at 60; for example, 63 is sent as 60.
                if (recordTime < 1) {
                    showToast("语音时间太短啦")
                    val path = recorder?.getFilePath()
                    if (path != null) File(path).delete()
                } else {
                    val finalTime = if (recordTime > 60) 60 else recordTime
                    listener.sendVoice(recorder?.getFilePath(), finalTime)
                }
            }
        } catch (e: Exception) {
        }
        // Reached after a send, a cancel or a swallowed exception, so the recording overlay always
        // closes.
        resetRecordingUi()
    }

    private fun startRecording() {
        // Without audio permission the UI is reset and a toast is shown; recording stays false, so
        // the later touch-up does nothing.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            resetRecordingUi()
            showToast("请打开录音权限")
            return
        }

        // Keeps the screen on for the length of the recording; stopRecording clears the flag
        // again.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cancelPending = false
        // 60 s limit with 1 s ticks. When it finishes, the recording is sent as if the finger were
        // lifted.
        recordTimer = RecordTimer(60000L, 1000L)
        recorder?.start(activity)
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        // Set before the timer starts, so a finish always finds the recording active.
        recording = true
        recordTimer?.start()
        showRecordingUi()
    }

    private fun openRecordMedia() {
        // Opens the in-app capture screen with request code 1.
        activity.startActivityForResult<RecordMediaActivity>(1)
    }

    private fun showRecordingUi() {
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.VISIBLE
        // Restarts the elapsed-time display from zero for this recording.
        rootView.findViewById<Chronometer>(R.id.chronometerRecord).base = SystemClock.elapsedRealtime()
        rootView.findViewById<Chronometer>(R.id.chronometerRecord).start()
        rootView.findViewById<TextView>(R.id.tvPressToTalk).text = "松开 发送"
        rootView.findViewById<TextView>(R.id.tvPressToTalk).setBackgroundResource(R.drawable.bg_press_to_talk)
    }

    @SuppressLint("SetTextI18n")
    fun setQuote(msg: MsgBean?) {
        if (msg == null) return
        if (msg.msgStatus != 0) {
            showToast("不支持未发送的消息")
            return
        }
        quotedMsg = msg
        rootView.findViewById<LinearLayout>(R.id.llReference).visibility = View.VISIBLE
        // A quote switches the input back to the text field if voice mode was showing.
        if (rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility == View.VISIBLE) rootView.findViewById<TextView>(R.id.tvPressToTalk).visibility = View.GONE
        if (rootView.findViewById<CustomEditText>(R.id.etContent).visibility != View.VISIBLE) rootView.findViewById<CustomEditText>(R.id.etContent).visibility = View.VISIBLE

        // Preview is "name:summary". Media types show a bracketed label; voice adds remark
        // followed by two apostrophes; other types show content.
        rootView.findViewById<TextView>(R.id.tvReference).text = StringBuilder().apply {
            append(
                if ("friend" == msg.type) msg.from_name ?: msg.nickname
                else if (msg.nickname != msg.from_name) {
                    if (!TextUtils.isEmpty(msg.from_name_remark)) msg.from_name_remark
                    else if (msg.orientation == 1 && !TextUtils.isEmpty(msg.nickname)) msg.nickname
                    else msg.from_name
                } else {
                    if (!TextUtils.isEmpty(msg.from_name_remark)) msg.from_name_remark
                    else if (!TextUtils.isEmpty(msg.nickname)) msg.nickname
                    else msg.from_name
                }
            )
            append(":")
            append(
                when (msg.content_type) {
                    "img" -> "[图片]"
                    "video" -> "[视频]"
                    "voice" -> "[语音]${msg.remark}''"
                    "file" -> "[${activity.getString(R.string.file)}]"
                    else -> msg.content
                }
            )
        }.toString()
    }

    /**
     * Clears the quote; buildQuoteJson then returns an empty string.
     */
    fun clearQuote() {
        quotedMsg = null
        rootView.findViewById<TextView>(R.id.tvReference).text = ""
        rootView.findViewById<LinearLayout>(R.id.llReference).visibility = View.GONE
    }

    private fun showInput() {
        // Set before the request, whatever the keyboard actually does.
        keyboardShown = true
        rootView.findViewById<CustomEditText>(R.id.etContent).requestFocus()
        val inputManager = activity.getSystemService("input_method") as InputMethodManager
        inputManager.showSoftInput(rootView.findViewById<CustomEditText>(R.id.etContent), 0)
        // The scroll waits 200 ms so it runs after the list has been resized for the keyboard.
        runDelayed(true) { rootView.findViewById<RecyclerView>(R.id.rvMessage).scrollToPosition(0) }
    }

    @SuppressLint("InflateParams")
    private fun showToast(s1: String) {
        try {
            if (TextUtils.isEmpty(s1)) return
            val toast = Toast(activity.applicationContext)
            val inflater = LayoutInflater.from(activity.applicationContext)
            val layoutId = R.layout.layout_toast
            val view = inflater.inflate(layoutId, null)
            view.findViewById<TextView>(R.id.tvToastMessage).text = s1
            toast.view = view
            toast.show()
        } catch (e: Exception) {
        }
    }

    private fun openCollection() {
        // Opens the collection screen in send mode with request code 3. The target is the group id
        // in a group chat, and targetUid otherwise, which may still be null.
        activity.let { ctx ->
            ctx.startActivityForResult<CollectionActivity>(
                3,
                "isSend" to true,
                "type" to (if (groupId == null) "friend" else "group"),
                "id" to (if (groupId == null) targetUid else groupId)
            )
        }
    }

    /**
     * Hides the recording overlay, zeroes the chronometer and restores the talk button's idle
     * text.
     */
    private fun resetRecordingUi() {
        rootView.findViewById<FrameLayout>(R.id.flRecording).visibility = View.GONE
        rootView.findViewById<Chronometer>(R.id.chronometerRecord).stop()
        rootView.findViewById<Chronometer>(R.id.chronometerRecord).base = SystemClock.elapsedRealtime()
        rootView.findViewById<TextView>(R.id.tvPressToTalk).text = "按住 说话"
        rootView.findViewById<TextView>(R.id.tvPressToTalk).setBackgroundResource(R.drawable.bg_press_to_talk)
    }

    /**
     * Order matters: the field is shown before showInput asks for focus and the keyboard.
     */
    private fun showTextInput() {
        showEditText()
        hideEmojiPanel()
        showInput()
    }

    /**
     * true shows the release-to-cancel hint; false restores the slide-up hint.
     */
    private fun updateCancelHint(pending: Boolean) {
        if (pending) {
            rootView.findViewById<TextView>(R.id.tvRecordHint).text = "松开手指， 取消发送"
        } else {
            rootView.findViewById<TextView>(R.id.tvRecordHint).text = "手指上滑，取消发送"
        }
    }

    /**
     * Only onFinish matters. It stops and sends the recording at the limit, while the finger may
     * still be down.
     */
    inner class RecordTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            stopRecording(false)
        }

        override fun onTick(millisUntilFinished: Long) = Unit
    }
}
