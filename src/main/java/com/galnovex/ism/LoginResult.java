/*
 * Shared reactions to failed server results, each showing a toast on the given activity; an
 * expired session also returns to the login screen.
 */
package com.galnovex.ism;

import android.app.Activity;

import com.galnovex.ism.util.ToastUtils;

/**
 * 接口结果的共同处理
 */
public class LoginResult {

	/**
	 * 令牌失效：提示后转到登录页
	 */
	public static void doWhenLoginFailed(Activity activity) {
		ToastUtils.show(activity, R.string.common_session_invalid);
		ActivityUtil.goToLoginActivity(activity);
	}

	/**
	 * 结果的错误码不为 0：显示错误信息
	 */
	public static void handleNotZeroECode(Activity activity, String errormsg) {
		ToastUtils.show(activity, errormsg);
	}
}
