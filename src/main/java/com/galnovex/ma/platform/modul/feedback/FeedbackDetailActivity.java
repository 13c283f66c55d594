/*
 * Shows one saved feedback as plain text in a padded TextView, found by the id passed in the
 * intent.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galnovex.ma.platform.model.Feedback;

/**
 * 
 * <ul>
 * <li>反馈详情：内容、联系方式和时间（extra fbid）</li>
 * </ul>
 * 
 */
public class FeedbackDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		Feedback feedback = MaFeedbackAgent.getFeedback(this, getIntent().getStringExtra("fbid"));
		// An unknown or missing id yields null, and the screen stays blank instead of failing.
		if (feedback != null) {
			// Content first, then a blank line, then contact and time each on its own line.
			text.setText(feedback.content + "\n\n" + feedback.contact + "\n" + feedback.time);
		}
		setContentView(text);
	}
}
