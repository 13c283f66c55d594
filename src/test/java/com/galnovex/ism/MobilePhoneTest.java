/*
 * Tests removing, binding and changing the user's mobile phone against the IsmServerRule server.
 * sendAndTypeCode presses send, waits for the button to lock with a countdown that contains 59,
 * then reads the code stored for that phone in the vcodes table and types it. nextStarted pops the
 * next started intent and checks which screen it opens. One test removes the bound phone and binds
 * the SIM's number; the other is refused for another user's phone and for a wrong code before it
 * succeeds.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.ism.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Mobile phone: the bound phone, its removal, binding a new one by its code, changing it. */
@RunWith(RobolectricTestRunner.class)
public class MobilePhoneTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/** Sends the code to the phone in the screen's field and types the code the stand-in keeps for it. */
	private String sendAndTypeCode(android.app.Activity activity, String phone) throws Exception {
		Button send = (Button) activity.findViewById(R.id.sendvcode_btn);
		send.performClick();
		// The send button is disabled while it counts down, and its label then contains 59.
		IsmServerRule.waitFor(() -> !send.isEnabled());
		assertTrue(send.getText().toString(), send.getText().toString().contains("59"));
		// The code is read straight from the server's vcodes row for this phone, so the test can
		// type it without receiving a message.
		String code = ism.server.store.find("vcodes", "mobilephone", phone).getString("code");
		((EditText) activity.findViewById(R.id.input_vcode)).setText(code);
		// A typed code must bring up the reset button beside the field.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_vcode_btn).getVisibility());
		return code;
	}

	private Intent nextStarted(android.app.Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// screen started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void removeThenBindTheSimsPhone() throws Exception {
		ism.signIn("u1001");
		// The phone is put in the session before start so the manage screen shows it in its tip.
		UserSession.setPhone("13800000001");
		AccountMobilePhoneManageActivity manage = Robolectric.buildActivity(AccountMobilePhoneManageActivity.class)
				.setup().get();
		assertTrue(((TextView) manage.findViewById(R.id.showtip)).getText().toString().contains("13800000001"));
		manage.findViewById(R.id.toremove_mobilephone_btn).performClick();
		// Removing the phone finishes the manage screen and opens the unbound screen; the
		// session's bind status becomes 0 and the stored user has no mobilephone.
		IsmServerRule.waitFor(() -> manage.isFinishing());
		nextStarted(manage, AccountUnbindedMobilePhoneShowActivity.class);
		assertEquals("0", UserSession.getBindStatus());
		assertEquals(null, ism.server.store.find("users", "pk_user", "u1001").getString("mobilephone"));

		AccountUnbindedMobilePhoneShowActivity unbound = Robolectric.buildActivity(
				AccountUnbindedMobilePhoneShowActivity.class).setup().get();
		unbound.findViewById(R.id.tobind_mobilephone_btn).performClick();
		// The SIM number is set after the bind click but before the bind screen is built, so the
		// screen's setup can read it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613912345678");
		AccountBindMobilePhoneActivity bind = Robolectric.buildActivity(AccountBindMobilePhoneActivity.class,
				nextStarted(unbound, AccountBindMobilePhoneActivity.class)).setup().get();
		EditText phone = (EditText) bind.findViewById(R.id.input_mobilephone);
		// The SIM's number +8613912345678 must appear in the field without its +86 prefix, as
		// 13912345678.
		assertEquals("13912345678", phone.getText().toString());
		sendAndTypeCode(bind, "13912345678");
		bind.findViewById(R.id.submit_btn).performClick();
		IsmServerRule.waitFor(() -> bind.isFinishing());
		nextStarted(bind, AccountMobilePhoneManageActivity.class);
		assertEquals("13912345678", UserSession.getPhone());
		// Binding stores the new number with bind status 1 in the session and on the server's user
		// row.
		assertEquals("1", UserSession.getBindStatus());
		assertEquals("13912345678", ism.server.store.find("users", "pk_user", "u1001").getString("mobilephone"));
	}

	@Test
	public void changeRefusesAPhoneOfAnotherUserAndAWrongCode() throws Exception {
		ism.signIn("u1001");
		AccountChangeMobilePhoneActivity change = Robolectric.buildActivity(AccountChangeMobilePhoneActivity.class)
				.setup().get();
		EditText phone = (EditText) change.findViewById(R.id.input_mobilephone);
		// Sending a code for 13800000002 must end in the idtelephone_mismatch_vcode_error toast.
		phone.setText("13800000002");
		change.findViewById(R.id.sendvcode_btn).performClick();
		IsmServerRule.waitFor(() -> RuntimeEnvironment.getApplication().getString(
				R.string.idtelephone_mismatch_vcode_error).equals(ShadowToast.getTextOfLatestToast()));
		// The reset button empties the phone field and hides itself as INVISIBLE.
		change.findViewById(R.id.reset_mobilephone_btn).performClick();
		assertEquals("", phone.getText().toString());
		assertEquals(View.INVISIBLE, change.findViewById(R.id.reset_mobilephone_btn).getVisibility());
		phone.setText("13700000007");
		// The real code is kept so it can be typed again after the wrong attempt.
		String code = sendAndTypeCode(change, "13700000007");
		((EditText) change.findViewById(R.id.input_vcode)).setText("000000x");
		// The wrong code 000000x must be refused with a toast ending in the fixed error text, and
		// the screen must stay open.
		change.findViewById(R.id.submit_btn).performClick();
		IsmServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("验证码错误"));
		assertFalse(change.isFinishing());
		((EditText) change.findViewById(R.id.input_vcode)).setText(code);
		// Submitting again with the kept code finishes the screen and stores 13700000007 in the
		// session.
		change.findViewById(R.id.submit_btn).performClick();
		IsmServerRule.waitFor(() -> change.isFinishing());
		assertEquals("13700000007", UserSession.getPhone());
	}
}
