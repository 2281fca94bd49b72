/*
 * Draws one voice-message bubble in a chat list, plays its audio on tap and opens its action menu
 * on long press. The constructor styles the bubble from the bean's orientation and copies the
 * bean's isPlay flag into the play icon and waveform. It then sends the bubble's listeners to the
 * companion handlers. On tap, a message not yet heard is marked as heard in the database and on
 * the event bus. The message then goes to the shared AudioPlayer, which tracks one current
 * message. refreshPlayState reads isPlay again so the icon and waveform match it after that flag
 * changes.
 */
package com.jalroLia.serveros.msgType

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ColorRes
import app.base.DrawableRes
import app.base.LayoutIds
import app.base.ViewIds
import app.base.callback.UrlChecker
import app.chat.util.ChatMsgUtils
import app.event.ChatMessage
import app.league.popup.ItemSelectListener
import app.league.popup.PopItem
import app.league.popup.PopMenuBuilder
import app.shared.base.listener.MsgActionListener as ChatMsgActionListener
import app.util.AudioPlayer
import app.util.CommonUtils
import app.util.PrefsUtil
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.db.DbDao
import com.jalroLia.serveros.entity.AdminBean
import com.jalroLia.serveros.entity.msg.MsgBean
import com.jalroLia.serveros.module.chat.getAudioFilePath
import com.jalroLia.serveros.widget.BaseLayout
import com.jalroLia.serveros.widget.PlayVoiceWaveView
import com.jalroLia.serveros.widget.chatPop.PopType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * soundPlay may be null; taps then still mark the message as read and select the icon, but nothing
 * plays. When isPressEnable is true, tap and long press both do nothing. popupFlag and isMineOpen
 * are used only by the long-press menu.
 */
@SuppressLint("SetTextI18n")
class MsgAudio(
    context: Context,
    val msgBean: MsgBean,
    soundPlay: AudioPlayer?,
    popupFlag: Boolean = false,
    isMineOpen: AdminBean? = null,
    isPressEnable: Boolean? = null
) : BaseLayout(context) {


    private val maxSeconds = 60

    private fun getAudioMaxEdge(): Int {
        return (CommonUtils.getScreenWidth(context) * 0.6f).toInt()
    }

    private fun getAudioMinEdge(): Int {
        return (CommonUtils.getScreenWidth(context) * 0.1875f).toInt()
    }

    init {
        // Orientation 0 gets the left-hand bubble colors and icons. It also shows the unread dot
        // until isVoicePlay is true. Any other value gets the right-hand style, which never shows
        // the dot.
        if (msgBean.orientation == 0) {
            (findViewById(ViewIds.audioPlayIcon) as ImageView).setImageResource(DrawableRes.ic_audio_play_left)
            (findViewById(ViewIds.audioBubble) as LinearLayout).setBackgroundResource(DrawableRes.bg_chat_left)
            (findViewById(ViewIds.playVoiceView) as PlayVoiceWaveView).setColor(
                ContextCompat.getColor(
                    context, ColorRes.audio_text_left
                )
            )
            (findViewById(ViewIds.audioDuration) as TextView).setTextColor(
                resources.getColor(ColorRes.audio_text_left)
            )
            (findViewById(ViewIds.audioLeftMark) as ImageView).visibility = View.VISIBLE
            (findViewById(ViewIds.audioRightMark) as ImageView).visibility = View.GONE
            (findViewById(ViewIds.audioUnreadDot) as ImageView).visibility =
                if (msgBean.isVoicePlay) View.GONE else View.VISIBLE

        } else {
            (findViewById(ViewIds.playVoiceView) as PlayVoiceWaveView).setColor(
                ContextCompat.getColor(
                    context, ColorRes.chat_text_right
                )
            )
            (findViewById(ViewIds.audioPlayIcon) as ImageView).setImageResource(DrawableRes.ic_audio_play_right)
            (findViewById(ViewIds.audioUnreadDot) as ImageView).visibility = View.GONE
            (findViewById(ViewIds.audioBubble) as LinearLayout).setBackgroundResource(DrawableRes.bg_chat_right)
            (findViewById(ViewIds.audioDuration) as TextView).setTextColor(
                resources.getColor(ColorRes.chat_text_right)
            )
            (findViewById(ViewIds.audioLeftMark) as ImageView).visibility = View.GONE
            (findViewById(ViewIds.audioRightMark) as ImageView).visibility = View.VISIBLE
        }

        // A view built while its bean is already marked playing shows the selected icon and moving
        // waveform. Any other bean is set to the stopped look.
        if (msgBean.isPlay) {
            setPlayIconSelected()
            startPlaying()
        } else {
            stopPlaying()
        }
        // The remark is the duration, shown before a quote mark. A remark of 12 gives 12 ". A
        // remark that is not an integer but contains a brace falls back to 1 ". Any exception here
        // leaves the layout's text as it was.
        try {
            (findViewById(ViewIds.audioDuration) as TextView).text =
                (if (msgBean.remark.toIntOrNull() == null && msgBean.remark.contains(
                        "{"
                    )
                ) "1" else msgBean.remark ?: "1") + " \""
        } catch (_: Exception) {

        }

        (findViewById(ViewIds.audioBubble) as LinearLayout).setOnClickListener {
            // Only the bubble child takes taps. This view is passed along so the handler can read
            // msgBean and update this bubble's icon.
            onAudioClick(isPressEnable, this, context, soundPlay, it)
        }

        (findViewById(ViewIds.audioBubble) as LinearLayout).setOnLongClickListener {
            onAudioLongClick(
                isPressEnable,
                context,
                this,
                isMineOpen,
                popupFlag,
                it
            )
        }
    }

    override fun getLayoutId(): Int
        = LayoutIds.msg_audio

    /** 停止播放状态 */
    fun stopPlaying() {
        (findViewById(ViewIds.audioPlayIcon) as ImageView).isSelected = false
        (findViewById(ViewIds.playVoiceView) as PlayVoiceWaveView).setPlaying(
            false
        )
    }

    /** 设置播放图标选中状态 */
    fun setPlayIconSelected() {
        (findViewById(ViewIds.audioPlayIcon) as ImageView).isSelected = true
    }

    /** 开始播放状态 */
    fun startPlaying() {
        (findViewById(ViewIds.audioPlayIcon) as ImageView).isSelected = true
        (findViewById(ViewIds.playVoiceView) as PlayVoiceWaveView).setPlaying(
            true
        )
    }

    /** 根据业务 Bean 的播放状态刷新 UI */
    fun refreshPlayState() {
        // A playing message also loses its unread dot here, because playing means it has been
        // heard. A stopped message falls back to resetPlayback, which clears the icon selection
        // and the waveform.
        if (msgBean.isPlay) {
            startPlaying()
            if ((findViewById(ViewIds.audioUnreadDot) as ImageView).visibility != View.GONE) {
                (findViewById(ViewIds.audioUnreadDot) as ImageView).visibility = View.GONE
            }
        } else {
            resetPlayback()
        }
    }

    /** 重置为默认状态 */
    fun resetPlayback() {
        stopPlaying()
    }

    companion object {
        /** 点击播放声音 */
        fun onAudioClick(
            isPressEnable: Boolean?,
            singleMessageHolder: MsgAudio,
            context: Context,
            soundPlay: AudioPlayer?,
            it: View
        ) {

            // When isPressEnable is true, the tap is ignored completely: no read marking and no
            // playback.
            if (isPressEnable == true) {
                return
            }
            // Only orientation 0 messages not yet played go through read marking. isVoicePlay is
            // set at the end of this block, so it runs at most once per bean.
            if (singleMessageHolder.msgBean.orientation == 0) {
                if (!singleMessageHolder.msgBean.isVoicePlay) {
                    (singleMessageHolder.findViewById(ViewIds.audioUnreadDot) as ImageView).visibility = View.GONE
                    // The recent-chat row key is friend plus the sender id for friend messages,
                    // and group plus the receiver id otherwise. For example, a friend message from
                    // 42 looks up friend42.
                    val listRecent =
                        DbDao.getOrCreate(context.applicationContext)
                            .getRecent(if (singleMessageHolder.msgBean.type == "friend") "friend" + singleMessageHolder.msgBean.from else "group" + singleMessageHolder.msgBean.to)
                    // The row's audio flag is cleared only when this message is the row's latest
                    // (the mids match). Playing an older voice message leaves the row unchanged.
                    if (listRecent != null && singleMessageHolder.msgBean.mid == listRecent.mid) {
                        listRecent.isReadAudio = false
                        DbDao.getOrCreate(context.applicationContext)
                            .updateRecent(listRecent)
                    }
                    // Event code 15 is posted on the default EventBus. It carries the message type
                    // joined with the sender or receiver id, plus the mid and content.
                    EventBus.getDefault().post(
                        ChatMessage(
                            15,
                            singleMessageHolder.msgBean.type + if (singleMessageHolder.msgBean.type == "friend") singleMessageHolder.msgBean.from else singleMessageHolder.msgBean.to,
                            mid = singleMessageHolder.msgBean.mid,
                            content = singleMessageHolder.msgBean.content
                        )
                    )
                    singleMessageHolder.msgBean.isVoicePlay = true

                    // isVoicePlay is set in memory first, and the bean is then saved on a
                    // background coroutine. The UI therefore sees the change before the database
                    // write ends. The recent-row read and update above run on the calling thread.
                    GlobalScope.launch {
                        DbDao.getOrCreate(context.applicationContext)
                            .updateMsg(singleMessageHolder.msgBean)
                    }

                }
            }
            // Comparing with the player's current message decides the tap's meaning: toggle the
            // same message, or switch to another one. With a null player the comparison is false,
            // so the switch branch runs.
            if (singleMessageHolder.msgBean == soundPlay?.getCurrentMsg()) {
                if (singleMessageHolder.msgBean.isPlay) {
                    // A second tap on the playing message stops it and resets this bubble. The
                    // bean's isPlay flag is not changed here.
                    soundPlay?.stop()
                    singleMessageHolder.resetPlayback()
                } else {
                    soundPlay?.setCurrentMsg(singleMessageHolder.msgBean)
                    // The audio source is chosen in this order. An existing local file comes
                    // first. Next, a network URL in content is turned into a path by
                    // getAudioFilePath. Otherwise content is used as the path as it is. For
                    // example, an empty localAudioPath with an http content goes to
                    // getAudioFilePath.
                    val audioFilePath = if (!TextUtils.isEmpty(singleMessageHolder.msgBean.localAudioPath) && File(singleMessageHolder.msgBean.localAudioPath).exists()){
                        singleMessageHolder.msgBean.localAudioPath
                    } else if (UrlChecker.isNetworkUrl(singleMessageHolder.msgBean.content)) {
                        getAudioFilePath(singleMessageHolder.msgBean.content)
                    } else {
                        singleMessageHolder.msgBean.content
                    }
                    soundPlay?.play(audioFilePath)
                    // The per-user modelEar preference, keyed with App.uid, sends playback to the
                    // voice-call stream; otherwise it uses the music stream. The stream is set
                    // after play has started.
                    if (PrefsUtil.getBoolean(context, "modelEar${App.uid}", false)) {
                        soundPlay?.setStreamType(AudioManager.STREAM_VOICE_CALL)
                    } else {
                        soundPlay?.setStreamType(AudioManager.STREAM_MUSIC)
                    }
                    // Only the icon is selected here. This handler never sets isPlay, so the
                    // waveform starts only when refreshPlayState later finds isPlay true.
                    singleMessageHolder.setPlayIconSelected()

                }
            } else {
                // When switching messages, the previous current message's isPlay flag is cleared
                // first, so its bubble shows stopped on its next refresh. Its view is not touched
                // here.
                soundPlay?.getCurrentMsg()?.isPlay = false
                soundPlay?.setCurrentMsg(singleMessageHolder.msgBean)
                if (soundPlay != null) {
                    val audioFilePath = if (!TextUtils.isEmpty(singleMessageHolder.msgBean.localAudioPath) && File(singleMessageHolder.msgBean.localAudioPath).exists()){
                        singleMessageHolder.msgBean.localAudioPath
                    } else if (UrlChecker.isNetworkUrl(singleMessageHolder.msgBean.content)) {
                        getAudioFilePath(singleMessageHolder.msgBean.content)
                    } else {
                        singleMessageHolder.msgBean.content
                    }
                    soundPlay.play(audioFilePath)
                }
                if (PrefsUtil.getBoolean(context, "modelEar${App.uid}", false)) {
                    soundPlay?.setStreamType(AudioManager.STREAM_VOICE_CALL)
                } else {
                    soundPlay?.setStreamType(AudioManager.STREAM_MUSIC)
                }
                singleMessageHolder.setPlayIconSelected()
            }

        }

        /** 长按气泡操作 */
        fun onAudioLongClick(
            isPressEnable: Boolean?,
            context: Context,
            msgAudio: MsgAudio,
            isMineOpen: AdminBean?,
            popupFlag: Boolean,
            v: View,
        ): Boolean {
            // Returning true, even when disabled, consumes the long press so the bubble's click
            // listener does not fire as well.
            if (isPressEnable == true) {
                return true
            }

            // The menu items depend on the bean and on whether isMineOpen marks the user as admin.
            // A null isMineOpen counts as not admin.
            PopMenuBuilder(context)
                .setItems(ChatMsgUtils.buildMenuItems(context, msgAudio.msgBean, isMineOpen?.isAdmin==true))
                .setListener(object : ItemSelectListener {
                    override fun onItemSelected(pop: PopItem) {
                        when (pop.type) {
                            // Each handled action casts the Context to the message action
                            // listener. The host context must implement it, or the cast throws
                            // ClassCastException. Menu types not listed do nothing.
                            PopType.Delete -> (context as ChatMsgActionListener).onDeleteMsg(msgAudio.msgBean)
                            PopType.DeleteAll -> (context as ChatMsgActionListener).onDeleteOther(msgAudio.msgBean)
                            PopType.WithDraw -> (context as ChatMsgActionListener).onRevoke(msgAudio.msgBean)
                            PopType.Forward -> (context as ChatMsgActionListener).onForwardMsg(msgAudio.msgBean)
                            PopType.Quote -> (context as ChatMsgActionListener).onQuote(msgAudio.msgBean)
                            PopType.MultipleSelect -> {
                                // The bean is marked checked before select mode starts, so the
                                // pressed message begins selected.
                                msgAudio.msgBean.isChecked = true
                                (context as ChatMsgActionListener).enterSelectMode()
                            }

                            PopType.Collection -> (context as ChatMsgActionListener).onCollect(msgAudio.msgBean)
                            else -> {}
                        }
                    }
                }).show(msgAudio, popupFlag, msgAudio.msgBean.orientation)

            return true
        }
    }
}
