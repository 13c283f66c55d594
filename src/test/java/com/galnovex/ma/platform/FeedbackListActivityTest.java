/*
 * Drives the MA feedback list over feedback saved with MaFeedbackAgent. One test covers the list
 * count, opening an item's detail, deleting an item after the confirm dialog, the add button and
 * the shake switch. start builds the activity and populates the ListView's children so item clicks
 * and getChildAt work. Dialog buttons are pressed through the latest shown AlertDialog, and the
 * main looper is idled afterwards so the posted work finishes before checking.
 */
package com.galnovex.ma.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ma.platform.modul.feedback.FeedbackDetailActivity;
import com.galnovex.ma.platform.modul.feedback.FeedbackListActivity;
import com.galnovex.ma.platform.modul.feedback.Ma;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The MA feedback list: the saved feedback, one opened, one deleted after the confirm, "+", the shake switch. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

	private static FeedbackListActivity start() {
		FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
		// Lays out the list's item views, which the shadow's item click and getChildAt need.
		shadowOf((ListView) activity.findViewById(R.id.listview)).populateItems();
		return activity;
	}

	@Test
	public void listOpenDeleteAddAndShake() {
		MaFeedbackAgent.saveFeedback(RuntimeEnvironment.getApplication(), "列表太慢", "");
		// The second feedback also carries contact text, which the detail is expected to show
		// after the message.
		MaFeedbackAgent.saveFeedback(RuntimeEnvironment.getApplication(), "希望加夜间模式", "qq 123");
		FeedbackListActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// With items present, the empty-list tip is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.emtip).getVisibility());

		// Position 0 opens the later-saved feedback, as the detail's text shows, so the list puts
		// the newest first.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(FeedbackDetailActivity.class, detail).setup().get()
				.findViewById(android.R.id.content);
		// The detail's first child text starts with the message, a blank line, then the contact
		// text.
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("希望加夜间模式\n\nqq 123"));

		// Long-clicking position 1 asks for confirmation; pressing the positive button deletes
		// that item.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		// The deletion reaches storage too, not only the adapter.
		assertEquals(1, MaFeedbackAgent.getFeedbackList(activity).size());

		// The add button opens the feedback setting screen, checked by class name.
		activity.findViewById(R.id.right).performClick();
		assertEquals("com.galnovex.ism.FeedBackSettingActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Turning on shake also asks for confirmation first.
		activity.findViewById(R.id.shake).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Ma.readShake(activity));
		// A newly started list must show the switch checked, read from the saved setting.
		assertTrue(((CheckBox) start().findViewById(R.id.shake)).isChecked());
	}
}
