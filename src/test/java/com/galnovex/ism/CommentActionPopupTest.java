/*
 * Robolectric tests build the comment popup from isapproval and ishelpful string extras, where "1"
 * marks the state as set. The open helper builds the popup and the label helper reads its item
 * texts. The pick helper clicks an item and reads back the code the list receives. The codes
 * checked are 1 for the approve item, 2 for reply and 3 for helpful.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment popup: its labels follow the comment's states, its choice comes back as the list reads it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionPopupTest {

	static AnswerCommentActionSelectActivity open(String isApproval, String isHelpful) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				AnswerCommentActionSelectActivity.class).putExtra("isapproval", isApproval)
				.putExtra("ishelpful", isHelpful);
		return Robolectric.buildActivity(AnswerCommentActionSelectActivity.class, intent).setup().get();
	}

	/** Picks an item: the popup closes with RESULT_OK and the item's selected_action_item. */
	static int pick(AnswerCommentActionSelectActivity popup, int item) {
		popup.findViewById(item).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		// A result with no selected_action_item reads as 0, which none of the checked items
		// return.
		return shadowOf(popup).getResultIntent().getIntExtra("selected_action_item", 0);
	}

	static String label(Activity popup, int item) {
		return ((TextView) popup.findViewById(item)).getText().toString();
	}

	@Test
	public void actionCodesAndLabels() {
		// With isapproval "1" the approve item offers to cancel the approval; with ishelpful "1"
		// further down, the helpful item offers to unmark it.
		AnswerCommentActionSelectActivity popup = open("1", "0");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_favour),
				label(popup, R.id.favour_item));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.helpful),
				label(popup, R.id.helpful_item));
		assertEquals(1, pick(popup, R.id.favour_item));
		assertEquals(2, pick(open("0", "0"), R.id.reply_item));
		popup = open("0", "1");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unhelpful),
				label(popup, R.id.helpful_item));
		assertEquals(3, pick(popup, R.id.helpful_item));
	}
}
