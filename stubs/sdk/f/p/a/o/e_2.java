// Obfuscated name of GSYVideoPlayer's PlayerFactory (stand-in; the library is not served by any
// registry here): a = getPlayManager, b = setPlayManager.
package f.p.a.o;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public final class e_2 {
    private static Class<? extends IPlayerManager> playManager = d_2.class;

    private e_2() {
    }

    public static IPlayerManager a() {
        try {
            return playManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return new d_2();
        }
    }

    public static void b(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }
}
