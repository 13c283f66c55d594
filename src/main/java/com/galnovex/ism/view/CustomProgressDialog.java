/*
 * Dialog that shows a loading message. onCreate inflates the given layout, or
 * custom_progress_dialog with its matching style, and puts the message into its loadingmsg_tv
 * TextView. Any layout passed in must contain a TextView with that id.
 */
package com.galnovex.ism.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.ism.R;

/**
 * 自定义ProcessDialog
 * 
 */
public class CustomProgressDialog extends Dialog {

	private String message;
	private Context context;
	private int layoutId;

	/**
	 * message is only read in onCreate, so it must be set before the dialog is first shown.
	 */
	public CustomProgressDialog(Context context, int theme, int layoutId,
			String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.layoutId = layoutId;
	}

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.custom_progress_dialog);
		this.context = context;
		this.message = message;
		this.layoutId = R.layout.custom_progress_dialog;
	}

	/**
	 * 页面加载完成（或超时）时关闭
	 */
	public void outtimeCancel() {
		// Dismisses only a dialog that is showing, so a call after the dialog has closed has no
		// effect.
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View loadingView = inflater.inflate(layoutId, null);
		TextView messageTextView = (TextView) loadingView
				.findViewById(R.id.loadingmsg_tv);
		messageTextView.setText(message);
		setContentView(loadingView);
	}

}
