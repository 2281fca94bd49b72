// Stand-in for GSYVideoPlayer's exo2 module player manager (not served by any registry here): a
// decoder kind the app selects; renders nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
