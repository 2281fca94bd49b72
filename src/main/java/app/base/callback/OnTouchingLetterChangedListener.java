package app.base.callback;

/**
 * What the side index bars (SideBar, SideHotBar, SideLabelBar) report: the letter under the
 * finger while it moves, and the letter where it was lifted.
 */
public interface OnTouchingLetterChangedListener {
    void onTouchingLetterChanged(String letter);

    void onTouchingLetterReleased(String letter);
}
