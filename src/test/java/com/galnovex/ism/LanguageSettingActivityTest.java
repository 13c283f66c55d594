/*
 * Drives the language screen under Robolectric: start builds the activity and fills its list, and
 * marked reads whether a row's CheckedTextView is checked. The single test picks row 1 and checks
 * that the stored index stays 0 until menu item 3 is selected. It then rebuilds the screen to see
 * the saved choice marked.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckedTextView;
import android.widget.ListView;

import com.galnovex.ism.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Language: the saved language is marked; a pick is saved (code and index) only by the save action. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {

	private static ListView start() {
		LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.language_lv);
		// populateItems lays out the list's rows, so getChildAt in marked finds a view for each
		// position.
		shadowOf(list).populateItems();
		return list;
	}

	private static boolean marked(ListView list, int position) {
		return ((CheckedTextView) list.getChildAt(position)).isChecked();
	}

	@Test
	public void pickAndSaveIsMarkedNextTime() {
		ListView list = start();
		assertTrue(marked(list, 0));
		assertFalse(marked(list, 1));
		// The click alone only moves the mark on screen, so the stored index must still read 0
		// just after it.
		shadowOf(list).performItemClick(1);
		assertEquals(0, UserSession.getLanguageIndex());
		LanguageSettingActivity activity = (LanguageSettingActivity) list.getContext();
		// Menu item 3 is the save action; saving stores code "en" and index 1 and finishes the
		// screen.
		activity.onOptionsItemSelected(new RoboMenuItem(3));
		// Idling the main looper runs work posted by the save before the session values are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals("en", UserSession.getLanguageCode());
		assertEquals(1, UserSession.getLanguageIndex());
		// A fresh screen reads the stored index, so now row 1 is checked and row 0 is not.
		list = start();
		assertFalse(marked(list, 0));
		assertTrue(marked(list, 1));
	}
}
