/*
 * Horizontal LinearLayout that, after the normal measure pass, measures its children again from
 * the last to the first. Each child may take at most the width left of the child after it. The
 * layout then narrows its own measured width to the children's total when they fit. The child*
 * fields and remainingWidth are scratch values that every pass overwrites. computeChildLeft
 * supplies each child's right edge by recursing toward the last child.
 */
package com.jalroLia.serveros.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * @FileDescription 子视图从右到左展开的横向布局
 */
public class RearFirstLinearlayout extends LinearLayout {
	/**
	 * When false, or when the orientation is vertical, only LinearLayout's own measurement
	 * applies.
	 */
	public boolean layoutEnabled = true;
	public int childLeft;
	public int childTop;
	public int childRight;
	public int childBottom;
	public int remainingWidth;

	public RearFirstLinearlayout(Context context) {
		this(context, null);
	}

	public RearFirstLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isHorizontal() && layoutEnabled) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = getMeasuredHeight();
			int childCount = getChildCount();

			childLeft = 0;
			childTop = 0;
			childRight = 0;
			childBottom = 0;
			remainingWidth = widthSize;

			int totalWidth = 0;
			for (int i = childCount - 1; i >= 0; i--) {
				View child = getChildAt(i);
				// A height spec of 0 is UNSPECIFIED, so the child chooses its own height, while
				// its width is capped by what the later children left over.
				child.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST), 0);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				totalWidth += childWidth;

				// This works because the loop runs backwards, so every child after i already has
				// its measured width.
				childRight = computeChildLeft(i, childCount, widthSize);

				childLeft = childRight - childWidth;
				childBottom = childTop + childHeight;
				remainingWidth = childLeft;
			}

			// Example: width 300 with children 100 and 80 wide gives totalWidth 180, so the
			// measured width is 180.
			if (totalWidth <= widthSize)
				setMeasuredDimension(totalWidth, heightSize);
			else
				setMeasuredDimension(widthSize, heightSize);
		}
	}

	/**
	 * 计算第 index 个子视图的右边界(从最右侧依次向左排列)
	 */
	public int computeChildLeft(int index, int childCount, int widthSize) {
		// Example: 3 children, width 300, right padding 10: index 2 gives 290, and index 1 gives
		// 290 minus child 2's width.
		if (index < childCount - 1)
			return computeChildLeft(index + 1, childCount, widthSize) - getChildAt(index + 1).getMeasuredWidth();
		return widthSize - getPaddingRight();
	}

	public final boolean isHorizontal() {
		return getOrientation() == HORIZONTAL;
	}

}
