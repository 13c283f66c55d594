/*
 * Stacks a button and a progress bar in one frame with only one of them visible at a time. Button
 * clicks go to the listener with this item as sender, and showProgress swaps which of the two
 * shows.
 */
package com.galnovex.ism.view.refreshactionitem;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;

/**
 * ActionBar 上的刷新按钮（菜单项的 actionViewClass）：点击时通知 RefreshActionListener，
 * 刷新中（showProgress(true)）显示进度、隐藏按钮。
 */
public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

	public interface RefreshActionListener {
		void onRefreshButtonClick(RefreshActionItem sender);
	}

	private Button refreshButton;
	private ProgressBar progressBar;
	private RefreshActionListener refreshActionListener;

	public RefreshActionItem(Context context) {
		super(context);
		refreshButton = new Button(context);
		refreshButton.setOnClickListener(this);
		addView(refreshButton);
		progressBar = new ProgressBar(context);
		// Starts hidden so the item first appears as a plain button.
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
	}

	/** 按钮上显示菜单项的标题 */
	public void setMenuItem(MenuItem menuItem) {
		refreshButton.setText(menuItem.getTitle());
	}

	public void setProgressIndicatorType(ProgressIndicatorType type) {
		// INDETERMINATE turns on spinning mode; any other value, null included, turns it off.
		progressBar.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE);
	}

	public void setRefreshActionListener(RefreshActionListener listener) {
		this.refreshActionListener = listener;
	}

	public void showProgress(boolean show) {
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		refreshButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks do nothing.
		if (refreshActionListener != null) {
			refreshActionListener.onRefreshButtonClick(this);
		}
	}
}
