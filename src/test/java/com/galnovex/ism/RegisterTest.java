/*
 * Drives registration through the screens themselves, starting each step from the intent the
 * previous one recorded. started() waits for and checks the next start, and next() also builds
 * that screen, so extras such as the temporary user travel between steps. toastAfter() and
 * askedAfter() wait for the reply a click triggers, and code() reads the verification code the
 * server stored so the test can type it. Refusal tests set inputs in the order the screens check
 * them, so each click gets one check further.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration through the real screens against the stand-in: a new client and a new consultant
 * register and then sign in; binding ID numbers; the refusals of the screens and of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits for the screen to start another one and checks which. */
	static Intent started(Activity from, Class<?> screen) throws Exception {
		// Peeking first leaves the intent queued until it is taken and checked.
		IsmServerRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the screen to start another one, checks which, and builds it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Built from the started intent, so the next screen gets the extras its predecessor set.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	static String toastAfter(Activity activity, int id) throws Exception {
		// Counts toasts instead of comparing text, since a reply may repeat the latest message.
		int toasts = ShadowToast.shownToastCount();
		click(activity, id);
		IsmServerRule.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the question that the reply asks (not the progress dialog). */
	static AlertDialog askedAfter(Activity activity, int id) throws Exception {
		click(activity, id);
		IsmServerRule.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so without this check the progress dialog shown
			// during the request would match first.
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String code(String field, String account) {
		// Reads the code from the vcodes row keyed by phone or e-mail, so the typed code is the
		// one the server issued.
		return ism.server.store.find("vcodes", field, account).getString("code");
	}

	/** Signs in on the real sign-in screen: it opens the main screen. */
	static void signsIn(String account, String password) throws Exception {
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		type(login, R.id.login_username, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		// Sign-in counts as successful only if the login screen starts the main screen.
		started(login, MainTabActivity.class);
	}

	/**
	 * The send button stays disabled with the countdown label; idling the looper for the full
	 * time, in simulated time, enables it again.
	 */
	static void assertCountdown(TextView sendButton, int seconds) {
		assertFalse(sendButton.isEnabled());
		assertEquals(seconds + " 秒后重发", sendButton.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		assertTrue(sendButton.isEnabled());
	}

	@Test
	public void newClientRegistersThenSignsIn() throws Exception {
		// The line-1 number carries a +86 prefix; the first step fills the phone field with the
		// prefix removed.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613900000009");
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		click(login, R.id.toregister_btn);
		RegisterActivity register = next(login, RegisterActivity.class);
		click(register, R.id.client_register_btn);
		RegisterClientFirstStepActivity first = next(register, RegisterClientFirstStepActivity.class);
		assertEquals("13900000009", first.telephoneEdit.getText().toString());
		type(first, R.id.input_username, "王五");
		assertEquals("验证码已发送", toastAfter(first, R.id.sendvcode_btn));
		// The client's resend waits 40 seconds; the consultant's waits 60.
		assertCountdown(first.sendVcodeBtn, 40);
		type(first, R.id.input_telephonevcode, code("mobilephone", "13900000009"));
		click(first, R.id.nextstep_btn);
		RegisterClientSecondStepActivity second = next(first, RegisterClientSecondStepActivity.class);
		type(second, R.id.input_passwd, "pw1234");
		type(second, R.id.input_repasswd, "pw1234");
		click(second, R.id.nextstep_btn);
		RegisterClientBindIdentifynoActivity bind = next(second, RegisterClientBindIdentifynoActivity.class);
		type(bind, R.id.et_identifyno, "110101199202022345");
		type(bind, R.id.et_identifyno_passwd, "id2345");
		click(bind, R.id.submit_btn);
		// The last client step returns to sign-in with a success toast, and the user is stored
		// under the phone.
		started(bind, UnionAppLoginActivity.class);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		assertEquals("王五", ism.server.store.find("users", "mobilephone", "13900000009").getString("username"));
		signsIn("13900000009", "pw1234");
	}

	@Test
	public void newConsultantRegistersThenSignsIn() throws Exception {
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		click(login, R.id.toregister_btn);
		RegisterActivity register = next(login, RegisterActivity.class);
		click(register, R.id.consultant_register_btn);
		RegisterConsultantFirstStepActivity first = next(register, RegisterConsultantFirstStepActivity.class);
		// The e-mail suffix is fixed text on the screen; the test types only the prefix, and the
		// code is stored under prefix plus suffix.
		assertEquals("@galnovex.com", ((TextView) first.findViewById(R.id.input_email_suffix)).getText().toString());
		type(first, R.id.input_username, "wangc");
		type(first, R.id.input_email_prefix, "wang");
		assertEquals("验证码已发送", toastAfter(first, R.id.sendvcode_btn));
		assertCountdown(first.sendVcodeButton, 60);
		type(first, R.id.input_emailvcode, code("email", "wang@galnovex.com"));
		click(first, R.id.nextstep_btn);
		RegisterConsultantSecondStepActivity second = next(first, RegisterConsultantSecondStepActivity.class);
		type(second, R.id.input_passwd, "cc1234");
		type(second, R.id.input_repasswd, "cc1234");
		click(second, R.id.nextstep_btn);
		// Consultants have no ID-binding step, so the second step returns to sign-in.
		started(second, UnionAppLoginActivity.class);
		signsIn("wangc", "cc1234");
	}

	@Test
	public void bindsIdNumberThenMainScreen() throws Exception {
		ism.signIn("u1001");
		RegisterBindIdentifynoActivity bind = Robolectric.buildActivity(RegisterBindIdentifynoActivity.class).setup().get();
		type(bind, R.id.et_identifyno, "110101198803033456");
		type(bind, R.id.et_identifyno_passwd, "id3456");
		// Success shows a toast quoting the bound number, and then the main screen starts.
		assertEquals("绑定成功，您已绑定身份证号【110101198803033456】", toastAfter(bind, R.id.submit_btn));
		started(bind, MainTabActivity.class);
		// started() takes each button's start from the queue, so the next check sees only the new
		// one.
		click(bind, R.id.skip_btn);
		started(bind, MainTabActivity.class);
		click(bind, R.id.bindnext_btn);
		started(bind, AccountBindIdentifynoActivity.class);
	}

	@Test
	public void bindRefusals() throws Exception {
		ism.signIn("u1002");
		RegisterBindIdentifynoActivity bind = Robolectric.buildActivity(RegisterBindIdentifynoActivity.class).setup().get();
		// An empty number gives an inline tip in showtip rather than a toast.
		click(bind, R.id.submit_btn);
		assertEquals("请输入身份证号", ((TextView) bind.findViewById(R.id.showtip)).getText().toString());
		// An unknown number, a wrong ID password and a number this user already bound each give
		// their own server message.
		String[][] cases = { { "110101190000000000", "x", "该身份证号不存在" },
				{ "110101198803033456", "wrong", "身份证号或密码错误" },
				{ "110101199001011234", "id1234", "您已绑定过该身份证号" } };
		for (String[] c : cases) {
			type(bind, R.id.et_identifyno, c[0]);
			type(bind, R.id.et_identifyno_passwd, c[1]);
			assertEquals(c[2], toastAfter(bind, R.id.submit_btn));
		}
		// A second user binding the same number gets a different message, and no screen starts.
		ism.signIn("u1001");
		bind = Robolectric.buildActivity(RegisterBindIdentifynoActivity.class).setup().get();
		type(bind, R.id.et_identifyno, "110101199001011234");
		type(bind, R.id.et_identifyno_passwd, "id1234");
		assertEquals("该身份证号已被其他用户绑定", toastAfter(bind, R.id.submit_btn));
		assertNull(shadowOf(bind).getNextStartedActivity());
	}

	/** The first step's checks (send, then next) in the code's order, then the server's refusals. */
	@Test
	public void clientFirstStepRefusals() throws Exception {
		// An empty User as register_tempuser lets the step be built on its own.
		Intent intent = new Intent().putExtra("register_tempuser", new com.galnovex.ism.vo.User());
		RegisterClientFirstStepActivity first = Robolectric
				.buildActivity(RegisterClientFirstStepActivity.class, intent).setup().get();
		// Sending checks the phone, first empty and then malformed; the field is cleared before
		// the next-step checks.
		click(first, R.id.sendvcode_btn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(first, R.id.input_telephone, "2390000000x");
		click(first, R.id.sendvcode_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(first, R.id.input_telephone, "");
		// Each row sets one field and then clicks next, expecting the toast of the first check
		// that still fails. The null row only types a valid six-digit code, so the following click
		// reaches the share-code format check.
		String[][] steps = { { "input_username", "", "请输入用户名" }, { "input_username", "赵六", "请输入手机号" },
				{ "input_telephone", "1390000", "手机号格式不正确" }, { "input_telephone", "13900000010", "请输入验证码" },
				{ "input_telephonevcode", "123", "验证码为 6 位数字" }, { "input_telephonevcode", "123456", null },
				{ "input_psharecode", "12345xyz", "分享码为 8 位十六进制字符" } };
		for (String[] step : steps) {
			type(first, first.getResources().getIdentifier(step[0], "id", first.getPackageName()), step[1]);
			if (step[2] != null) {
				click(first, R.id.nextstep_btn);
				assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// With the share code cleared every check on the screen passes, but no code was sent for
		// this number yet, so the server's check fails.
		type(first, R.id.input_psharecode, "");
		assertEquals("验证码校验失败，请重新获取验证码", toastAfter(first, R.id.nextstep_btn));
		type(first, R.id.input_telephone, "13800000001");
		// A registered number is refused before a code is sent.
		assertEquals("该手机号已注册，无法发送验证码", toastAfter(first, R.id.sendvcode_btn));
		type(first, R.id.input_telephone, "13900000010");
		// After a real send, the typed 123456 is checked against the issued code and gives a
		// mismatch.
		toastAfter(first, R.id.sendvcode_btn);
		assertEquals("验证码错误", toastAfter(first, R.id.nextstep_btn));

		// a share code that no user has: the server's message asks; No clears it, Yes goes to sign-in
		type(first, R.id.input_telephonevcode, code("mobilephone", "13900000010"));
		type(first, R.id.input_psharecode, "abcdef12");
		AlertDialog dialog = askedAfter(first, R.id.nextstep_btn);
		assertEquals("分享码 abcdef12 无效", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles so the work posted by the No click runs before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", first.shareCodeEdit.getText().toString());
		type(first, R.id.input_psharecode, "abcdef12");
		// The share code is typed again because No cleared it.
		askedAfter(first, R.id.nextstep_btn).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(first, UnionAppLoginActivity.class);
		assertEquals("分享码 abcdef12 无效", ShadowToast.getTextOfLatestToast());
	}

	/** The consultant's first step: its checks in the code's order, then a user name in use. */
	@Test
	public void consultantFirstStepRefusals() throws Exception {
		Intent intent = new Intent().putExtra("register_tempuser", new com.galnovex.ism.vo.User());
		RegisterConsultantFirstStepActivity first = Robolectric
				.buildActivity(RegisterConsultantFirstStepActivity.class, intent).setup().get();
		// The checks run in this order: user name, e-mail prefix, prefix format, code; a space
		// makes the prefix malformed.
		String[][] steps = { { "input_username", "", "请输入用户名" }, { "input_username", "张三", "请输入邮箱前缀" },
				{ "input_email_prefix", "a b", "邮箱格式不正确" }, { "input_email_prefix", "zhang3", "请输入验证码" } };
		for (String[] step : steps) {
			type(first, first.getResources().getIdentifier(step[0], "id", first.getPackageName()), step[1]);
			click(first, R.id.nextstep_btn);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		toastAfter(first, R.id.sendvcode_btn);
		type(first, R.id.input_emailvcode, code("email", "zhang3@galnovex.com"));
		// With a valid code, the server still refuses the taken user name and no next screen
		// starts.
		assertEquals("用户名已被使用", toastAfter(first, R.id.nextstep_btn));
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/** Empty and mismatching passwords stop the client, consultant and e-mail reset steps. */
	@Test
	public void passwordMismatchStops() throws Exception {
		// The intent carries both extras, so the same intent can build each of the three screens.
		Intent user = new Intent().putExtra("register_tempuser", new com.galnovex.ism.vo.User())
				.putExtra("resetpasswd_bindedemail", "zhangsan@example.com");
		Class<?>[] screens = { RegisterClientSecondStepActivity.class,
				RegisterConsultantSecondStepActivity.class, ResetPasswdByEmailSecondStepActivity.class };
		for (Class<?> screen : screens) {
			// An unchecked cast lets one loop build screens of different classes.
			Activity step = (Activity) Robolectric.buildActivity((Class<Activity>) screen, user).setup().get();
			click(step, R.id.nextstep_btn);
			assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
			type(step, R.id.input_passwd, "pw1234");
			click(step, R.id.nextstep_btn);
			assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
			type(step, R.id.input_repasswd, "pw12345");
			click(step, R.id.nextstep_btn);
			assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
			// Idles so any start posted by the click would be recorded before the check that there
			// is none.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(step).getNextStartedActivity());
		}
		// All three screens stop before any request is made.
		assertEquals(0, ism.server.answered());
	}

	/** The last client step: the server's errors map to their messages. */
	@Test
	public void clientSubmitRefusals() throws Exception {
		// A temporary user with a phone and password, as the earlier steps would hand on.
		com.galnovex.ism.vo.User user = new com.galnovex.ism.vo.User();
		user.setMobilephone("13900000011");
		user.setPassword("pw1234");
		RegisterClientBindIdentifynoActivity bind = Robolectric.buildActivity(
				RegisterClientBindIdentifynoActivity.class,
				new Intent().putExtra("register_tempuser", user)).setup().get();
		// The last row's ID and password are valid, yet the registration itself fails and maps to
		// the generic failure message.
		String[][] cases = { { "110101190000000000", "x", "该身份证号不存在" },
				{ "110101198803033456", "wrong", "身份证号或密码错误" },
				{ "110101198803033456", "id3456", "注册失败" } };
		for (String[] c : cases) {
			type(bind, R.id.et_identifyno, c[0]);
			type(bind, R.id.et_identifyno_passwd, c[1]);
			assertEquals(c[2], toastAfter(bind, R.id.submit_btn));
		}
	}
}
