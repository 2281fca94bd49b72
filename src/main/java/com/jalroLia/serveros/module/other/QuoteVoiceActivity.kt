/*
 * Plays one voice clip whose path (or URL) and displayed length come from the launching Intent. A
 * tap on the play area toggles playback: a network clip plays from its locally cached copy, a
 * local path plays directly, and a per-user preference picks the voice-call or media stream. The
 * player's callbacks switch the wave view between playing and stopped, onStop ends playback, and a
 * light-state change restarts a playing clip on another stream. shouldSkipSensor reports whether a
 * wired headset or Bluetooth audio is connected.
 */
package com.jalroLia.serveros.module.other

import android.annotation.SuppressLint
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.LayoutIds
import app.base.ViewIds
import app.util.AudioPlayer
import app.util.PrefsUtil
import app.shared.base.listener.AudioPlayCallback as PlayListener
import app.base.callback.UrlChecker
import com.jalroLia.serveros.core.App
import com.jalroLia.serveros.core.BaseSensorActivity
import com.jalroLia.serveros.module.chat.getAudioFilePath
import com.jalroLia.serveros.net.download.DownVoiceProxy
import com.jalroLia.serveros.widget.PlayVoiceWaveView
import java.io.File

/**
 * 引用语音的播放界面，根据传感器状态切换听筒与扬声器播放
 */
class QuoteVoiceActivity : BaseSensorActivity() {

    /**
     * Created on first use and reused across taps, so a later tap can see isPlaying and stop the
     * clip an earlier tap started.
     */
    private val audioPlayer by lazy { AudioPlayer(this) }
    /**
     * Set once in initViews from the "path" extra. It may be a network URL or a local file path,
     * and while it is null, taps on the play area do nothing.
     */
    var path: String? = null

    override fun getLayoutId(): Int = LayoutIds.activityQuoteVoice

    /**
     * 在初始化视图时设置参数
     * 用于初始化当前 Activity 的 UI 组件，并根据传入的 Intent 数据设置相应的显示内容。
     */
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // 从 Intent 中获取音频文件路径，并保存到成员变量 path 中
        path = intent.getStringExtra("path")

        // 获取 Intent 中的音频时长参数，并设置到 TextView 控件中显示
        // 例如 Intent 中 length 字段为 "60"，则 TextView 显示 "60'"
        findViewById<TextView>(ViewIds.tvLength).text = (intent.getStringExtra("length") + "\'")
    }

    /**
     * 初始化所有的监听器，包括按钮点击事件、音频播放器状态监听器等
     * 控制音频播放和停止，并在点击返回按钮时关闭当前 Activity。
     */
    override fun initListeners() {
        // 设置返回按钮的点击事件，当用户点击时调用 closeOnClick 方法关闭当前 Activity
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(::closeOnClick)

        // 设置播放按钮的点击事件，当用户点击时调用 onPlayClick 方法处理音频播放逻辑
        findViewById<RelativeLayout>(ViewIds.rlPlay).setOnClickListener(::onPlayClick)

        // 设置音频播放器的状态监听器，监听音频播放的状态变化，并更新 UI 显示
        audioPlayer.setCallback(object : PlayListener {
            /**
             * 在音频准备好时调用
             * 更新 UI，显示播放状态为播放中。
             */
            override fun onPrepared() {
                // 设置 PlayVoiceWaveView 显示为播放状态，true 表示播放中
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(true, false)
            }

            /**
             * 在音频播放完成时调用
             * 更新 UI，显示播放状态为停止。
             */
            override fun onCompletion() {
                // 设置 PlayVoiceWaveView 显示为停止状态，false 表示停止中
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(false, false)
            }

            /**
             * 在音频播放停止时调用
             * 更新 UI，显示播放状态为停止。
             */
            override fun onStopped() {
                // 设置 PlayVoiceWaveView 显示为停止状态，false 表示停止中
                findViewById<PlayVoiceWaveView>(ViewIds.voiceWaveView).setPlaying(false, false)
            }
        })

    }

    /**
     * 初始化数据
     */
    override fun initData() {
    }


    /**
     * 处理播放按钮点击事件
     * 播放或停止音频，并控制声音模式。
     *
     * @param view 点击事件对应的视图
     */
    private fun onPlayClick(view: View) {
        // 音频路径不为空时才处理
        if (path != null) {
            // 如果音频正在播放中
            if (audioPlayer.isPlaying()) {
                // A tap during playback only stops it. The next tap checks the source and the
                // stream choice again from scratch.
                audioPlayer.stop() // 停止音频播放
            } else {
                // 如果音频未在播放中，准备播放
                if (UrlChecker.isNetworkUrl(path!!)) { // 检查是否为网络文件
                    // For a network URL only the cached file from getAudioFilePath is played,
                    // never the URL itself. When that file is missing, the branch below starts a
                    // download and sets no source and calls no play.
                    if (File(getAudioFilePath(path!!)).exists()) { // 检查缓存文件是否存在
                        audioPlayer.setSource(getAudioFilePath(path!!)) // 设置缓存文件为播放源

                        // 设置音频输出设备
                        if (PrefsUtil.getBoolean(this, "modelEar${App.uid}", false)) {
                            audioPlayer.play(0) // 以语音通话流播放
                        } else {
                            audioPlayer.play(3) // 以媒体流播放
                        }
                    } else {
                        // 如果缓存文件不存在，则开始下载
                        DownVoiceProxy.getInstance().download(path!!)
                    }
                } else {
                    // 如果音频文件为本地文件
                    if (File(path!!).exists()) { // 检查本地文件是否存在
                        audioPlayer.setSource(path!!) // 设置本地文件为播放源

                        // 设置音频输出设备
                        if (PrefsUtil.getBoolean(this, "modelEar${App.uid}", false)) {
                            audioPlayer.play(0) // 以语音通话流播放
                        } else {
                            audioPlayer.play(3) // 以媒体流播放
                        }
                    } else {
                        // 本地文件不存在，显示错误提示
                        showToast("文件不存在")
                    }
                }
            }
        }
    }



    /**
     * 处理返回按钮点击事件
     * 关闭当前界面。
     *
     * @param view 点击事件对应的视图
     */
    private fun closeOnClick(view: View) {
        finish()
    }

    /**
     * 在 Activity 停止时停止音频播放
     * 确保退出时停止与音频相关的操作
     */
    override fun onStop() {
        super.onStop()
        // Stopping here means that leaving the screen ends the clip instead of letting it keep
        // playing in the background.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop() // 停止音频播放
        }
    }


    /**
     * 连接了有线耳机或蓝牙设备时跳过传感器处理
     *
     * @return boolean
     */
    public override fun shouldSkipSensor(): Boolean {
        // If any of the AudioManager reads throws, the base class's answer is returned instead of
        // propagating the exception.
        return try {
            // 获取耳机是否连接
            val wiredHeadsetOn = audioPlayer.getAudioManager().isWiredHeadsetOn
            // 获取蓝牙A2DP是否连接（蓝牙耳机）
            val bluetoothA2dpOn = audioPlayer.getAudioManager().isBluetoothA2dpOn
            // 获取蓝牙SCO是否连接
            val bluetoothScoOn = audioPlayer.getAudioManager().isBluetoothScoOn

            // 如果耳机或蓝牙设备连接，则跳过传感器处理
            if (wiredHeadsetOn || bluetoothA2dpOn || bluetoothScoOn) {
                // Any one of wired, A2DP or SCO being on is enough. For example, with only
                // Bluetooth A2DP connected this returns true.
                return true
            }

            // 默认不跳过
            return false
        } catch (e: Exception) {
            // 遇到异常时，调用父类处理
            super.shouldSkipSensor()
        }
    }

    /**
     * 传感器状态变化时，正在播放的音频按对应的音频流重新播放：
     * 状态为 1 时使用媒体流，否则使用语音通话流。
     */
    override fun onLightStateChanged(state: Int) {
        // Acts only while a clip is playing. It stops the clip and plays again with no new source,
        // so it relies on the source set earlier by onPlayClick. The stream here follows the state
        // alone and ignores the earpiece preference.
        if (state == 1) {
            if (audioPlayer.isPlaying()) { // 检查音频播放器是否在播放
                audioPlayer.stop() // 停止当前播放
                audioPlayer.play(AudioManager.STREAM_MUSIC) // 以媒体流播放
            }
        } else if (audioPlayer.isPlaying()) { // 检查音频播放器是否在播放
            audioPlayer.stop() // 停止当前播放
            audioPlayer.play(AudioManager.STREAM_VOICE_CALL) // 以语音通话流播放
        }
    }
}
