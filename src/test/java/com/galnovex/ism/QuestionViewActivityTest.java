/*
 * Opens the question screen for a question key, waits for its adapter, then runs queued
 * main-thread work so the header is filled. Tests compare header text, domain chips, tags, the
 * answer count and the follow toggle with rows in the server's askfollows table. They also check
 * the description page loaded into a WebView and its image bridge, and write an answer in the
 * answer screen and feed its result back.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.AnswerVO;

import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** A question: its header and answers, following it, its images, and writing an answer to it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionViewActivityTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static QuestionViewActivity open(String askPk) throws Exception {
		QuestionViewActivity question = Robolectric.buildActivity(QuestionViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuestionViewActivity.class)
						.putExtra("ask_pk", askPk).putExtra("ask_title", "问题")).setup().get();
		// The load runs off the main thread and the adapter being set marks it done; idling the
		// main looper then runs whatever was posted to it meanwhile.
		IsmServerRule.waitFor(() -> question.adapter != null);
		shadowOf(Looper.getMainLooper()).idle();
		return question;
	}

	/** A view of the question's header. */
	static <T extends View> T header(QuestionViewActivity question, int id) {
		// Looks up through the root view of domainsLayout, so views in the same window as the
		// domain chips are found too.
		return question.domainsLayout.getRootView().findViewById(id);
	}

	/**
	 * Counts the askfollows rows whose pkofask matches; q3001 starts at 1, becomes 2 after
	 * following and drops back to 1 after unfollowing.
	 */
	int follows(String askPk) {
		int n = 0;
		for (Object row : ism.server.store.table("askfollows")) {
			n += askPk.equals(((JSONObject) row).getString("pkofask")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void questionShowsAndFollowingChangesTheCount() throws Exception {
		ism.signIn("u1001");
		QuestionViewActivity question = open("q3001");
		assertEquals("凭证保存时提示科目已停用怎么办？",
				((TextView) header(question, R.id.question_title_tv)).getText().toString());
		assertEquals("总账", ((TextView) question.domainsLayout.getChildAt(0)).getText().toString());
		assertEquals(2, question.tagsFlow.getChildCount());
		assertEquals("2 个回答", ((TextView) header(question, R.id.answercount_tv)).getText().toString());
		assertEquals(2, question.adapter.getCount());
		assertEquals("关注 1", question.followToggle.getText().toString());
		// The label changes at once, before the server row exists, which is why the row count is
		// then polled.
		question.followToggle.performClick();
		assertEquals("取消关注 2", question.followToggle.getText().toString());
		IsmServerRule.waitFor(() -> follows("q3001") == 2);
		question.followToggle.performClick();
		assertEquals("关注 1", question.followToggle.getText().toString());
		IsmServerRule.waitFor(() -> follows("q3001") == 1);
		// a domain chip opens the domain
		question.domainsLayout.getChildAt(0).performClick();
		Intent domain = shadowOf(question).getNextStartedActivity();
		assertEquals(DomainInfoActivity.class.getName(), domain.getComponent().getClassName());
		assertEquals("d4", domain.getStringExtra("domain_id"));
	}

	@Test
	public void theDescriptionIsCleanedAndItsImageOpensTheBrowser() throws Exception {
		ism.signIn("u1001");
		QuestionViewActivity question = open("q3001");
		WebView description = (WebView) ((ViewGroup) header(question, R.id.question_desc_layout)).getChildAt(0);
		// The data last passed to loadDataWithBaseURL is the page shown; it is checked for removed
		// scripts and for the rewritten image click.
		String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
		assertFalse(html.contains("<script"));
		String image = ism.server.baseUrl() + "/ism/pic?id=pic1";
		// The image URL is built from the server's base URL, and the page's click calls
		// showOriginalImg through the bridge named JSInterface, which is invoked directly below.
		assertTrue(html.contains("JSInterface.showOriginalImg('" + image + "')"));
		((QuestionViewActivity.QuestionJsInterface) shadowOf(description)
				.getJavascriptInterface("JSInterface")).showOriginalImg(image);
		Intent browse = shadowOf(question).getNextStartedActivity();
		assertEquals(ImagesBrowseActivity.class.getName(), browse.getComponent().getClassName());
		// The browser gets the one image as a list and starts at position 0.
		assertEquals(List.of(image), browse.getSerializableExtra("imageurls"));
		assertEquals(0, browse.getIntExtra("position", -1));
	}

	@Test
	public void aWrittenAnswerShowsInTheQuestion() throws Exception {
		ism.signIn("u1002");
		QuestionViewActivity question = open("q3003");
		assertEquals(0, question.adapter.getCount());
		question.findViewById(R.id.question_answer_button).performClick();
		// The started intent is used twice: to build the answer screen and to address its result
		// back to the question.
		Intent write = shadowOf(question).getNextStartedActivityForResult().intent;
		WriteAnswerActivity writer = Robolectric.buildActivity(WriteAnswerActivity.class, write).setup().get();
		((EditText) writer.findViewById(R.id.answercontent_et)).setText("按新方法重新计提本月折旧");
		writer.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_answer));
		IsmServerRule.waitFor(writer::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
		// The two screens are not linked here, so the writer's result intent is handed to the
		// question by hand.
		shadowOf(question).receiveResult(write, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
		IsmServerRule.waitFor(() -> question.adapter.getCount() == 1);
		AnswerVO answer = (AnswerVO) question.adapter.getItem(0);
		// Compared as text because the stored content may be wrapped in markup.
		assertEquals("按新方法重新计提本月折旧", Jsoup.parse(answer.getContent()).text());
		assertEquals("1 个回答", ((TextView) header(question, R.id.answercount_tv)).getText().toString());
	}
}
