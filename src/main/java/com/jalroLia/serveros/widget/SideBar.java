/*
 * Vertical index bar that draws a list of letters, either the default A–Z plus '#' or a copy set
 * through setIndexLetters. dispatchTouchEvent turns the touch y into a row using the same
 * getLetterHeight and getLettersTop that onDraw uses, so the hit areas match the drawn rows. It
 * reports row changes and releases to the listener and shows the pressed letter in an optional
 * hint TextView. In compact mode, rows are capped at itemHeight and offset by the top padding, and
 * onMeasure sizes the view from the letter count; otherwise the rows share the whole height.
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

/**
 * 索引栏
 */
public class SideBar extends View {
	public static String[] defaultIndexLetters = { "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	public OnTouchingLetterChangedListener touchListener;
	/**
	 * 当前选中的字母位置
	 */
	public int selectedIndex = -1;
	/**
	 * 画笔对象
	 */
	public Paint paint = new Paint();
	/**
	 * 显示的字体
	 */
	public TextView letterHintView;

	/**
	 * 字母条字母颜色
	 */
	public int textColor = 0xff333333;
	public String[] customLetters;
	/**
	 * The row height cap in compact mode, and the per-letter height that compact onMeasure uses.
	 */
	public int itemHeight;
	public boolean compactMode;

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 20dp rounded, and at least 1 px; for example, density 2.0 gives 40.
		this.itemHeight = Math.max(1, Math.round(20f * getResources().getDisplayMetrics().density));
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.sideBar);
		textColor = array.getColor(ResourceIds.sideBarTextColor, textColor);
		array.recycle();
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context) {
		this(context, null);
	}

	private String[] getIndexLetters() {
		return customLetters == null ? defaultIndexLetters : customLetters;
	}

	private float getLettersTop() {
		return compactMode ? getPaddingTop() : 0;
	}

	/**
	 * Example with height 600 and padding 10 top and bottom for 27 letters: compact gives
	 * min(itemHeight, 580/27 ≈ 21.5), while normal mode gives 600/27 ≈ 22.2.
	 */
	public final float getLetterHeight(int letterCount) {
		if (letterCount == 0) {
			return 0f;
		}
		if (!compactMode) {
			return getHeight() / (float) letterCount;
		}
		int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		return Math.min(itemHeight, contentHeight / (float) letterCount);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelected = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;
		final String[] letters = getIndexLetters();
		final float letterHeight = getLetterHeight(letters.length);
		final float offsetY = y - getLettersTop();
		final int c;
		// The row counts only inside the letters area; above, below or with zero height, c is -1.
		if (letterHeight > 0f && offsetY >= 0f && offsetY < letters.length * letterHeight) {
			c = (int) (offsetY / letterHeight);
		} else {
			c = -1;
		}

		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectedIndex = -1;
				invalidate();
				if (letterHintView != null) {
					letterHintView.setVisibility(View.INVISIBLE);
				}
				// A release reports the letter under the finger only when it lies on a row;
				// outside, no callback is made.
				if (listener != null && c >= 0 && c < letters.length) {
					listener.onTouchingLetterReleased(letters[c]);
				}
				break;
			default:
				// Down and move events act only when the row changes, so the listener is not
				// called again for the same letter.
				if (oldSelected != c) {
					if (c >= 0 && c < letters.length) {
						if (listener != null) {
							listener.onTouchingLetterChanged(letters[c]);
						}
						if (letterHintView != null) {
							letterHintView.setText(letters[c]);
							letterHintView.setVisibility(VISIBLE);
						}
						selectedIndex = c;
						invalidate();
					} else {
						selectedIndex = -1;
						if (letterHintView != null) {
							letterHintView.setVisibility(View.INVISIBLE);
						}
						invalidate();
					}
				}
				break;
		}
		// Every event is consumed, so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();// 获取对应宽度
		final String[] letters = getIndexLetters();
		if (letters.length == 0) {
			return;
		}
		final float letterHeight = getLetterHeight(letters.length);// 每个字母占的高度
		final float lettersTop = getLettersTop();// 字母区域顶部

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));// 字母颜色
			paint.setColor(textColor);
			paint.setAntiAlias(true);// 抗锯齿
			paint.setTextSize(getContext().getResources().getDisplayMetrics().density * 12);// 字体大小
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// Compact mode centres the text in its row, at row middle minus half of (ascent +
			// descent); normal mode puts the baseline at the row's bottom edge.
			float baseline = compactMode
				? lettersTop + (i + 0.5f) * letterHeight - (fontMetrics.ascent + fontMetrics.descent) / 2
				: letterHeight * (i + 1);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#222222"));// 按下字母颜色
				paint.setFakeBoldText(true);// 字母加粗
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2f - paint.measureText(letters[i]) / 2;

			canvas.drawText(letters[i], xPos, baseline, paint);// 绘制文本
			// Clears the bold and pressed colour so the next letter starts unselected; all
			// attributes are set again in each iteration.
			paint.reset();// 重置画笔
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!compactMode) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: 27 letters at itemHeight 40 with no padding gives 1080.
		int contentHeight = itemHeight * getIndexLetters().length
			+ getPaddingTop()
			+ getPaddingBottom();
		int contentWidth = Math.round(20f * getResources().getDisplayMetrics().density)
			+ getPaddingLeft()
			+ getPaddingRight();
		// resolveSize keeps an EXACTLY size and caps an AT_MOST one.
		int measuredWidth = resolveSize(Math.max(getSuggestedMinimumWidth(), contentWidth), widthMeasureSpec);
		int measuredHeight = resolveSize(Math.max(getSuggestedMinimumHeight(), contentHeight), heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public void setCompactMode(boolean compactMode) {
		// Setting the same mode does nothing, which avoids a needless relayout.
		if (this.compactMode == compactMode) {
			return;
		}
		this.compactMode = compactMode;
		this.selectedIndex = -1;
		requestLayout();
		invalidate();
	}

	public void setIndexLetters(String[] letters) {
		// The array is cloned, so later changes to the caller's array don't show; null brings back
		// the defaults.
		this.customLetters = letters == null ? null : letters.clone();
		this.selectedIndex = -1;
		requestLayout();
		invalidate();
	}

	/**
	 * 向外公开的方法
	 *
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchListener = onTouchingLetterChangedListener;
	}

	/**
	 * 设置字母栏显示字符
	 *
	 * @param textView
	 */
	public void setTextView(TextView textView) {
		this.letterHintView = textView;
	}

}
