/*
 * Vertical index bar over a fixed list of A–Z, '#' and '群', drawn as text in equal rows that split
 * the view height. The touch y divided by the height picks a row. Moves that land on a new row
 * notify the listener and show the label in the optional hint TextView. Releases hide the hint and
 * report a row clamped to the list. The text colour comes from the same styled attribute that
 * SideBar reads.
 */
package com.jalroLia.serveros.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.base.ResourceIds;
import app.base.callback.OnTouchingLetterChangedListener;

public class SideLabelBar extends View {
	public static String[] indexLabels = { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#", "群" };
	public OnTouchingLetterChangedListener touchListener;
	/**
	 * 当前选中的字母位置
	 */
	public int selectedIndex = -1;
	/**
	 * 画笔对象
	 */
	public final Paint paint = new Paint();
	/**
	 * 显示的字体
	 */
	public TextView hintView;

	/**
	 * 字母条字母颜色
	 */
	public int textColor = 0xff333333;

	public SideLabelBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.sideBar);
		textColor = array.getColor(ResourceIds.sideBarTextColor, textColor);
		array.recycle();
	}

	public SideLabelBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideLabelBar(Context context) {
		this(context, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelected = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;

		final float factor = y / getHeight();
		// Example: height 560 with 28 labels and y = 300 gives 0.536 × 28, which truncates to 15,
		// "P".
		final int indexOfLetter = (int) (factor * indexLabels.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			// Any exception is swallowed. A release outside the bar reports the nearest end label.
			try {
				if (listener != null)
					listener.onTouchingLetterReleased(indexLabels[Math.max(0, Math.min(indexOfLetter, indexLabels.length - 1))]);
			} catch (Exception e) {
			}
			break;
		default:
			// Only a change of row acts; a move outside the rows keeps the previous selection.
			if (oldSelected != indexOfLetter) {
				if (indexOfLetter >= 0 && indexOfLetter < indexLabels.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(indexLabels[indexOfLetter]);
					}
					if (hintView != null) {
						hintView.setText(indexLabels[indexOfLetter]);
						hintView.setVisibility(VISIBLE);
					}
					selectedIndex = indexOfLetter;
					invalidate();
				}
			}
		}
		// Every event is consumed, so the whole gesture arrives here.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();
		final int width = getWidth();
		// Integer division, for example 560 / 28 = 20; leftover pixels stay at the bottom.
		final int singleHeight = height / indexLabels.length;

		float xPos;
		float yPos;

		for (int i = 0; i < indexLabels.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setColor(textColor);
			paint.setAntiAlias(true);
			paint.setTextSize(getContext().getResources().getDisplayMetrics().density * 12);
			// The pressed colour and bold are applied before xPos is computed for this row.
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#222222"));
				paint.setFakeBoldText(true);
			}
			xPos = width / 2f - paint.measureText(indexLabels[i]) / 2;
			yPos = singleHeight * i + singleHeight;
			canvas.drawText(indexLabels[i], xPos, yPos, paint);
			// Resets the paint so the next row starts from its defaults.
			paint.reset();
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchListener = onTouchingLetterChangedListener;
	}

	public void setTextView(TextView textView) {
		this.hintView = textView;
	}

}
