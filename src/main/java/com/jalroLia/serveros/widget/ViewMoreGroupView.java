/*
 * Settings-style row whose layout comes from getLayoutId for BaseLayout. The constructor reads
 * styled attributes into fields: icon, title, subtitle, message text with its colour and size,
 * right icon, and the arrow, divider and badge flags. initViews then looks up the child views and
 * applies those fields, and the later setters update the same child views. A text watcher on the
 * message view sets its gravity to end when the text fits on one line and to start when it wraps.
 */
package com.jalroLia.serveros.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.LayoutIds;
import app.base.ResourceIds;
import app.base.ViewIds;

/**
 * @FileDescription 自定义视图组件
 */
public class ViewMoreGroupView extends BaseLayout {

	public TextView msgCountView;
	public TextView subtitleView;
	public TextView titleView;
	public ImageView iconView;
	public View hintLayout;
	public View arrowView;
	public ImageView rightIconView;
	/**
	 * A grey default that the message-colour attribute overrides.
	 */
	public int hintTextColor = Color.parseColor("#999999");
	public Drawable iconDrawable;
	public String titleText;
	public String subtitleText;
	public int titleTextSize;
	public int msgCountTextSize;
	public boolean arrowShown;
	public String msgCountText;
	public Drawable rightIconDrawable;
	public boolean dividerVisible;
	public boolean badgeVisible;

	public ViewMoreGroupView(Context context) {
		this(context, null, 0);
	}

	public ViewMoreGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewMoreGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.viewMoreGroupView);
		iconDrawable = array.getDrawable(ResourceIds.viewMoreGroupViewIcon);
		titleText = array.getString(ResourceIds.viewMoreGroupViewTitle);
		// Sizes are read as plain ints; TextView.setTextSize treats them as sp, with defaults of
		// 13 for the title and 16 for the message.
		titleTextSize = array.getInt(ResourceIds.viewMoreGroupViewTitleSize, 13);
		hintTextColor = array.getColor(ResourceIds.viewMoreGroupViewMsgCountColor, hintTextColor);
		msgCountTextSize = array.getInt(ResourceIds.viewMoreGroupViewMsgCountSize, 16);
		arrowShown = array.getBoolean(ResourceIds.viewMoreGroupViewShowArrow, true);
		msgCountText = array.getString(ResourceIds.viewMoreGroupViewMsgCount);
		subtitleText = array.getString(ResourceIds.viewMoreGroupViewSubtitle);
		rightIconDrawable = array.getDrawable(ResourceIds.viewMoreGroupViewRightIcon);
		dividerVisible = array.getBoolean(ResourceIds.viewMoreGroupViewShowDivider, false);
		badgeVisible = array.getBoolean(ResourceIds.viewMoreGroupViewShowBadge, true);
		array.recycle();
		// Must run after the attributes are read, because it applies these fields to child views
		// that already exist after super.
		initViews();
	}

	public final void initViews() {
		msgCountView = findViewById(ViewIds.msgCount);
		subtitleView = findViewById(ViewIds.subtitle);
		msgCountView.setTextColor(hintTextColor);
		msgCountView.setTextSize(msgCountTextSize);
		// A missing or empty attribute leaves the layout's own text in place.
		if (!TextUtils.isEmpty(msgCountText)) {
			msgCountView.setText(msgCountText);
		}
		titleView = findViewById(ViewIds.title);
		iconView = findViewById(ViewIds.icon);
		hintLayout = findViewById(ViewIds.hintLayout);
		titleView.setTextSize(titleTextSize);
		arrowView = findViewById(ViewIds.arrow);
		arrowView.setVisibility(arrowShown ? View.VISIBLE : View.GONE);
		rightIconView = findViewById(ViewIds.rightIcon);
		View badgeView = findViewById(ViewIds.badge);
		badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
		View dividerView = findViewById(ViewIds.divider);
		dividerView.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
		if (iconDrawable != null) {
			iconView.setImageDrawable(iconDrawable);
		} else {
			// Without an icon drawable, the icon view is removed from the layout.
			iconView.setVisibility(GONE);
		}
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}

		if (!TextUtils.isEmpty(subtitleText)) {
			subtitleView.setText(subtitleText);
		}

		// The right icon is shown only when a drawable is given; otherwise its visibility stays as
		// the layout sets it.
		if (rightIconDrawable != null) {
			rightIconView.setVisibility(View.VISIBLE);
			rightIconView.setImageDrawable(rightIconDrawable);
		}
		msgCountView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Before the first layout pass getLayout returns null, and the gravity is left
				// unchanged.
				Layout layout = msgCountView.getLayout();
				if (layout != null) {
					if (layout.getLineCount() == 1) {
						msgCountView.setGravity(Gravity.END);
					} else {
						msgCountView.setGravity(Gravity.START);
					}
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.viewMoreGroup;
	}

	/**
	 * Returns the message text trimmed, or "" when the view was not found.
	 */
	public String getText() {
		if (msgCountView != null) {
			return msgCountView.getText().toString().trim();
		} else {
			return "";
		}
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setArrowVisible(int visibility) {
		arrowView.setVisibility(visibility);
	}

	public void setHintVisible(boolean visible) {
		if (hintLayout != null)
			hintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setMsgCount(String count) {
		// Both null and "" clear the message text.
		if (TextUtils.isEmpty(count)) {
			msgCountView.setText("");
		} else {
			msgCountView.setText(count);
		}
	}

	public void setMsgCoutIsSingleLine(boolean isSingleLine) {
		msgCountView.setSingleLine(isSingleLine);
	}

	public void setTitle(String title) {
		try {
			// A null or empty title is ignored, so the current text is kept.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitleColor(String color) {
		try {
			if (!TextUtils.isEmpty(color)) {
				// Color.parseColor throws for a string it cannot read, such as "red1"; the
				// exception is caught and printed, and the colour stays unchanged.
				titleView.setTextColor(Color.parseColor(color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
