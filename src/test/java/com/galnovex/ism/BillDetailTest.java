/*
 * Robolectric tests open BillDetailWithEvaluateActivity for a bill and follow its clickable parts
 * to the screens they start. The open helper waits for the full-screen loading view to go before
 * returning. The clicked helper pairs a click with the intent it started, so each tag, the review
 * button and a progress row's review link are checked by target and extras. A second test checks
 * which parts hide or show for user u1012.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bill's details: state title, solution, tags to the bill search, progress rows and the review. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static BillDetailWithEvaluateActivity open(String billPk) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailWithEvaluateActivity.class)
				.putExtra("bill_pk", billPk);
		BillDetailWithEvaluateActivity detail = Robolectric.buildActivity(BillDetailWithEvaluateActivity.class,
				intent).setup().get();
		// The loading view turning GONE is taken as the bill having loaded; every assertion after
		// open relies on it.
		IsmServerRule.waitFor(() -> detail.findViewById(R.id.fullscreen_loading).getVisibility() == View.GONE);
		return detail;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the screen this
	 * click started, or null if it started none.
	 */
	static Intent clicked(Activity activity, View view) {
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheBillAndOpensSearchAndEvaluation() throws Exception {
		ism.signIn("u1001");
		BillDetailWithEvaluateActivity detail = open("S002");
		assertEquals("服务单（解决中）", detail.getActionBar().getTitle());
		assertTrue(((TextView) detail.findViewById(R.id.detail_solution_val)).getText().toString()
				.endsWith("调整凭证模板后重新生成凭证"));
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.fl_billinfo_tags);
		assertEquals(6, tags.getChildCount());
		// Tag 0 searches by the bill's identify number and tag 1 by its product version, each
		// through SearchListActivity extras.
		Intent search = clicked(detail, tags.getChildAt(0));
		assertEquals(SearchListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("NC-1001", search.getStringExtra("identifyno"));
		assertEquals("V6.5", clicked(detail, tags.getChildAt(1)).getStringExtra("param_ncversion"));

		Intent review = clicked(detail, detail.findViewById(R.id.product_review_button));
		assertEquals(EvaluateProductActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("M01", review.getStringExtra("product_moduleId"));
		ViewGroup progress = (ViewGroup) detail.findViewById(R.id.billinfo_progress);
		assertEquals(2, progress.getChildCount());
		// The first progress row's review link evaluates its handler, u1011, for bill S002.
		Intent evaluate = clicked(detail, progress.getChildAt(0).findViewById(R.id.toreview_tv));
		assertEquals(EvaluateUserActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("u1011", evaluate.getStringExtra("target_userid"));
		assertEquals("S002", evaluate.getStringExtra("pk_servicebill"));
	}

	/**
	 * Signed in as u1012 on S001, the product review layout is hidden while the time span row
	 * shows.
	 */
	@Test
	public void noReviewForTheDeveloper() throws Exception {
		ism.signIn("u1012");
		BillDetailWithEvaluateActivity detail = open("S001");
		assertEquals(View.GONE, detail.findViewById(R.id.product_review_layout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.timespan_ll).getVisibility());
	}
}
