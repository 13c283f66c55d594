/*
 * Pops up three actions for an answer comment and returns the choice to the caller. onCreate reads
 * isapproval and ishelpful from the launching intent and labels the favour and helpful items to
 * either do or undo. Each item writes its result into that same intent before finishing. A touch
 * that no item handles closes the popup without a result.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;

/**
 * Popup for a comment: favour, helpful and reply; the choice goes back as RESULT_OK with
 * "selected_action_item" (1 favour, 2 reply, 3 helpful), plus a "result" extra.
 */
public class AnswerCommentActionSelectActivity extends Activity {
	private ISMApplication app;

	private TextView favourText;
	private TextView replyText;
	private TextView helpfulText;

	Intent intent;

	private int isApproval;
	private int isHelpful;

	private void updateLabels() {
		if (this.isApproval == 1) {
			favourText.setText(getString(R.string.cancel_favour));
		} else {
			favourText.setText(getString(R.string.favour));
		}

		if (this.isHelpful == 1) {
			helpfulText.setText(getString(R.string.unhelpful));
		} else {
			helpfulText.setText(getString(R.string.helpful));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_actions);

		app = ((ISMApplication) getApplication());
		intent = getIntent();
		Bundle localBundle = intent.getExtras();

		// Both extras must be numeric strings; a missing or non-numeric value makes
		// Integer.valueOf throw, and the popup fails to open.
		isApproval = Integer.valueOf(localBundle.getString("isapproval"))
				.intValue();
		isHelpful = Integer.valueOf(localBundle.getString("ishelpful"))
				.intValue();

		// find comment action labels
		favourText = (TextView) findViewById(R.id.favour_item);
		favourText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// result is the state to apply next: 1 when the comment is not yet favoured, 0 to
				// undo. Example: isapproval "1" gives result 0, which matches the cancel label.
				int result = 0;
				if (isApproval == 0) {
					result = 1;
				}
				// Extras go into the launching intent, so the caller also gets back the isapproval
				// and ishelpful it sent.
				intent.putExtra("result", result);
				Activity localActivity = AnswerCommentActionSelectActivity.this;
				localActivity.setResult(RESULT_OK, intent.putExtra("selected_action_item", 1));
				AnswerCommentActionSelectActivity.this.finish();
			}
		});

		helpfulText = (TextView) findViewById(R.id.helpful_item);
		helpfulText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as favour: ishelpful "0" sends 1, and any other value sends 0.
				int result = 0;
				if (isHelpful == 0) {
					result = 1;
				}
				intent.putExtra("result", result);
				Activity localActivity = AnswerCommentActionSelectActivity.this;
				localActivity.setResult(RESULT_OK, intent.putExtra("selected_action_item", 3));
				AnswerCommentActionSelectActivity.this.finish();
			}
		});
		replyText = (TextView) findViewById(R.id.reply_item);
		replyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reply always sends 2; selected_action_item tells the caller which action was chosen.
				int result = 2;
				intent.putExtra("result", result);
				Activity localActivity = AnswerCommentActionSelectActivity.this;
				localActivity.setResult(RESULT_OK, intent.putExtra("selected_action_item", 2));

				AnswerCommentActionSelectActivity.this.finish();
			}
		});

		updateLabels();

		app.registerActivity(this);
	}

	/**
	 * Reached only for touches that no view consumes, such as those outside the items; finishing
	 * without setResult gives the caller RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
