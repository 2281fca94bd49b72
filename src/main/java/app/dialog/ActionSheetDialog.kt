/*
 * Bottom-sheet action menu that shows either a contact menu (mode 0) or a message menu (any other
 * mode), revealing or hiding rows according to stored flags. Callers chain setFlags and setMessage
 * to store the options, and initViews reads them when the views are built, so both must be set
 * before that. Visibility is decided in a fixed sequence of steps, and later steps can hide rows
 * that earlier ones showed. Every row except the close button passes the tapped view to the shared
 * clickListener and then dismisses, so the listener tells actions apart by that view.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class ActionSheetDialog(context: Context) : BaseDialog(context, StyleIds.bottomSheet) {

    private var showCancel = true
    private var showBadge = false
    /**
     * style 1 turns on a caption row in the contact menu and kind picks which one; under any other
     * style, a non-zero kind hides the contact rows.
     */
    private var style = 0
    private var kind = 0
    private var level = 0
    private var mode = 0
    /**
     * msgType picks the message rows: "txt", "img", "file", or one of the call and notice types
     * that strip the menu down.
     */
    private var msgType = "txt"
    /**
     * status 1 allows withdrawing inside the time window and hides the file row; time is in
     * seconds and is compared against the current epoch seconds.
     */
    private var status = 0
    private var time = 0
    private var flag = false

    fun setFlags(
        showBadge: Boolean,
        style: Int = 0,
        showCancel: Boolean = true,
        kind: Int = 0,
        level: Int = 0
    ): ActionSheetDialog {
        this.showCancel = showCancel
        this.showBadge = showBadge
        this.style = style
        this.kind = kind
        this.level = level
        return this
    }

    override fun getLayoutId(): Int = LayoutIds.dialogActionSheet

    fun setMessage(
        mode: Int,
        status: Int = 0,
        time: Int = 0,
        msgType: String = "txt",
        flag: Boolean = false
    ): ActionSheetDialog {
        this.flag = flag
        this.mode = mode
        this.status = status
        this.time = time
        this.msgType = msgType
        return this
    }

    public override fun initViews() {
        var textEdit: TextView
        // Contact menu: with showBadge, level 0 shows the delete row and any other level shows the
        // label row, while the settings row appears in both cases.
        if (mode == 0) {
            val contactEdit: LinearLayout = findViewById(ViewIds.llContactMenu)
            contactEdit.visibility = View.VISIBLE
            if (showBadge) {
                if (level == 0) {
                    val contactDel: TextView = findViewById(ViewIds.tvContactDel)
                    contactDel.visibility = View.VISIBLE
                } else {
                    val relLabel: TextView = findViewById(ViewIds.tvRelLabel)
                    relLabel.visibility = View.VISIBLE
                }
                val relSetting: TextView = findViewById(ViewIds.tvRelSetting)
                relSetting.visibility = View.VISIBLE
            }
            if (!showCancel) {
                val cancel: TextView = findViewById(ViewIds.tvCancel)
                cancel.visibility = View.GONE
            }
            // Example: style 1 with kind 2 shows tvCaptionAlt, and style 1 with kind 0 or 1 shows
            // tvCaption.
            if (style == 1) {
                if (kind == 2) {
                    textEdit = findViewById(ViewIds.tvCaptionAlt)
                    textEdit.visibility = View.VISIBLE
                } else {
                    textEdit = findViewById(ViewIds.tvCaption)
                    textEdit.visibility = View.VISIBLE
                }
            } else {
                textEdit = findViewById(ViewIds.tvCaption)
                textEdit.visibility = View.GONE
                textEdit = findViewById(ViewIds.tvCaptionAlt)
                textEdit.visibility = View.GONE
                // This runs after the showBadge step, so a non-zero kind hides the delete, label
                // and settings rows even when showBadge revealed them.
                if (kind != 0) {
                    val contactDel: TextView = findViewById(ViewIds.tvContactDel)
                    contactDel.visibility = View.GONE
                    val relLabel: TextView = findViewById(ViewIds.tvRelLabel)
                    relLabel.visibility = View.GONE
                    val relSetting: TextView = findViewById(ViewIds.tvRelSetting)
                    relSetting.visibility = View.GONE
                }
            }
        } else {
            var cancel: TextView
            // Message menu: the edit and forward rows always show here, while the badge row needs
            // showBadge.
            if (showBadge) {
                textEdit = findViewById(ViewIds.tvMsgBadge)
                textEdit.visibility = View.VISIBLE
            }
            val messageEdit: LinearLayout = findViewById(ViewIds.llMessageMenu)
            messageEdit.visibility = View.VISIBLE
            cancel = findViewById(ViewIds.tvMsgEdit)
            cancel.visibility = View.VISIBLE
            val forward: TextView = findViewById(ViewIds.tvForward)
            forward.visibility = View.VISIBLE
            // Withdrawing is only offered within 180 seconds of sending
            if (status == 1 && System.currentTimeMillis() / 1000 - time.toLong() < 180L) {
                // Example: time 1000 with a current epoch second of 1100 gives a gap of 100, so
                // withdraw shows; at 1200 the gap is 200 and the row stays hidden.
                val withdraw: TextView = findViewById(ViewIds.tvWithdraw)
                withdraw.visibility = View.VISIBLE
            }
            // The "img" case sits outside the chain that follows, so its relabelled and visible
            // copy row is not touched again below.
            if (msgType == "img") {
                textEdit = findViewById(ViewIds.tvCopy)
                textEdit.text = "添加到表情"
                textEdit.visibility = View.VISIBLE
            }
            if (msgType == "txt") {
                textEdit = findViewById(ViewIds.tvCopy)
                textEdit.visibility = View.VISIBLE
            } else if (msgType == "file") {
                textEdit = findViewById(ViewIds.tvCopy)
                textEdit.visibility = View.VISIBLE
                textEdit.text = "下载"
                if (status == 1) {
                    textEdit.visibility = View.GONE
                }
            } else if (msgType == "call" || msgType == "group_notice" || msgType == "VOICE_CALL") {
                textEdit = findViewById(ViewIds.tvCopy)
                textEdit.visibility = View.GONE
                cancel = findViewById(ViewIds.tvForward)
                cancel.visibility = View.GONE
                cancel = findViewById(ViewIds.tvMsgEdit)
                cancel.visibility = View.GONE
                cancel = findViewById(ViewIds.tvWithdraw)
                cancel.visibility = View.GONE
                cancel = findViewById(ViewIds.tvMultiSelect)
                cancel.visibility = View.GONE
                cancel = findViewById(ViewIds.tvMsgBadge)
                cancel.visibility = View.GONE
                cancel = findViewById(ViewIds.tvSetLabel)
                cancel.visibility = View.GONE
            }
        }
        // Listeners are attached to every row whether it is visible or not; the close button only
        // dismisses, without notifying.
        val add: TextView = findViewById(ViewIds.btnClose)
        add.setOnClickListener { dismiss() }
        val call: TextView = findViewById(ViewIds.tvCancel)
        call.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val call2: TextView = findViewById(ViewIds.tvCancel)
        call2.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val caption: TextView = findViewById(ViewIds.tvCaption)
        caption.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val caption2: TextView = findViewById(ViewIds.tvCaptionAlt)
        caption2.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val contactDel: TextView = findViewById(ViewIds.tvContactDel)
        contactDel.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val relLabel: TextView = findViewById(ViewIds.tvRelLabel)
        relLabel.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val relSetting: TextView = findViewById(ViewIds.tvRelSetting)
        relSetting.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val copy: TextView = findViewById(ViewIds.tvCopy)
        copy.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val editText: TextView = findViewById(ViewIds.tvMsgEdit)
        editText.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val toTop: TextView = findViewById(ViewIds.tvWithdraw)
        toTop.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        // tvMusic and tvMultiSelect are never made visible in this method, so whether they show
        // depends on the visibility the layout gives them.
        val music: TextView = findViewById(ViewIds.tvMusic)
        music.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val multiSelect: TextView = findViewById(ViewIds.tvMultiSelect)
        multiSelect.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val setLabelText: TextView = findViewById(ViewIds.tvSetLabel)
        setLabelText.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val rel: TextView = findViewById(ViewIds.tvMsgBadge)
        rel.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val forwardText: TextView = findViewById(ViewIds.tvForward)
        forwardText.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        setBottomGravity()
        // Clears the window's default background so only the layout's own drawing shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
