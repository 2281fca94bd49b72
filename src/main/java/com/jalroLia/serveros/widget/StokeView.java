/*
 * Draws a white 1dp stroked rectangle along the view's measured bounds and, by default, measures
 * the view square. aspectMode comes from a styled attribute. With 1, the default, the height spec
 * is a copy of the width spec; any other value keeps normal measurement.
 */
package com.jalroLia.serveros.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.base.ResourceIds;
import app.util.CommonUtils;

/**
 * @FileDescription 拓展框
 */
public class StokeView extends View {
	public Paint strokePaint;
	public Context viewContext;
	/**
	 * 为 1 时宽高相同
	 */
	public int aspectMode = 1;

	public StokeView(Context context) {
		this(context, null);
	}

	public StokeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StokeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.stokeView);
		aspectMode = a.getInt(ResourceIds.stokeViewAspectMode, 1);
		a.recycle();
		// Assigned before initPaint, which reads it for the dp conversion.
		viewContext = context;
		initPaint();
	}

	public final void initPaint() {
		strokePaint = new Paint();
		strokePaint.setColor(0xFFFFFFFF);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(CommonUtils.Companion.dpToPx(viewContext, 1f));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A stroke is centred on the rectangle's edges, so about half its width lies outside the
		// view's bounds.
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), strokePaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectMode == 1) {
			// Passing the width spec as the height makes the height follow the width; for example,
			// EXACTLY 100px gives 100 × 100.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
