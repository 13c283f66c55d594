/*
 * Wraps a target view in a new FrameLayout at the target's old place and stacks the badge on top,
 * then pins the badge to a frame corner chosen by position and margins. Every setter reruns
 * applyLayout, so changes show at once, while show and hide only toggle visibility.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标控件一角的小数字。目标控件被放进一个 FrameLayout，角标叠在它上面；
 * 创建后隐藏，show() 显示。
 */
public class BadgeView extends TextView {

	/** 位置：1 左上，2 右上，3 左下，4 右下 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int position = POSITION_TOP_RIGHT;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
		// With a parent, the frame takes the target's index and layout params, so siblings keep
		// their order and the frame sizes as the target did; without a parent the frame is left
		// unattached.
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, params);
		}
		// The badge is added after the target so FrameLayout draws it above.
		frame.addView(target);
		frame.addView(this);
		applyLayout();
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyLayout();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
		applyLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Any value other than 1 and 3 counts as right, and any other than 1 and 2 as bottom, so
		// an unknown position such as 0 lands bottom right.
		boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
		boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
		params.gravity = (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
		params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(params);
	}
}
