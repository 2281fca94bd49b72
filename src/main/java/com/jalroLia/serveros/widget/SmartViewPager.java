package com.jalroLia.serveros.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.base.ViewIds;

import com.google.android.material.tabs.TabLayout;

/**
 * @FileDescription 智能感知左右滑动页切换
 */
public class SmartViewPager extends ViewPager {
	public float downX;
	public float downY;

	public SmartViewPager(Context context) {
		super(context);
	}

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Touches on the current page's TabLayout are never intercepted, so the tabs can scroll
		// themselves.
		if (isTouchInTabLayout(event))
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// The down event is still passed to ViewPager so that its own drag tracking
				// starts.
				return super.onInterceptTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX();
				float moveY = event.getY();
				float deltaX = Math.abs(moveX - downX);
				float deltaY = Math.abs(moveY - downY);
				// The pager takes over the gesture once horizontal travel exceeds vertical travel.
				// Ties stay with the child.
				return deltaX > deltaY;
			default:
				return super.onInterceptTouchEvent(event);
		}
	}

	/**
	 * 判断是否在滑动栏点击
	 */
	public final boolean isTouchInTabLayout(MotionEvent event) {
		View view = getChildAt(getCurrentItem());
		if (view == null) {
			return false;
		}
		TabLayout tabLayout = view.findViewById(ViewIds.tabLayout);
		if (tabLayout == null) {
			return false;
		}
		int[] location = new int[2];
		tabLayout.getLocationOnScreen(location);
		// Raw screen coordinates are used to match getLocationOnScreen, and the edges count as
		// inside.
		float x = event.getRawX();
		float y = event.getRawY();
		return x >= location[0] && x <= location[0] + tabLayout.getWidth() && y >= location[1] && y <= location[1] +
				tabLayout.getHeight();
	}
}
