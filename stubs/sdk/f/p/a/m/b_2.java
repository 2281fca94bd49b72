// Obfuscated name of GSYVideoPlayer's GSYSampleCallBack (stand-in; the library is not served by any
// registry here): x = onPrepared, f0 = onEnterFullscreen, q = onQuitFullscreen, o = onPlayError.
package f.p.a.m;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class b_2 implements VideoAllCallBack {
    public void x(String url, Object... objects) {
    }

    public void f0(String url, Object... objects) {
    }

    public void q(String url, Object... objects) {
    }

    public void o(String url, Object... objects) {
    }

    @Override
    public final void onPrepared(String url, Object... objects) {
        x(url, objects);
    }

    @Override
    public final void onEnterFullscreen(String url, Object... objects) {
        f0(url, objects);
    }

    @Override
    public final void onQuitFullscreen(String url, Object... objects) {
        q(url, objects);
    }

    @Override
    public final void onPlayError(String url, Object... objects) {
        o(url, objects);
    }
}
