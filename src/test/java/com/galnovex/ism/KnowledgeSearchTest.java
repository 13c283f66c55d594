/*
 * Tests the knowledge search list and the article screen against the local server. The list loads
 * a first page of 15 of 18 matches and fetches the last 3 through the load-more footer. A refresh
 * after a newer article is added to the store brings only that article, puts it first and updates
 * the count in the title. The article screen loads the knowledge URL, hides its loading view when
 * the page finishes, swaps its refresh item for progress while reloading, and lets back walk the
 * WebView history.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.KnowledgeResultVO;
import com.galnovex.ism.view.refreshactionitem.RefreshActionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The knowledge search list (first load, load more, refresh) and the article screen. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeSearchTest {

	@Rule public IsmServerRule ism = new IsmServerRule();

	@Test
	public void listLoadsMoreAndRefreshBringsOnlyNewerArticles() throws Exception {
		ism.signIn("u1001");
		KnowledgeSearchActivity activity = Robolectric.buildActivity(KnowledgeSearchActivity.class,
				new Intent().putExtra("param_keyword", " ")).setup().get();
		// The first page holds 15 of the 18 results, and the title shows the total from the reply.
		IsmServerRule.waitFor(() -> activity.dataList.size() == 15);
		assertEquals("知识搜索结果（18）", activity.getSupportActionBar().getTitle());
		activity.listView.findViewById(R.id.load_more_view).performClick();
		// One more page brings the remaining 3, after which the footer reports that there is no
		// more data.
		IsmServerRule.waitFor(() -> activity.dataList.size() == 18);
		assertEquals("没有更多数据", ((TextView) activity.listView.findViewById(R.id.load_more_tv)).getText());

		// The far-future updatetime makes this the newest article, so a refresh of newer items
		// picks it up.
		ism.server.store.table("knowledge").add(new JSONObject().fluentPut("pk", "K100")
				.fluentPut("title", "报表新功能说明").fluentPut("domainKey", "1")
				.fluentPut("updatetime", "2099-01-01 00:00:00").fluentPut("content", ""));
		// The handler is called directly. A count of 19 rather than 37 shows the refresh adds only
		// the new article, inserted at index 0.
		activity.OnRefresh();
		IsmServerRule.waitFor(() -> activity.dataList.size() == 19);
		assertEquals("K100", ((KnowledgeResultVO) activity.dataList.get(0)).getPk());
		assertEquals("知识搜索结果（19）", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void articleLoadsRefreshesAndBackWalksTheHistory() throws Exception {
		KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class,
				new Intent().putExtra("knowledgeId", "K001")).setup().get();
		ShadowWebView web = shadowOf(activity.webView);
		// The article URL is built from the configured server address and the knowledgeId extra.
		assertEquals(ism.server.baseUrl() + "/ism/knowledge?knowledgeid=K001", web.getLastLoadedUrl());
		// The WebView shadow never finishes a load by itself, so page finish is signalled by hand.
		web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
		assertEquals(View.GONE, activity.loadingView.getVisibility());

		// Child 0 is the refresh button and child 1 the progress view that replaces it while
		// reloading.
		activity.refreshItem.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, activity.refreshItem.getChildAt(1).getVisibility());
		// The reload is not immediate, so this waits until the shadow has counted one reload.
		IsmServerRule.waitFor(() -> web.getReloadInvocations() == 1);
		web.getWebViewClient().onPageFinished(activity.webView, web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.refreshItem.getChildAt(0).getVisibility());

		// Two history entries let the shadow report that it can go back.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory(ism.server.baseUrl() + "/ism/knowledge?knowledgeid=K002");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		// Back is consumed by goBack, so the screen does not finish.
		assertTrue(!activity.isFinishing());
	}
}
