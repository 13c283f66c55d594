/*
 * Tests the keyword screen. Typing into the action bar's field fills a suggestion list from the
 * server, and clearing the field hides the result area. A tapped suggestion starts SearchActivity
 * and adds the keyword to UserSession's history for the signed-in user. The history test writes
 * entries through UserSession directly, then opens the screen as another user and as the owner.
 * This shows that history is kept per user, newest first, without repeats, and emptied by its
 * clear button.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galnovex.ism.util.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keyword entry: suggestions while typing, a suggestion searches, the history per user. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {

	@Rule public IsmServerRule ism = new IsmServerRule();

	@Test
	public void typingSuggestsAndASuggestionSearches() throws Exception {
		ism.signIn("u1001");
		SearchKeywordActivity activity = Robolectric.buildActivity(SearchKeywordActivity.class).setup().get();
		View bar = activity.getActionBar().getCustomView();
		EditText input = (EditText) bar.findViewById(R.id.input_keyword_et);
		ListView suggestions = (ListView) activity.findViewById(R.id.keyword_listview);
		input.setText("报表");
		// The counts 3 here and 2 below are the suggestions the server returns for each keyword.
		IsmServerRule.waitFor(() -> suggestions.getCount() == 3);
		bar.findViewById(R.id.reset_input_btn).performClick();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.search_result_ll).getVisibility());
		input.setText("凭证");
		IsmServerRule.waitFor(() -> suggestions.getCount() == 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_ll).getVisibility());
		// Position 1 picks 凭证打印, which becomes both the keyword extra and the only history entry.
		suggestions.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("凭证打印", next.getStringExtra("keyword"));
		assertArrayEquals(new String[] {"凭证打印"}, UserSession.getSearchHistory("u1001"));
	}

	@Test
	public void historyIsPerUserNewestFirstAndClears() throws Exception {
		// 报表 is added twice yet appears once at the top with 库存 after it, so a repeated keyword
		// moves to the front instead of adding a row.
		UserSession.addSearchHistory("u1001", "报表");
		UserSession.addSearchHistory("u1001", "库存");
		UserSession.addSearchHistory("u1001", "报表");
		ism.signIn("u1002");
		SearchKeywordActivity other = Robolectric.buildActivity(SearchKeywordActivity.class).setup().get();
		// u1002 has no entries, so the whole history section is hidden.
		assertEquals(View.GONE, other.findViewById(R.id.search_history_ll).getVisibility());
		ism.signIn("u1001");
		SearchKeywordActivity activity = Robolectric.buildActivity(SearchKeywordActivity.class).setup().get();
		ListView history = (ListView) activity.findViewById(R.id.search_history_listview);
		assertEquals("报表", history.getItemAtPosition(0));
		assertEquals("库存", history.getItemAtPosition(1));
		history.performItemClick(null, 1, 1);
		assertEquals("库存", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
		activity.findViewById(R.id.btn_clear_history).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.search_history_ll).getVisibility());
		assertEquals(0, UserSession.getSearchHistory("u1001").length);
	}
}
