/*
 * Reserves space above each row in getItemOffsets and then fills that space. A section's first row
 * gets a header's height and the other rows get a divider's height. onDraw paints the dividers
 * beneath the rows, and onDrawOver paints the headers over them. Sections are found by comparing
 * getLetter at neighbouring positions. Subclasses supply getLetter, and the setters change sizes
 * in pixels and colours.
 */
package app.core.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Section headers of a list: a header band with the text of {@link #getLetter(int)} is drawn above
 * the first row of each run of rows with the same text, and the header of the top run stays
 * pinned at the top (pushed up by the next header). Rows whose text is null get no header. Rows
 * inside one run are parted by a divider of dividerHeight.
 */
public abstract class LetterItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    /**
     * Turns the dp defaults into pixels: the header is 29 dp and the text 12 dp, so at density 3
     * they are 87 px and 36 px.
     */
    private final float density;
    private int headerHeight;
    private int headerColor = 0xFFF2F2F2;
    private int textColor = 0xFF999999;
    private int textSize;
    private int dividerHeight = 1;
    private int dividerColor = 0xFFEEEEEE;

    public LetterItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (29 * density);
        textSize = (int) (12 * density);
    }

    /** The section text of the row at this adapter position, or null for no header. */
    public abstract String getLetter(int position);

    public int getHeaderHeight() { return headerHeight; }
    public void setHeaderHeight(int height) { headerHeight = height; }
    public int getHeaderColor() { return headerColor; }
    public void setHeaderColor(int color) { headerColor = color; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int size) { textSize = size; }
    public int getDividerHeight() { return dividerHeight; }
    public void setDividerHeight(int height) { dividerHeight = height; }
    public int getDividerColor() { return dividerColor; }
    public void setDividerColor(int color) { dividerColor = color; }

    /**
     * A negative position (NO_POSITION is −1) gives null, and so does a getLetter that throws, for
     * example when asked about position + 1 past the end.
     */
    private String letterAt(int position) {
        if (position < 0) return null;
        try {
            return getLetter(position);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A row with a letter at position 0 always starts a section. A row with a null letter never
     * does.
     */
    private boolean isFirstInSection(int position) {
        String letter = letterAt(position);
        if (letter == null) return false;
        return position == 0 || !letter.equals(letterAt(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows with no letter, or with no adapter position, get no offset, so they get no divider
        // and no header.
        if (position == RecyclerView.NO_POSITION || letterAt(position) == null) {
            outRect.set(0, 0, 0, 0);
        } else if (isFirstInSection(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, dividerHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A divider height of zero or less turns divider painting off.
        if (dividerHeight <= 0) return;
        dividerPaint.setColor(dividerColor);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A section's first row is skipped here because its gap holds a header, which
            // onDrawOver paints.
            if (letterAt(position) == null || isFirstInSection(position)) continue;
            // Fills the gap that getItemOffsets left just above the child's top.
            c.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), dividerPaint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String letter = letterAt(position);
            if (letter == null) continue;
            // The first visible child sets the pinned header. Its bottom is the top padding plus
            // the header height, or the child's top when that is lower.
            if (i == 0) {
                int bottom = Math.max(top + headerHeight, child.getTop());
                String next = letterAt(position + 1);
                // When the next row starts a new section and this child's bottom rises above the
                // pinned header's bottom, the header moves up with it. With header 87, top 0 and
                // child bottom 50, the header is drawn from −37 to 50.
                if (next != null && !next.equals(letter) && child.getBottom() < bottom) {
                    bottom = child.getBottom();
                }
                drawHeader(c, left, bottom - headerHeight, right, bottom, letter);
            } else if (isFirstInSection(position)) {
                drawHeader(c, left, child.getTop() - headerHeight, right, child.getTop(), letter);
            }
        }
    }

    private void drawHeader(Canvas c, int left, int top, int right, int bottom, String text) {
        bgPaint.setColor(headerColor);
        c.drawRect(left, top, right, bottom, bgPaint);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text vertically. Ascent is negative, so with ascent −30 and descent 8 in a
        // band from 0 to 87, the baseline is 43.5 + 11 = 54.5.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        // The text starts 15 dp in from the left padding.
        c.drawText(text, left + 15 * density, baseline, textPaint);
    }
}
