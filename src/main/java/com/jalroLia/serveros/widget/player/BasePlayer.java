/*
 * Abstract base for the app's video players: each constructor passes its arguments straight to
 * NormalGSYVideoPlayer, and each subclass must implement setErrorType.
 */
package com.jalroLia.serveros.widget.player;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

//配置Player
public abstract  class BasePlayer extends NormalGSYVideoPlayer {

    public BasePlayer(Context context) {
        super(context);
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Subclasses decide what an int error type does to the player.
     */
    public abstract void setErrorType(int errorType);
}
