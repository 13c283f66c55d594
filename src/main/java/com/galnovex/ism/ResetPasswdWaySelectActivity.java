/*
 * Lets the user choose how to reset a password: the phone button and the email button each open
 * the matching reset flow through ActivityUtil, and back closes the screen.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * 重置密码方式选择页面
 * 
 * @file ResetPasswdWaySelectActivity.java
 */
public class ResetPasswdWaySelectActivity extends Activity {

	private View backButton;

	private View byMobilephoneButton;
	private View byEmailButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resetpasswdway_select);
		
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		byMobilephoneButton = findViewById(R.id.resetpasswd_by_mobilephone_btn);
		byMobilephoneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation goes through ActivityUtil, which starts the phone reset flow that
				// begins with the verification-code step.
				ActivityUtil.goToResetPasswdByMobileActivity(ResetPasswdWaySelectActivity.this);
			}
		});
		
		byEmailButton = findViewById(R.id.resetpasswd_by_email_btn);
		
		byEmailButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The email button starts the email-based reset flow through ActivityUtil in the
				// same way.
				ActivityUtil.goToResetPasswdByEmailActivity(ResetPasswdWaySelectActivity.this);
			}
		});
	}

}
