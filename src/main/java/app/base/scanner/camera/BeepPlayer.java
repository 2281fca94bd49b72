package app.base.scanner.camera;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short confirmation beep after a successful scan; silent when the ringer is not in normal mode.
 */
public final class BeepPlayer {

    private BeepPlayer() {
    }

    public static void play(Activity activity, boolean playBeep) {
        if (!playBeep) {
            return;
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException ignored) {
            // No audio output available.
        }
    }
}
