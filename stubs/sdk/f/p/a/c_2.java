// Obfuscated name of GSYVideoPlayer's GSYVideoManager (stand-in; the library is not served by any
// registry here). It tracks the player that last started: q = backFromWindowFull, r = instance,
// e = clearAllDefaultCache, s = onPause, t = onResume, u = releaseAllVideos.
package f.p.a;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private static GSYVideoPlayer current;

    private c_2() {
    }

    public static void setCurrent(GSYVideoPlayer player) {
        current = player;
    }

    public static void clearCurrent(GSYVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    public static boolean q(Context context) {
        return false;
    }

    public static c_2 r() {
        return INSTANCE;
    }

    /** The stand-in keeps no video cache. */
    public void e(Context context) {
    }

    public static void s() {
        if (current != null) {
            current.onVideoPause();
        }
    }

    public static void t(boolean seek) {
        if (current != null) {
            current.onVideoResume(seek);
        }
    }

    public static void u() {
        if (current != null) {
            current.release();
        }
    }
}
