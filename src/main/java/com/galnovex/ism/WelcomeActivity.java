/*
 * Shows a full-screen splash for two seconds, then opens the main tabs if a session token is
 * stored and the login screen otherwise, finishing itself in either case.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.UserSession;

/**
 * ISM 引导页类
 *
 */
public class WelcomeActivity extends Activity {

	static final String TAG = WelcomeActivity.class.getName();
	private ISMApplication application;
	private ImageView splashIv;
	/**
	 * The delay is in milliseconds, as postDelayed expects.
	 */
	private final int splashDelay = 2000;//闪屏时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_splash);
		application = (ISMApplication) getApplication();
		splashIv = (ImageView) findViewById(R.id.splsh_iv);
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		// The Handler is created on the main thread, so the runnable runs there once the delay has
		// passed.
		new Handler().postDelayed(new SplashDelayRunnable(WelcomeActivity.this), splashDelay);
		application.addActivity(WelcomeActivity.this);

	}

	private void clearSplashImage(ImageView splashImage) {
		Drawable drawable = splashImage.getDrawable();
		if (drawable != null) {
			// Detaching the callback stops the drawable from holding a reference back to the view
			// once onStop clears the image.
			drawable.setCallback(null);
		}
		splashImage.setImageDrawable(null);
	}
	

	@Override
	protected void onStop() {
		clearSplashImage(splashIv);
		super.onStop();
	}

	/**
	 * 闪屏结束：保存了登录会话时进入主页，否则进入登录页
	 */
	static class SplashDelayRunnable implements Runnable {
		private final WelcomeActivity activity;

		SplashDelayRunnable(WelcomeActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// Only a null token sends the user to login. Any non-null token opens the main tabs
			// without being checked with the server first.
			Class<?> next = UserSession.getToken() == null ? UnionAppLoginActivity.class
					: MainTabActivity.class;
			activity.startActivity(new Intent(activity, next));
			activity.finish();
		}
	}
}
