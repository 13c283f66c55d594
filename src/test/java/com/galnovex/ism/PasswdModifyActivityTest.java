/*
 * Exercises the password-change screen through its three fields and submit button, reading the
 * latest toast after each attempt. One test runs six invalid inputs in a single screen and
 * requires that none of them reach the server. The other gets the server's message for a wrong old
 * password, then changes the password and calls the sign-in request directly to see the new
 * password accepted and the old one refused. Each test builds the activity field before it calls
 * submit.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.vo.UserLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change password: the input rules in their order, the server's refusal, and the new password signing in. */
@RunWith(RobolectricTestRunner.class)
public class PasswdModifyActivityTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	private PasswdModifyActivity activity;

	/**
	 * Fills all three fields and clicks submit; the activity field must already hold a built
	 * screen.
	 */
	private void submit(String oldPasswd, String newPasswd, String confirm) {
		((EditText) activity.findViewById(R.id.old_passwd)).setText(oldPasswd);
		((EditText) activity.findViewById(R.id.new_pass)).setText(newPasswd);
		((EditText) activity.findViewById(R.id.new_pass_again)).setText(confirm);
		activity.findViewById(R.id.submit).performClick();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void theFiveChecksInOrder() {
		ism.signIn("u1001");
		activity = Robolectric.buildActivity(PasswdModifyActivity.class).setup().get();
		// Rows are old, new, confirm and expected toast, in the screen's check order: old empty,
		// new empty, new format, confirm empty, mismatch. A lone space counts as empty, and both a
		// space inside the password and a five-character password fail the format check.
		String[][] cases = {
				{ " ", "newpass1", "newpass1", text(R.string.old_passwd_empty) },
				{ "pass1234", " ", "", text(R.string.verify_newpasswd_null_tip) },
				{ "pass1234", "abc 123", "", text(R.string.verify_newpasswd_format_tip) },
				{ "pass1234", "abc12", "abc12", text(R.string.verify_newpasswd_format_tip) },
				{ "pass1234", "newpass1", "", text(R.string.verify_newpasswdagain_null_tip) },
				{ "pass1234", "newpass1", "newpass2", text(R.string.verify_newpasswd_diff_tip) } };
		for (String[] c : cases) {
			submit(c[0], c[1], c[2]);
			// The assertion message names the row's three inputs, so a failing case can be found.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// No row reaches the server, because every failing check here is made on the screen.
		assertEquals(0, ism.server.answered());
	}

	@Test
	public void wrongOldPasswordShowsTheServersErrorAndTheNewOneSignsIn() throws Exception {
		ism.signIn("u1001");
		activity = Robolectric.buildActivity(PasswdModifyActivity.class).setup().get();
		submit("wrong99", "newpass1", "newpass1");
		// The request is asynchronous, so the test polls for the server's wrong-old-password text.
		IsmServerRule.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The new password mixes an ASCII comma with a full-width full stop, and the sign-in check
		// below accepts it exactly as typed.
		submit("pass1234", "new,pass。1", "new,pass。1");
		IsmServerRule.waitFor(() -> activity.isFinishing());
		assertEquals(text(R.string.passwd_modify_success), ShadowToast.getTextOfLatestToast());
		// The header code is "0" for the new password and "1" for the old one, which no longer
		// signs in.
		assertEquals("0", signIn("13800000001", "new,pass。1"));
		assertEquals("1", signIn("13800000001", "pass1234"));
	}

	/** The sign-in's request for the account: the ticket's header code ("0": signed in). */
	private static String signIn(String account, String password) throws Exception {
		// The one-element array lets the anonymous listener hand the reply out; waitFor polls
		// until it is set.
		String[] reply = new String[1];
		RequestTask task = new RequestTask(1);
		task.url = UrlBuilder.getLoginUrl();
		task.execute(new RequestTask2(RuntimeEnvironment.getApplication(), new RequestTask2.RequestTaskListener2() {
			public void onStart() {
			}

			public void onSuccess(String result) {
				reply[0] = result;
			}

			public void onSessionInvalid(String info) {
			}

			public void onFailure(String error) {
			}
		}, ServerConfig.getInstance()), JsonUtil.toJson(new UserLogin(account, password, null)));
		IsmServerRule.waitFor(() -> reply[0] != null);
		assertTrue(reply[0], reply[0].contains("header"));
		return JSON.parseObject(reply[0]).getJSONObject("header").getString("code");
	}
}
