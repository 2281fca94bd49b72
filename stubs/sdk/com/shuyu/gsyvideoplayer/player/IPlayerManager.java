// Stand-in for GSYVideoPlayer's IPlayerManager (not served by any registry here): the kind of
// decoder a player would use.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
