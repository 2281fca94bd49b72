/*
 * Keeps at most one MediaPlayer in player. Each play(int) releases the previous player and builds
 * a new one from source. Completion, error and stop all release the player and return the audio
 * mode to normal before reporting to callback, so callback should be set before playback starts.
 * Each play(int) also registers this object with PlayerHelper, which lets other screens stop it.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalroLia.serveros.entity.msg.MsgBean;

import app.player.core.PlayerHelper;
import app.shared.base.listener.AudioPlayCallback;

/**
 * Voice-message player. The source is set first (setSource, or play(path)); play(streamType)
 * then starts it on the speaker (AudioManager.STREAM_MUSIC) or the earpiece
 * (AudioManager.STREAM_VOICE_CALL). The message being played is kept for the list screens.
 */
public class AudioPlayer {
    private final AudioManager audioManager;
    /**
     * Non-null only while a playback is preparing or running. stop and isPlaying rely on this.
     */
    private MediaPlayer player;
    private String source;
    private MsgBean currentMessage;
    private AudioPlayCallback callback;

    public AudioPlayer(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setSource(String path) {
        source = path;
    }

    /** Sets the source; playback starts with play(streamType). */
    public void play(String path) {
        setSource(path);
    }

    /** Plays the source from the start on the given audio stream. */
    public void play(int streamType) {
        // Releases first, so a new call always ends the previous playback, even when no source is
        // set.
        release();
        if (source == null) return;
        // Only STREAM_VOICE_CALL routes to the earpiece; every other stream type turns the
        // speakerphone on.
        boolean earpiece = streamType == AudioManager.STREAM_VOICE_CALL;
        audioManager.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!earpiece);
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        // Registered before preparing, so PlayerHelper.stop also reaches a player that has not
        // started yet.
        PlayerHelper.setCurrent(this);
        try {
            mp.setAudioStreamType(streamType);
            mp.setDataSource(source);
            // prepareAsync does not block, and playback starts here, so onPrepared means the audio
            // is actually running.
            mp.setOnPreparedListener(p -> {
                p.start();
                if (callback != null) callback.onPrepared();
            });
            mp.setOnCompletionListener(p -> {
                release();
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (callback != null) callback.onCompletion();
            });
            mp.setOnErrorListener((p, what, extra) -> {
                release();
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (callback != null) callback.onError("play error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            release();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    /**
     * Switching output restarts the current source from the beginning on the new stream.
     */
    public void setOutput(int streamType) {
        play(streamType);
    }

    public void setStreamType(int streamType) {
        play(streamType);
    }

    public void stop() {
        // With no player, nothing is reported, so onStopped does not follow a completion or error
        // that already released it.
        if (player == null) return;
        release();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (callback != null) callback.onStopped();
    }

    private void release() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                // isPlaying throws IllegalStateException in some player states. Catching it lets
                // release still run.
                if (mp.isPlaying()) mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public AudioManager getHeadsetState() {
        return audioManager;
    }

    public MsgBean getCurrentMessage() {
        return currentMessage;
    }

    public void setCurrentMessage(MsgBean msg) {
        currentMessage = msg;
    }

    public MsgBean getCurrentMsg() {
        return currentMessage;
    }

    public void setCurrentMsg(MsgBean msg) {
        currentMessage = msg;
    }

    public void setCallback(AudioPlayCallback callback) {
        this.callback = callback;
    }
}
