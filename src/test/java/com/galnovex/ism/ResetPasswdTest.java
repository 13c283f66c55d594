/*
 * Drives password reset end to end through the real screens with Robolectric against the server
 * that IsmServerRule holds. Each full flow starts from the sign-in screen's forgotten-password
 * button. It reads the issued verification code straight out of the server's vcodes table and ends
 * by signing in with the new password. The helpers imported from RegisterTest do the clicking,
 * typing, toast capture and next-screen checks. The refusal tests instead build a single step
 * screen directly, and the last test edits the stored code record to change what the server
 * answers.
 */
package com.galnovex.ism;

import static com.galnovex.ism.RegisterTest.click;
import static com.galnovex.ism.RegisterTest.next;
import static com.galnovex.ism.RegisterTest.signsIn;
import static com.galnovex.ism.RegisterTest.started;
import static com.galnovex.ism.RegisterTest.toastAfter;
import static com.galnovex.ism.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Password reset by e-mail and by mobile phone through the real screens against the stand-in: the
 * new password signs in; the refusals of the screens and of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswdTest {

	/**
	 * JUnit makes a new test instance, and so a new rule, for each test method; code() and the
	 * tests reach the server only through this field.
	 */
	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Looks up the vcodes row whose field column (email or mobilephone) holds the account and
	 * returns its code, as the user would read it from the message. Call it only after the
	 * send-code click has been answered, as both reset flows do.
	 */
	String code(String field, String account) {
		return ism.server.store.find("vcodes", field, account).getString("code");
	}

	/**
	 * Builds and sets up the sign-in screen, clicks its forgotten-password button, and lets next()
	 * yield the way-select screen that the click started from login.
	 */
	ResetPasswdWaySelectActivity waySelect() throws Exception {
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		click(login, R.id.forgetpasswd_btn);
		return next(login, ResetPasswdWaySelectActivity.class);
	}

	@Test
	public void resetByEmailThenSignsIn() throws Exception {
		// After the send-code toast, the countdown is checked to start at 60 before the issued
		// code is typed. The second step must lead back to sign-in with the success toast. Then
		// account 13800000001, which owns this e-mail, must accept mail1234.
		ResetPasswdWaySelectActivity way = waySelect();
		click(way, R.id.resetpasswd_by_email_btn);
		ResetPasswdByEmailFirstStepActivity first = next(way, ResetPasswdByEmailFirstStepActivity.class);
		type(first, R.id.input_email, "zhangsan@example.com");
		assertEquals("验证码已发送", toastAfter(first, R.id.sendvcode_btn));
		RegisterTest.assertCountdown(first.sendVcodeButton, 60);
		type(first, R.id.input_emailvcode, code("email", "zhangsan@example.com"));
		click(first, R.id.nextstep_btn);
		ResetPasswdByEmailSecondStepActivity second = next(first, ResetPasswdByEmailSecondStepActivity.class);
		type(second, R.id.input_passwd, "mail1234");
		type(second, R.id.input_repasswd, "mail1234");
		click(second, R.id.nextstep_btn);
		started(second, UnionAppLoginActivity.class);
		assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
		signsIn("13800000001", "mail1234");
	}

	/** The first step's checks in the code's order, then an e-mail no user has and a wrong code. */
	@Test
	public void emailRefusals() throws Exception {
		// Built with no intent, since only the first step's own checks and the server's answers
		// are tested here.
		ResetPasswdByEmailFirstStepActivity first = Robolectric.buildActivity(
				ResetPasswdByEmailFirstStepActivity.class).setup().get();
		// Each row holds the e-mail typed and the toast expected on Next: empty, then malformed,
		// then valid with no code. Each row passes the earlier checks and trips the next one, so
		// the order matters.
		String[][] steps = { { "", "请输入邮箱" }, { "zhangsan", "邮箱格式不正确" }, { "zhangsan@example.com", "请输入验证码" } };
		for (String[] step : steps) {
			type(first, R.id.input_email, step[0]);
			click(first, R.id.nextstep_btn);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// An address that no user has is refused at the send step, before any code is issued.
		type(first, R.id.input_email, "nobody@example.com");
		assertEquals("该邮箱未绑定账号", toastAfter(first, R.id.sendvcode_btn));
		// A code is issued for zhangsan first, so the value typed next is compared against a
		// stored code.
		type(first, R.id.input_email, "zhangsan@example.com");
		toastAfter(first, R.id.sendvcode_btn);
		type(first, R.id.input_emailvcode, "000000x");
		assertEquals("验证码错误", toastAfter(first, R.id.nextstep_btn));
		// The refusal keeps the screen in place: no second step was started.
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void resetByMobilephoneThenSignsIn() throws Exception {
		ResetPasswdWaySelectActivity way = waySelect();
		click(way, R.id.resetpasswd_by_mobilephone_btn);
		ResetPasswdByMobilephoneFirstStepActivity first = next(way, ResetPasswdByMobilephoneFirstStepActivity.class);
		// A partial number keeps the send button unclickable; the full eleven-digit number below
		// makes it clickable.
		type(first, R.id.input_telephone, "1380000");
		assertFalse(first.sendVcodeButton.isClickable());
		type(first, R.id.input_telephone, "13800000002");
		assertTrue(first.sendVcodeButton.isClickable());
		// This screen gives no toast on send, so the test waits for the label to become the
		// 60-second resend text before it reads the code.
		click(first, R.id.sendvcode_btn);
		IsmServerRule.waitFor(() -> first.sendVcodeButton.getText().toString().equals("60 秒后重发"));
		RegisterTest.assertCountdown(first.sendVcodeButton, 60);
		// Next is clickable only while a code is typed: empty turns it off, and the issued code
		// turns it on.
		type(first, R.id.input_telephonevcode, "");
		assertFalse(first.nextStepButton.isClickable());
		type(first, R.id.input_telephonevcode, code("mobilephone", "13800000002"));
		assertTrue(first.nextStepButton.isClickable());
		click(first, R.id.nextstep_btn);
		ResetPasswdByMobilephoneSecondStepActivity second = next(first, ResetPasswdByMobilephoneSecondStepActivity.class);
		// Each row holds the password, the repeat and the expected toast. The rows are a password
		// shorter than the 6-to-16 rule, a repeat that breaks the same rule, and two valid
		// passwords that differ. The password is checked before the repeat, and both are checked
		// before the match.
		String[][] steps = { { "abc", "abc", "密码为 6 到 16 位字母、数字或下划线" },
				{ "phone123", "ph1", "确认密码为 6 到 16 位字母、数字或下划线" },
				{ "phone123", "phone124", "两次输入的密码不一致" } };
		for (String[] step : steps) {
			type(second, R.id.input_passwd, step[0]);
			type(second, R.id.input_repasswd, step[1]);
			click(second, R.id.nextstep_btn);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// Only the repeat is retyped; input_passwd still holds phone123 from the last row, so the
		// pair now matches.
		type(second, R.id.input_repasswd, "phone123");
		click(second, R.id.nextstep_btn);
		started(second, UnionAppLoginActivity.class);
		assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
		signsIn("13800000002", "phone123");
	}

	/** Passwords that differ only in letter case do not match: nothing is sent. */
	@Test
	public void passwordsDifferingInCaseAreRefused() throws Exception {
		// The second step takes the bound phone from this extra, so it can be built without
		// passing through the first step.
		Intent phone = new Intent().putExtra("resetpasswd_bindedmobilephone", "13800000002");
		ResetPasswdByMobilephoneSecondStepActivity second = Robolectric.buildActivity(
				ResetPasswdByMobilephoneSecondStepActivity.class, phone).setup().get();
		type(second, R.id.input_passwd, "phone123");
		// Only the first letter's case differs, and the pair is still refused with the mismatch
		// toast, so the comparison is case-sensitive.
		type(second, R.id.input_repasswd, "Phone123");
		click(second, R.id.nextstep_btn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}

	/** An unknown phone and a wrong code are refused; result 0 signs in again silently, others fail. */
	@Test
	public void mobilephoneRefusalsAndResults() throws Exception {
		ResetPasswdByMobilephoneFirstStepActivity first = Robolectric.buildActivity(
				ResetPasswdByMobilephoneFirstStepActivity.class).setup().get();
		// A number with no user is refused at send with the wrong-code toast. The button stays
		// enabled so that another number can be tried.
		type(first, R.id.input_telephone, "13900000099");
		assertEquals("验证码错误", toastAfter(first, R.id.sendvcode_btn));
		assertTrue(first.sendVcodeButton.isEnabled());
		type(first, R.id.input_telephone, "13800000002");
		click(first, R.id.sendvcode_btn);
		IsmServerRule.waitFor(() -> first.sendVcodeButton.getText().toString().equals("60 秒后重发"));
		type(first, R.id.input_telephonevcode, "000000x");
		assertEquals("验证码错误", toastAfter(first, R.id.nextstep_btn));
		// Besides the toast, the code field's hint changes to the retry text.
		assertEquals("验证码错误，请重新输入", first.inputTelephoneVcode.getHint().toString());

		Intent phone = new Intent().putExtra("resetpasswd_bindedmobilephone", "13800000002");
		ResetPasswdByMobilephoneSecondStepActivity second = Robolectric.buildActivity(
				ResetPasswdByMobilephoneSecondStepActivity.class, phone).setup().get();
		type(second, R.id.input_passwd, "pass5678");
		type(second, R.id.input_repasswd, "pass5678");
		// The earlier send left a code record for 13800000002, but the wrong code never verified
		// it, so the server refuses the reset and the failure toast shows.
		assertEquals("密码重置失败", toastAfter(second, R.id.nextstep_btn));
		// Marking the stored record verified is what lets the same request succeed on the next
		// click.
		ism.server.store.find("vcodes", "mobilephone", "13800000002").put("verified", true);
		// Counting toasts before the click lets the equality below show that this success path
		// shows none.
		int toasts = ShadowToast.shownToastCount();
		click(second, R.id.nextstep_btn);
		started(second, UnionAppLoginActivity.class);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
