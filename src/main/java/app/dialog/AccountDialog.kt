/*
 * Bottom-sheet dialog that shows one account's avatar, nickname and username, with actions to copy
 * the username, flip an on/off switch and trigger one further action. Callers store the data with
 * setAccount, and afterwards read the switch state through selected. initViews reads the stored
 * fields when it builds the views, so values set after that never reach the screen. Copy, switch
 * and the tvUnfollow row pass the tapped view to the shared clickListener. Only the tvUnfollow row
 * and cancel close the dialog, and cancel does so without notifying the listener.
 */
package app.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalroLia.serveros.widget.CustomRoundImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StyleIds
import app.base.ViewIds
import app.base.frag.BaseDialog

class AccountDialog(context: Context) : BaseDialog(context, StyleIds.bottomSheet) {

    /**
     * 1 means the switch is on and any other value shows it as off; a tap only ever stores 0 or 1.
     */
    var selected = 0
        private set
    private var avatar: String = ""
    private var nickname = ""
    private var username = ""

    override fun getLayoutId(): Int = LayoutIds.dialogAccount

    override fun initViews() {
        val avatarImg: CustomRoundImageView = findViewById(ViewIds.ivAvatar)
        Glide.with(context)
            .asBitmap()
            .apply(RequestOptions().circleCrop())
            .load(avatar)
            .placeholder(DrawableIds.defaultAvatar)
            .into(avatarImg)

        val nicknameText: TextView = findViewById(ViewIds.tvNickname)
        nicknameText.text = nickname

        val usernameText: TextView = findViewById(ViewIds.tvUsername)
        usernameText.text = "账号: $username"

        val setImg: ImageView = findViewById(ViewIds.ivSwitch)
        setImg.isSelected = selected == 1

        val copy: LinearLayout = findViewById(ViewIds.tvCopy)
        // If copying throws, the exception is dropped and the listener is not called.
        copy.setOnClickListener { view ->
            try {
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val data = ClipData.newPlainText("Label", username)
                clipboardManager.setPrimaryClip(data)
                clickListener?.onClick(view)
            } catch (e: Exception) {}
        }
        val switch: ImageView = findViewById(ViewIds.ivSwitch)
        // setImg and switch are the same view, so a tap flips the state it shows: on (1) becomes
        // off (0), and off becomes on.
        switch.setOnClickListener { view ->
            val enabled = !setImg.isSelected
            setImg.isSelected = enabled
            selected = if (enabled) 1 else 0
            clickListener?.onClick(view)
        }
        val add: RelativeLayout = findViewById(ViewIds.tvUnfollow)
        add.setOnClickListener { view ->
            clickListener?.onClick(view)
            dismiss()
        }
        val cancel: RelativeLayout = findViewById(ViewIds.rlCancel)
        cancel.setOnClickListener { dismiss() }
        setBottomGravity()
    }

    fun setAccount(avatar: String, nickname: String, username: String, selected: Int) : AccountDialog {
        this.selected = selected
        this.avatar = avatar
        this.nickname = nickname
        this.username = username
        return this
    }
}
