/*
 * Robolectric tests drive the answer detail, comment list, comment popup and reply thread screens
 * against the server that IsmServerRule holds. They check both what the views show and which rows
 * reach the server's store. Each test signs in, starts a screen with an answer_pk extra, and waits
 * with IsmServerRule.waitFor because loads finish off the test thread. The rows helper counts
 * store rows to confirm writes. The act helper carries one popup round trip: a list item click,
 * the popup built from the intent the list started, one item click, and the popup's result handed
 * back to the list.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.CommentVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An answer, its comments, the comment popup's actions and a reply thread. */
@RunWith(RobolectricTestRunner.class)
public class AnswerAndCommentsTest {

	/**
	 * JUnit makes a new test object for each test, so every test gets its own rule instance.
	 */
	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * setup runs create, start and resume, so the screen's own loads have begun by the time it is
	 * returned.
	 */
	static <T extends Activity> T start(Class<T> screen, String key, String value) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra(key, value)).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Rows of a table with these field values. */
	int rows(String table, String... fieldsAndValues) {
		// fieldsAndValues is read as name, value pairs: with none every row counts, and an odd
		// count throws on the missing value. The expected value calls equals, so a row lacking the
		// field never matches.
		int n = 0;
		for (Object row : ism.server.store.table(table)) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				match &= fieldsAndValues[i + 1].equals(((JSONObject) row).getString(fieldsAndValues[i]));
			}
			n += match ? 1 : 0;
		}
		return n;
	}

	/**
	 * Clicking approve raises the count and locks the toggle at once, before the server answers;
	 * the store then reaches two approvals for a5001, the earlier one plus this one.
	 */
	@Test
	public void anAnswersApprovalIsSentAndLocked() throws Exception {
		ism.signIn("u1001");
		AnswerDetailActivity answer = start(AnswerDetailActivity.class, "answer_pk", "a5001");
		IsmServerRule.waitFor(() -> answer.favourToggle.getVisibility() == View.VISIBLE);
		assertEquals("张三 的回答", answer.getActionBar().getTitle().toString());
		assertEquals("评论 2", ((TextView) answer.findViewById(R.id.comment_tv)).getText().toString());
		assertEquals("赞同 1", answer.favourToggle.getText().toString());
		answer.favourToggle.performClick();
		assertEquals("赞同 2", answer.favourToggle.getText().toString());
		assertFalse(answer.favourToggle.isClickable());
		IsmServerRule.waitFor(() -> rows("answeractions", "pkofanswer", "a5001", "action", "approval") == 2);
		answer.findViewById(R.id.comment_tv).performClick();
		assertEquals("a5001", shadowOf(answer).getNextStartedActivity().getStringExtra("answer_pk"));
		answer.findViewById(R.id.user_layout).performClick();
		assertEquals("u1001", shadowOf(answer).getNextStartedActivity().getStringExtra("person_id"));
	}

	/**
	 * Send stays disabled while the input is empty; the posted comment lands at position 0 and the
	 * title count goes from 2 to 3.
	 */
	@Test
	public void aPostedCommentShowsInTheList() throws Exception {
		ism.signIn("u1001");
		CommentListActivity comments = start(CommentListActivity.class, "answer_pk", "a5001");
		IsmServerRule.waitFor(() -> comments.adapter != null);
		assertEquals(2, comments.adapter.getCount());
		assertEquals("评论(2)", comments.getSupportActionBar().getTitle().toString());
		assertFalse(comments.sendButton.isEnabled());
		comments.inputEdit.setText("谢谢，已解决");
		comments.sendButton.performClick();
		IsmServerRule.waitFor(() -> comments.adapter.getCount() == 3);
		assertEquals("谢谢，已解决", ((CommentVO) comments.adapter.getItem(0)).getContent());
		assertEquals("评论(3)", comments.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void loadMoreFillsTheCommentsAfterTheFirstPageFailed() throws Exception {
		ism.signIn("u1001");
		// This row carries only its two keys; the test expects the first page request to fail
		// while it is in the store.
		JSONObject undated = new JSONObject().fluentPut("pkcomment", "c6999").fluentPut("pkanswer", "a5001");
		ism.server.store.table("comments").add(undated);
		CommentListActivity comments = start(CommentListActivity.class, "answer_pk", "a5001");
		// settle lets the failing first load finish before the row is removed, so the load-more
		// request is the first to see only the two complete comments.
		ism.settle();
		ism.server.store.table("comments").remove(undated);
		comments.listView.findViewById(R.id.load_more_view).performClick();
		IsmServerRule.waitFor(() -> comments.adapter != null && comments.adapter.getCount() == 2);
	}

	/** Picks a comment row, chooses a popup item and hands its result back to the list. */
	static void act(CommentListActivity comments, View row, int position, int item) {
		// performItemClick takes a list position, which counts header views; with one header,
		// adapter position 1 becomes list position 2.
		comments.listView.performItemClick(row, position + comments.listView.getHeaderViewsCount(), 0);
		// The popup is built from the very intent the list started for a result, so it reads the
		// extras the list put there for this row.
		Intent popupIntent = shadowOf(comments).getNextStartedActivityForResult().intent;
		AnswerCommentActionSelectActivity popup = Robolectric.buildActivity(
				AnswerCommentActionSelectActivity.class, popupIntent).setup().get();
		popup.findViewById(item).performClick();
		// The popup's result code and intent reach the list's onActivityResult as if the popup had
		// returned.
		shadowOf(comments).receiveResult(popupIntent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
	}

	/**
	 * Each popup action is checked on the row and in commentactions: approving twice removes and
	 * then restores u1001's approval. Helpful then shows its marker, and reply sets the hint,
	 * storing the reply with pid c6001 aimed at u1002.
	 */
	@Test
	public void thePopupsActionsApproveReplyAndMarkHelpful() throws Exception {
		ism.signIn("u1001");
		CommentListActivity comments = start(CommentListActivity.class, "answer_pk", "a5001");
		IsmServerRule.waitFor(() -> comments.adapter != null);
		// The row view is made outside the list and passed to each click; the assertions read this
		// same view afterwards, so the list must update the clicked view.
		View row = comments.adapter.getView(1, null, comments.listView); // c6001 by 李四, approved by u1001
		assertEquals("1", text(row, R.id.favour_count_tv));
		act(comments, row, 1, R.id.favour_item);
		assertEquals(View.GONE, row.findViewById(R.id.favour_ll).getVisibility());
		IsmServerRule.waitFor(() -> rows("commentactions", "pkcomment", "c6001", "action", "approval") == 0);
		act(comments, row, 1, R.id.favour_item);
		assertEquals("1", text(row, R.id.favour_count_tv));
		IsmServerRule.waitFor(() -> rows("commentactions", "pkcomment", "c6001", "action", "approval") == 1);
		act(comments, row, 1, R.id.helpful_item);
		assertEquals(View.VISIBLE, row.findViewById(R.id.helpful_tv).getVisibility());
		IsmServerRule.waitFor(() -> rows("commentactions", "pkcomment", "c6001", "action", "helpful") == 1);
		act(comments, row, 1, R.id.reply_item);
		assertEquals("回复 李四：", comments.inputEdit.getHint().toString());
		comments.inputEdit.setText("不客气");
		comments.sendButton.performClick();
		IsmServerRule.waitFor(() -> rows("comments", "content", "不客气", "pid", "c6001", "pkreplyuser", "u1002") == 1);
		// The store row can appear before the client handles the response, so the hint reset is
		// checked only after the progress dialog closes.
		IsmServerRule.waitFor(() -> !comments.progressDialog.isShowing()); // the reply is in
		assertEquals(comments.getString(R.string.input_comment_et_hint), comments.inputEdit.getHint().toString());
	}

	/**
	 * Signed in as u1002, the reply label opens its parent c6001's thread; a reply sent there
	 * lands at position 0 aimed at u1001, and the header links to q3001.
	 */
	@Test
	public void aReplyOpensItsThreadWhereAnotherReplyShows() throws Exception {
		ism.signIn("u1002");
		CommentListActivity comments = start(CommentListActivity.class, "answer_pk", "a5001");
		IsmServerRule.waitFor(() -> comments.adapter != null);
		View reply = comments.adapter.getView(0, null, comments.listView); // c6002: 张三 replies to 李四
		assertEquals("回复 李四", text(reply, R.id.comment_reply_tv));
		reply.findViewById(R.id.comment_reply_tv).performClick();
		Intent threadIntent = shadowOf(comments).getNextStartedActivity();
		assertEquals("c6001", threadIntent.getStringExtra("comment_pk"));
		AnswerCommentReplyActivity thread = Robolectric.buildActivity(AnswerCommentReplyActivity.class,
				threadIntent).setup().get();
		// pkOfAsk must be set for the header's question link clicked at the end, and the size must
		// show both thread comments loaded.
		IsmServerRule.waitFor(() -> thread.pkOfAsk != null && thread.comments.size() == 2);
		assertEquals("回复 张三：", thread.inputEditText.getHint().toString());
		thread.inputEditText.setText("明白了");
		thread.sendButton.performClick();
		IsmServerRule.waitFor(() -> thread.comments.size() == 3);
		CommentVO sent = (CommentVO) thread.comments.get(0);
		assertEquals("c6001", sent.getPid());
		assertEquals("u1001", sent.getPkreplyuser());
		// Position 0 of the list's own adapter is the header row, which holds the question link.
		View header = thread.listView.getAdapter().getView(0, null, thread.listView);
		header.findViewById(R.id.question_about_ll).performClick();
		assertEquals("q3001", shadowOf(thread).getNextStartedActivity().getStringExtra("ask_pk"));
	}
}
