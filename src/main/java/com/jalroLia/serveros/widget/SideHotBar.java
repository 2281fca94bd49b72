/*
 * Vertical index bar over a fixed list that starts with '#' and continues with A–Z. The '#' row is
 * drawn as the bitmap loaded in the constructor, and the other rows as text. A touch maps to a row
 * by dividing its y by the view height. Moves onto a new row report that label, and releases
 * report a row clamped to the list, both through the listener.
 */
package com.jalroLia.serveros.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.base.DrawableIds;
import app.base.callback.OnTouchingLetterChangedListener;
import app.util.CommonUtils;

/**
 * 字母索引栏,"#" 位置显示图标
 */
public class SideHotBar extends View {
	public static String[] indexLabels = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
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
	 * 图标
	 */
	public Bitmap hotIcon;

	public SideHotBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		hotIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.hotIcon);
	}

	public SideHotBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideHotBar(Context context) {
		this(context, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldSelected = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;

		final float factor = y / getHeight();
		// Example: height 540 with 27 labels and y = 100 gives 0.185 × 27, which truncates to 5,
		// "E". A y just above the top still truncates to 0.
		final int indexOfLetter = (int) (factor * indexLabels.length);// 点击y坐标所占总高度的比例*b数组的长度就等于点击b中的个数.

		switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectedIndex = -1;
				invalidate();
				// Any exception is swallowed. A release outside the bar reports the nearest
				// end label.
				try {
					if (listener != null)
						listener.onTouchingLetterReleased(indexLabels[Math.max(0, Math.min(indexOfLetter, indexLabels.length - 1))]);
				} catch (Exception e) {
				}
				break;
			default:
				// A move outside the rows keeps the previous selection.
				if (oldSelected != indexOfLetter) {
					if (indexOfLetter >= 0 && indexOfLetter < indexLabels.length) {
						try {
							if (listener != null) {
								listener.onTouchingLetterChanged(indexLabels[indexOfLetter]);
							}
						} catch (Exception e) {
						}
						selectedIndex = indexOfLetter;
						invalidate();
					}
				}
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int height = getHeight();// 获取对应高度
		final int width = getWidth();// 获取对应宽度
		// Integer division, for example 540 / 27 = 20; any leftover pixels stay below the last
		// row.
		final int singleHeight = height / indexLabels.length;// 每个字母占的高度

		float xPos;
		float yPos;

		for (int i = 0; i < indexLabels.length; i++) {
			// x坐标等于中间-字符串宽度的一半.
			xPos = width / 2f - paint.measureText(indexLabels[i]) / 2;
			// The baseline sits at the row's bottom edge.
			yPos = singleHeight * i + singleHeight;
			if ("#".equals(indexLabels[i])) {
				float countHalfHeight = hotIcon.getHeight() / 2f;
				// The icon is centred vertically on that bottom edge, with its left edge where the
				// '#' text would start using the paint's current settings.
				canvas.drawBitmap(hotIcon, xPos, yPos - countHalfHeight, null);
				continue;
			}
			paint.setColor(Color.rgb(33, 65, 98));// 字母颜色
			paint.setColor(0xff8b8b8b);
			paint.setAntiAlias(true);// 抗锯齿
			paint.setTextSize(CommonUtils.dpToPx(getContext(), 10f));// 字体大小
			// x is worked out again after the text size is set, because measureText depends on it.
			xPos = width / 2f - paint.measureText(indexLabels[i]) / 2;
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#000000"));// 按下字母颜色
				paint.setFakeBoldText(true);// 字母加粗
			}

			canvas.drawText(indexLabels[i], xPos, yPos, paint);// 绘制文本
			// Clears the colour, size and bold before the next row.
			paint.reset();// 重置画笔
		}
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchListener = onTouchingLetterChangedListener;
	}

}
