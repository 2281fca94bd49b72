// Obfuscated name of GSYVideoPlayer's IjkPlayerManager (stand-in; the library is not served by any
// registry here): the default decoder kind.
package f.p.a.o;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class d_2 implements IPlayerManager {
}
