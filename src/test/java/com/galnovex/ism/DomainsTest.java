/*
 * Robolectric tests cover domain pages, dynamics feeds, user and domain search, and people lists,
 * each run after the @Before step signs in as u1001. The helpers form a chain. start builds a
 * screen from string extras, and rows waits for a list to load and turns its items into the names
 * or titles shown. open clicks the row showing a given text and returns the started intent, and
 * assertOpens checks that intent's target and string extras. Several tests change the server's
 * store first, adding rows, closing sessions or setting a picture, before starting the screen that
 * reads it.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.DomainAskVO;
import com.galnovex.ism.vo.DomainVO;
import com.galnovex.ism.vo.DynamicVO;
import com.galnovex.ism.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Domains, dynamics and people against the stand-in, signed in as 张三 (u1001). */
@RunWith(RobolectricTestRunner.class)
public class DomainsTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	@Before
	public void signIn() {
		ism.signIn("u1001");
	}

	/** Starts a screen with string extras (name, value, ...) and relation_type when given. */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		// Extras are read as name, value pairs and all put as strings; an odd count throws.
		// Screens needing the int relation_type are built directly instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** What the list shows, once its loading view is gone: each row's name or title. */
	static List<String> rows(Activity activity, int listId) throws InterruptedException {
		ListView list = activity.findViewById(listId);
		View loading = activity.findViewById(R.id.fullscreen_loading);
		IsmServerRule.waitFor(() -> list.getAdapter() != null && loading.getVisibility() == View.GONE);
		List<String> rows = new ArrayList<String>();
		// getCount includes header and footer rows; their items match none of the types below and
		// are skipped, so a row's index here is one less than its list position when one header
		// leads.
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof DomainVO) {
				rows.add(((DomainVO) row).getDomainname());
			} else if (row instanceof User) {
				rows.add(((User) row).getUsername());
			} else if (row instanceof DomainAskVO) {
				rows.add(((DomainAskVO) row).getAsktitle());
			} else if (row instanceof DynamicVO) {
				// A dynamic row is named by its question's title, so two dynamics on one question
				// give the same text twice.
				rows.add(((DynamicVO) row).getAsk().getAsktitle());
			}
		}
		return rows;
	}

	/** Clicks the list's row that shows this text; returns the screen it started. */
	static Intent open(Activity activity, int listId, String row) throws InterruptedException {
		ListView list = activity.findViewById(listId);
		// indexOf is shifted by one for the list's header: index 0 is clicked at position 1. A
		// text not shown gives -1 and so clicks position 0.
		int position = rows(activity, listId).indexOf(row) + 1;
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The intent starts this screen with these string extras (name, value, ...). */
	static void assertOpens(Intent intent, Class<?> screen, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
	}

	/**
	 * Following d2 raises its count from 2 to 3 and flips the button text. The followed list then
	 * holds d2, and its row and follow menu item open the expected screens. A newly started page
	 * for d2 reads 3 back from the server.
	 */
	@Test
	public void followingADomainRaisesItsCountAndListsItAsFollowed() throws Exception {
		DomainInfoActivity domain = start(DomainInfoActivity.class, "domain_id", "d2", "domain_name", "财务会计");
		IsmServerRule.waitFor(() -> domain.contentView.getVisibility() == View.VISIBLE);
		assertEquals("财务会计", text(domain, R.id.domain_name_tv));
		assertEquals("2 人关注", text(domain, R.id.domain_followers_tv));
		click(domain, R.id.follow_btn);
		IsmServerRule.waitFor(() -> text(domain, R.id.domain_followers_tv).equals("3 人关注"));
		assertEquals("已关注", text(domain, R.id.follow_btn_text));

		DomainsFollowingListActivity followed = start(DomainsFollowingListActivity.class, "person_id", "u1001");
		assertTrue(rows(followed, R.id.domains_list).contains("财务会计"));
		assertOpens(open(followed, R.id.domains_list, "财务会计"), DomainInfoActivity.class, "domain_id", "d2");
		// Calling onOptionsItemSelected with a RoboMenuItem tests the action without inflating a
		// menu.
		followed.onOptionsItemSelected(new RoboMenuItem(R.id.action_follow));
		assertOpens(shadowOf(followed).getNextStartedActivity(), SearchDomainsActivity.class);

		DomainInfoActivity again = start(DomainInfoActivity.class, "domain_id", "d2", "domain_name", "财务会计");
		IsmServerRule.waitFor(() -> again.contentView.getVisibility() == View.VISIBLE);
		assertEquals("3 人关注", text(again, R.id.domain_followers_tv));
	}

	@Test
	public void aDomainsRowsOpenItsParentChildrenDynamicsQuestionsAndFollowers() throws Exception {
		DomainInfoActivity domain = start(DomainInfoActivity.class, "domain_id", "d2", "domain_name", "财务会计");
		IsmServerRule.waitFor(() -> domain.contentView.getVisibility() == View.VISIBLE);
		assertOpens(click(domain, R.id.domain_parent_rl), DomainInfoActivity.class, "domain_id", "d1");
		Intent children = click(domain, R.id.domain_children_rl);
		assertOpens(children, RelativeDomainsActivity.class, "domain_id", "d2");
		// relation_type 2 asks for the children; the parent list in the next test passes 1.
		assertEquals(2, children.getIntExtra("relation_type", 0));
		assertOpens(click(domain, R.id.domain_dynamics_rl), DomainDynamicsActivity.class, "domain_id", "d2");
		assertOpens(click(domain, R.id.domain_questions_rl), DomainQuestionsListActivity.class, "domain_id", "d2");
		assertOpens(click(domain, R.id.domain_followers_tv), DomainFollowersListActivity.class, "domain_id", "d2");
	}

	@Test
	public void aDomainsListsShowTheirRowsAndOpenThem() throws Exception {
		// Built directly because start can only put string extras and relation_type is an int.
		RelativeDomainsActivity children = Robolectric.buildActivity(RelativeDomainsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RelativeDomainsActivity.class)
						.putExtra("domain_id", "d2").putExtra("domain_name", "财务会计").putExtra("relation_type", 2))
				.setup().get();
		assertEquals(List.of("总账", "应收应付"), rows(children, R.id.domains_list));
		assertEquals("财务会计的下级领域", children.getActionBar().getTitle());
		assertOpens(open(children, R.id.domains_list, "总账"), DomainInfoActivity.class, "domain_id", "d4");
		RelativeDomainsActivity parent = Robolectric.buildActivity(RelativeDomainsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RelativeDomainsActivity.class)
						.putExtra("domain_id", "d1").putExtra("domain_name", "企业管理").putExtra("relation_type", 1))
				.setup().get();
		// d1 has no parent, so the list is empty and the empty layout shows its tip in its place.
		assertEquals(List.of(), rows(parent, R.id.domains_list));
		assertEquals(View.VISIBLE, parent.findViewById(R.id.layout_dataempty).getVisibility());
		assertEquals("没有上级领域", text(parent, R.id.empty_tip));

		DomainFollowersListActivity followers = start(DomainFollowersListActivity.class, "domain_id", "d2");
		assertEquals(List.of("王五", "赵六"), rows(followers, R.id.domain_followers_listview));
		assertEquals("粉丝 2", followers.getActionBar().getTitle());
		assertOpens(open(followers, R.id.domain_followers_listview, "赵六"), UserInfoActivity.class, "person_id", "u1004");

		DomainQuestionsListActivity questions = start(DomainQuestionsListActivity.class, "domain_id", "d5");
		assertEquals(List.of("应收单如何核销"), rows(questions, R.id.domain_questions_listview));
		assertOpens(open(questions, R.id.domain_questions_listview, "应收单如何核销"), QuestionViewActivity.class, "ask_pk", "a2");

		DomainDynamicsActivity dynamics = start(DomainDynamicsActivity.class, "domain_id", "d5");
		// d5's dynamics hold the same question twice; open clicks the first, at position 1.
		assertEquals(List.of("应收单如何核销", "应收单如何核销"), rows(dynamics, R.id.domain_dynamics_listview));
		assertOpens(open(dynamics, R.id.domain_dynamics_listview, "应收单如何核销"), QuestionViewActivity.class, "ask_pk", "a2");
	}

	@Test
	public void searchFindsDomainsAndUsersByKeyword() throws Exception {
		SearchDomainsActivity domains = start(SearchDomainsActivity.class);
		ism.settle(); // the first page (onCreate's and onResume's) is in before the keyword's
		((EditText) domains.findViewById(R.id.domain_keyword)).setText("管理");
		// Waits on the screen's own domains field, which the keyword's request fills, before
		// reading the rows.
		IsmServerRule.waitFor(() -> domains.domains.size() == 3);
		assertEquals(List.of("企业管理", "采购管理", "库存管理"), rows(domains, R.id.domains_list));
		assertOpens(open(domains, R.id.domains_list, "采购管理"), DomainInfoActivity.class, "domain_id", "d7");

		SearchUsersActivity users = start(SearchUsersActivity.class);
		ism.settle();
		((EditText) users.findViewById(R.id.user_keyword)).setText("五");
		IsmServerRule.waitFor(() -> users.userList.size() == 1);
		assertEquals(List.of("王五"), rows(users, R.id.users_list));
		assertOpens(open(users, R.id.users_list, "王五"), UserInfoActivity.class, "person_id", "u1003");
	}

	@Test
	public void communityFeedFiltersByKeywordAndLeadsToFollow() throws Exception {
		CommunityDynamicsActivity feed = Robolectric.buildActivity(CommunityDynamicsActivity.class).setup().get();
		ism.settle(); // the first page (onCreate's and onResume's) is in before the keyword's
		// all is the unfiltered count; it must exceed one for the keyword to be seen narrowing the
		// feed, and the reset must bring it back.
		int all = feed.items.size();
		assertTrue(all > 1);
		((EditText) feed.findViewById(R.id.input_keyword_et)).setText("采购");
		IsmServerRule.waitFor(() -> feed.items.size() == 1);
		assertEquals("采购订单审批流程怎么配置", ((DynamicVO) feed.items.get(0)).getAsk().getAsktitle());
		feed.findViewById(R.id.reset_input_btn).performClick();
		IsmServerRule.waitFor(() -> feed.items.size() == all);

		feed.findViewById(R.id.gofollow_btn).performClick();
		// popMenu shows after the follow button click; its two items start the domain search and
		// the user search.
		feed.popMenu.getContentView().findViewById(R.id.add_follow_domains).performClick();
		assertOpens(shadowOf(feed).getNextStartedActivity(), SearchDomainsActivity.class);
		feed.popMenu.getContentView().findViewById(R.id.add_follow_users).performClick();
		assertOpens(shadowOf(feed).getNextStartedActivity(), SearchUsersActivity.class);
		feed.findViewById(R.id.back_btn).performClick();
		assertTrue(feed.isFinishing());

		// A bare SherlockFragmentActivity hosts the fragment, and executePendingTransactions runs
		// the commit at once so the fragment's views exist before the wait.
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		CommunityDynamicsFragment fragment = new CommunityDynamicsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		IsmServerRule.waitFor(() -> fragment.listView.getVisibility() == View.VISIBLE);
		assertEquals(all, fragment.items.size());
	}

	@Test
	public void communityFragmentOffersReloadWhenTheFirstPageFails() throws Exception {
		// Sessions are closed before the fragment loads, so its first page request fails and the
		// no-network view shows once loading ends.
		ism.server.store.closeSessions();
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		CommunityDynamicsFragment fragment = new CommunityDynamicsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		IsmServerRule.waitFor(() -> fragment.loadingView.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, fragment.noNetworkView.getVisibility());
	}

	@Test
	public void peopleListsShowFollowsAndOpenThePersons() throws Exception {
		FollowingPersonsListActivity following = start(FollowingPersonsListActivity.class,
				"person_id", "u1001", "person_name", "张三");
		assertEquals(List.of("王五"), rows(following, R.id.following_persons_listview));
		assertEquals("共 1 人", following.getActionBar().getTitle());
		assertOpens(open(following, R.id.following_persons_listview, "王五"), UserInfoActivity.class, "person_id", "u1003");
		following.onOptionsItemSelected(new RoboMenuItem(R.id.action_follow));
		assertOpens(shadowOf(following).getNextStartedActivity(), SearchUsersActivity.class);

		UserFollowersListActivity followers = start(UserFollowersListActivity.class, "person_id", "u1001");
		assertEquals(List.of("王五", "赵六"), rows(followers, R.id.user_followers_listview));
		assertEquals("共 2 人", followers.getActionBar().getTitle());
	}

	@Test
	public void followingAPersonRaisesTheirFollowersAndListsTheFollower() throws Exception {
		// Gives u1004 a picture; the profile decodes it into the photo, whose bitmap width the
		// assertion below checks.
		ism.server.store.find("users", "pk_user", "u1004").put("picture",
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
		UserInfoActivity person = start(UserInfoActivity.class, "person_id", "u1004");
		IsmServerRule.waitFor(() -> person.mainContent.getVisibility() == View.VISIBLE);
		assertEquals("赵六", text(person, R.id.person_name_tv));
		assertEquals(1, ((BitmapDrawable) ((ImageView) person.findViewById(R.id.person_photo_iv)).getDrawable())
				.getBitmap().getWidth());
		assertEquals("粉丝 0", text(person, R.id.followers_tv));
		click(person, R.id.follow_btn);
		IsmServerRule.waitFor(() -> text(person, R.id.followers_tv).equals("粉丝 1"));
		assertEquals("已关注", text(person, R.id.follow_btn_text));
		assertEquals(List.of("张三"), rows(start(UserFollowersListActivity.class, "person_id", "u1004"),
				R.id.user_followers_listview));

		assertOpens(click(person, R.id.person_photo_clickshow), PhotoBrowseActivity.class, "image_url",
				person.photoUrl);
		assertOpens(click(person, R.id.followers_tv), UserFollowersListActivity.class, "person_name", "赵六");
		assertOpens(click(person, R.id.domains_following_rl), DomainsFollowingListActivity.class, "person_id", "u1004");
		assertOpens(click(person, R.id.persons_following_rl), FollowingPersonsListActivity.class, "person_id", "u1004");
		assertOpens(click(person, R.id.quesions_following_rl), QuestionsFollowingListActivity.class, "person_id", "u1004");
		assertOpens(click(person, R.id.quesions_asked_rl), QuestionsAskedListActivity.class, "person_id", "u1004");
		assertOpens(click(person, R.id.quesions_answered_rl), QuestionsAnsweredListActivity.class, "person_id", "u1004");
	}

	@Test
	public void pullToRefreshReplacesTheRowsAndLoadMoreAppendsTheNextPage() throws Exception {
		// Ten more users following d2 bring its followers to 12 with the two already there; the
		// first page shows 10 of them, as asserted next.
		for (int i = 0; i < 10; i++) {
			ism.server.store.table("users").add(new JSONObject().fluentPut("pk_user", "t" + i).fluentPut("username", "粉" + i));
			ism.server.store.table("domainfollows").add(new JSONObject().fluentPut("pk_user", "t" + i).fluentPut("pkofdomain", "d2"));
		}
		DomainFollowersListActivity followers = start(DomainFollowersListActivity.class, "domain_id", "d2");
		assertEquals(10, rows(followers, R.id.domain_followers_listview).size());
		assertEquals("粉丝 12", followers.getActionBar().getTitle());
		followers.findViewById(R.id.load_more_view).performClick();
		IsmServerRule.waitFor(() -> followers.items.size() == 12);
		// Refresh reloads the first page; waiting for the size to leave 12 and then reading 10
		// rows shows the rows were replaced, not appended.
		followers.OnRefresh();
		IsmServerRule.waitFor(() -> followers.items.size() != 12);
		assertEquals(10, rows(followers, R.id.domain_followers_listview).size());
	}

	@Test
	public void offlineAListShowsTheReloadViewAndReloadsOnline() throws Exception {
		// With no active network the screen shows the no-network layout and hides the list; the
		// saved NetworkInfo is put back before reload so the reload reaches the server.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DomainsFollowingListActivity followed = start(DomainsFollowingListActivity.class, "person_id", "u1001");
		assertEquals(View.VISIBLE, followed.findViewById(R.id.ll_no_network).getVisibility());
		assertEquals(View.GONE, followed.findViewById(R.id.domains_list).getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		followed.findViewById(R.id.reload_layout_btn).performClick();
		assertEquals(List.of("企业管理", "供应链"), rows(followed, R.id.domains_list));
		assertEquals(View.GONE, followed.findViewById(R.id.ll_no_network).getVisibility());
	}
}
