/*
 * Opens the asked, followed and answered lists for a person given by id and name, each time
 * waiting until the load sets the adapter. Tests check titles, counts and view visibility, and
 * that a refresh swaps in a new adapter or list. They also check that items open the question
 * screen with its key, and that a failed next page keeps the list shown while an expired session
 * starts the sign-in screen.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnovex.ism.adapter.QuestionsAskedAdapter;
import com.galnovex.ism.stub.Reply;
import com.galnovex.ism.util.UserSession;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A person's asked, followed and answered questions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsListsTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Puts the person's id and name in the intent; the asked list builds its title from the name.
	 */
	static <T extends Activity> T open(Class<T> screen, String personId, String personName) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("person_id", personId).putExtra("person_name", personName)).setup().get();
	}

	@Test
	public void anotherPersonsAskedQuestionsOpenAndRefreshInPlace() throws Exception {
		ism.signIn("u1001");
		QuestionsAskedListActivity asked = open(QuestionsAskedListActivity.class, "u1002", "李四");
		IsmServerRule.waitFor(() -> asked.adapter != null);
		assertEquals("李四 的提问", asked.getActionBar().getTitle().toString());
		assertEquals(2, asked.adapter.getCount());
		assertEquals(View.GONE, asked.loadingView.getVisibility());
		QuestionsAskedAdapter first = asked.adapter;
		// The count is the same after a refresh, so the test waits for the adapter object to
		// change instead.
		asked.OnRefresh();
		IsmServerRule.waitFor(() -> asked.adapter != first);
		assertEquals(2, asked.adapter.getCount());
		int header = asked.listView.getHeaderViewsCount();
		// List positions include header views, so header + 1 is the adapter's second item, which
		// here belongs to q3001.
		asked.listView.performItemClick(asked.adapter.getView(1, null, asked.listView), header + 1, 0);
		Intent question = shadowOf(asked).getNextStartedActivity();
		assertEquals(QuestionViewActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("q3001", question.getStringExtra("ask_pk"));
	}

	@Test
	public void aFailedNextPageKeepsTheAskedQuestionsShown() throws Exception {
		ism.signIn("u1001");
		// Routed before the screen opens, so only the next-page request fails; settle() lets it
		// finish before the checks.
		ism.server.route("questions/asked/more", request -> Reply.error(500, "busy"));
		QuestionsAskedListActivity asked = open(QuestionsAskedListActivity.class, "u1002", "李四");
		IsmServerRule.waitFor(() -> asked.adapter != null);
		asked.listView.findViewById(R.id.load_more_view).performClick();
		ism.settle();
		assertEquals(View.VISIBLE, asked.listView.getVisibility());
		assertEquals(2, asked.adapter.getCount());
	}

	@Test
	public void noFollowedQuestionsShowTheTipAndAnExpiredSessionSignsIn() throws Exception {
		ism.signIn("u1003");
		// With the table cleared the followed list is empty and its empty view shows.
		ism.server.store.table("askfollows").clear();
		QuestionsFollowingListActivity following = open(QuestionsFollowingListActivity.class, "u1003", "王五");
		IsmServerRule.waitFor(() -> following.adapter != null);
		// Here the person is the signed-in user, and the title is the first-person one rather than
		// one built from the name.
		assertEquals("我关注的问题", following.getActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, following.emptyView.getVisibility());
		// An expire time in the past makes the next list start the sign-in screen.
		UserSession.setExpireTime("2000-01-01 00:00:00");
		QuestionsAskedListActivity asked = open(QuestionsAskedListActivity.class, "u1002", "李四");
		IsmServerRule.waitFor(() -> shadowOf(asked).peekNextStartedActivity() != null);
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(asked).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedNextPageKeepsTheFollowedQuestionsShown() throws Exception {
		ism.signIn("u1001");
		QuestionsFollowingListActivity following = open(QuestionsFollowingListActivity.class, "u1001", "张三");
		IsmServerRule.waitFor(() -> following.adapter != null && following.adapter.getCount() > 0);
		// Sessions close after the first page has loaded, so only the next page fails; a new toast
		// marks that failure as handled.
		ism.server.store.closeSessions();
		int toasts = ShadowToast.shownToastCount();
		following.OnLoadMore();
		IsmServerRule.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(View.VISIBLE, following.listView.getVisibility());
		assertEquals(View.GONE, following.emptyView.getVisibility());
	}

	@Test
	public void ownAnswersOpenTheirQuestions() throws Exception {
		ism.signIn("u1001");
		QuestionsAnsweredListActivity answered = open(QuestionsAnsweredListActivity.class, "u1001", "张三");
		IsmServerRule.waitFor(() -> answered.adapter != null);
		assertEquals("我的回答", answered.getActionBar().getTitle().toString());
		// Raw list kept for an identity check: the refresh installs a new list of the same size.
		List first = answered.answers;
		answered.OnRefresh();
		IsmServerRule.waitFor(() -> answered.answers != first);
		assertEquals(first.size(), answered.answers.size());
		// A position equal to the header count is the first answer; no view is passed.
		answered.listView.performItemClick(null, answered.listView.getHeaderViewsCount(), 0);
		assertEquals("q3001", shadowOf(answered).getNextStartedActivity().getStringExtra("ask_pk"));
	}

	@Test
	public void anExpiredSessionEndsTheAnswersLoadingView() throws Exception {
		ism.signIn("u1001");
		ism.server.store.closeSessions();
		QuestionsAnsweredListActivity answered = open(QuestionsAnsweredListActivity.class, "u1001", "张三");
		IsmServerRule.waitFor(() -> shadowOf(answered).peekNextStartedActivity() != null);
		assertEquals(UnionAppLoginActivity.class.getName(),
				shadowOf(answered).getNextStartedActivity().getComponent().getClassName());
		// The redirect still hides the loading view.
		assertEquals(View.GONE, answered.loadingView.getVisibility());
	}
}
