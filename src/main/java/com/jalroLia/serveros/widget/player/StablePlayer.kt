/*
 * Adds an error overlay and a player icon to BasePlayer, both driven by the UI-state hooks the
 * base class calls. Each constructor sets GSYVideoType's static show type to 4 and sets errorType
 * to 1. The changeUiTo*Show hooks show the icon only while the overlay is hidden and the state is
 * playing. onError raises the overlay through showErrorState, and startPlayLogic or onCleanup hide
 * it again. View lookups go through findCachedView, which keeps each view it finds in viewCache.
 */
package com.jalroLia.serveros.widget.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.ViewIds
import com.shuyu.gsyvideoplayer.utils.GSYVideoType

class StablePlayer : BasePlayer {
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Picks the error image: 1, which every constructor sets, selects the default drawable, and
     * any other value selects the other one.
     */
    private var errorType = 0

    constructor(context: Context) : super(context) {
        GSYVideoType.setShowType(4)
        errorType = 1
    }

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag) {
        GSYVideoType.setShowType(4)
        errorType = 1
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        GSYVideoType.setShowType(4)
        errorType = 1
    }

    override fun getLayoutId(): Int {
        return LayoutIds.stablePlayer
    }

    override fun getEnlargeImageRes(): Int {
        return DrawableIds.playerEnlarge
    }

    override fun init(context: Context?) {
        super.init(context)
    }


    override fun startPlayLogic() {
        // The overlay is hidden after starting because every changeUiTo*Show hook checks it. If it
        // stayed visible from an earlier failure, the player icon would stay hidden.
        super.startPlayLogic()

        ((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility = GONE
    }


    override fun changeUiToClear() {
        super.changeUiToClear()
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE that showErrorState
        // uses.
        findViewById<View>(ViewIds.playerIcon).visibility = INVISIBLE
    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
        findViewById<View>(ViewIds.playerIcon).visibility = INVISIBLE
    }


    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()

        // The four hooks below use the same check. With the overlay up, or in any state other than
        // playing, the icon keeps whatever visibility it already had.
        if (((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility != VISIBLE) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                findViewById<View>(ViewIds.playerIcon).visibility = VISIBLE
            }
        }
    }


    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        if (((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility != VISIBLE) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                findViewById<View>(ViewIds.playerIcon).visibility = VISIBLE
            }
        }
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        if (((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility != VISIBLE) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                findViewById<View>(ViewIds.playerIcon).visibility = VISIBLE
            }
        }
    }

    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        if (((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility != VISIBLE) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                findViewById<View>(ViewIds.playerIcon).visibility = VISIBLE
            }
        }
    }

    override fun changeUiToCompleteShow() {
        super.changeUiToCompleteShow()
        if (((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility != VISIBLE) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                findViewById<View>(ViewIds.playerIcon).visibility = VISIBLE
            }
        }
    }


    /** Playback is prepared: the error overlay of an earlier failure goes away. */
    fun onCleanup() {
        ((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility = GONE
    }

    /**
     * The layout must contain playerIcon, errorImage and errorLayout, or the !! or a cast throws.
     * The image is chosen from errorType at call time, so setErrorType only affects later calls.
     */
    fun showErrorState() {
        (findCachedView(ViewIds.playerIcon))!!.visibility = GONE
        if (errorType == 1) {
            ((findCachedView(ViewIds.errorImage))as ImageView).setImageResource(DrawableIds.playerErrorDefault)
        } else {
            ((findCachedView(ViewIds.errorImage))as ImageView).setImageResource(DrawableIds.playerErrorOther)
        }
        ((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility = VISIBLE
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)

        showErrorState()
        ((findCachedView(ViewIds.errorLayout))as RelativeLayout).visibility = VISIBLE
    }

    override fun hideAllWidget() {
        super.hideAllWidget()

        (findViewById<View>(ViewIds.playerIcon)).visibility = INVISIBLE
    }

    /**
     * Replaces the constructors' value of 1; the next showErrorState reads it.
     */
    override fun setErrorType(errorType: Int) {
        this.errorType = errorType
    }


    // Looks a view up by id once and keeps it for later calls.
    private fun findCachedView(id: Int): View? {
        // Only non-null results are cached, so an id absent from the layout is searched again on
        // each call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
