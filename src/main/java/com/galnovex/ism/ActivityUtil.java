/*
 * Static helpers that start screens from a given activity through explicit Intents; only the login
 * route also clears the activities above its target.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ActivityUtil {

	/**
	 * 回到登录页（会话失效、注册或重置密码之后），关掉它上面的页面
	 */
	public static void goToLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, UnionAppLoginActivity.class);
		// If the login screen is already in the task, every activity above it is finished, so Back
		// cannot reach them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void goToResetPasswdByEmailActivity(Activity activity) {
		activity.startActivity(new Intent(activity,
				ResetPasswdByEmailFirstStepActivity.class));
	}

	public static void goToResetPasswdByMobileActivity(Activity activity) {
		activity.startActivity(new Intent(activity,
				ResetPasswdByMobilephoneFirstStepActivity.class));
	}

	public static void finish(Activity activity) {
		activity.finish();
	}
}
