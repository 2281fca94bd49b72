// Stand-in for SwipeBackLayout (com.gw.swipeback, not served by any registry here): a FrameLayout
// that keeps the swipe direction and listener; this stand-in does no drag handling.
package com.gw.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public interface OnSwipeBackListener {
        void onViewPositionChanged(View view, float swipeBackFraction, float swipeBackFactor);

        void onViewSwipeFinished(View view, boolean isEnd);
    }

    private int directionMode;
    private OnSwipeBackListener listener;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }
}
