/*
 * Checks that PollingService posts a notification for a bill changed after the user's saved
 * version, then advances that version and opens the detail screen that fits the user. It also
 * checks that the service stops itself for a customer or when no one is signed in. UpdateService
 * must download a package from the rule's server and start its install. Before each test a
 * launcher task is put on top, so the app counts as in the background.
 */
package com.galnovex.ism.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galnovex.ism.BillDetailForMessageActivity;
import com.galnovex.ism.BillDetailWithEvaluateForMessageActivity;
import com.galnovex.ism.IsmServerRule;
import com.galnovex.ism.util.UserSession;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Polling notifies the bills updated since the version; the update service downloads the new version. */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	NotificationManager notifications;

	@Before
	public void appInTheBackground() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Bill pk is updated on the server after the user's version; the poll's notification opens this intent. */
	Intent poll(String pkUser, String billPk) throws Exception {
		ism.signIn(pkUser);
		// The saved version is older than the updateTime given to the bill, so the poll must see
		// this bill as new and then move the user's version up to that updateTime.
		UserSession.saveVersion(pkUser, "2024-07-01 00:00:00");
		ism.server.store.find("bills", "pk", billPk).put("updateTime", "2024-08-01 00:00:00");
		// Creates the service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		// The notification id is the bill pk as a number, for example "1001" gives 1001.
		IsmServerRule.waitFor(() -> shadowOf(notifications).getNotification(Integer.parseInt(billPk)) != null);
		assertEquals("2024-08-01 00:00:00", UserSession.getVersion(pkUser));
		Notification notification = shadowOf(notifications).getNotification(Integer.parseInt(billPk));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void newBillsOpenTheDetailOfTheUserType() throws Exception {
		Intent type1 = poll("u1001", "1001");
		assertEquals(BillDetailForMessageActivity.class.getName(), type1.getComponent().getClassName());
		assertEquals("1001", type1.getStringExtra("bill_pk"));
		// Another user with another bill must get the evaluate variant of the detail screen.
		Intent type2 = poll("u1011", "1002");
		assertEquals(BillDetailWithEvaluateForMessageActivity.class.getName(), type2.getComponent().getClassName());
		assertEquals("1002", type2.getStringExtra("bill_pk"));
	}

	@Test
	public void aPlatformThatListsNoTaskStillPolls() throws Exception {
		// An empty task list must not stop the poll; it still notifies as before.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(List.of());
		assertEquals("1001", poll("u1001", "1001").getStringExtra("bill_pk"));
	}

	@Test
	public void aCustomerOrNoSessionStopsIt() {
		ism.signIn("u1002");
		// Signing in as u1002 makes the service stop itself in onCreate, before any start command.
		ServiceController<PollingService> customer = Robolectric.buildService(PollingService.class).create();
		assertTrue(shadowOf(customer.get()).isStoppedBySelf());
		// With the session cleared, a fresh service also stops itself.
		UserSession.clear();
		assertTrue(shadowOf(Robolectric.buildService(PollingService.class).create().get()).isStoppedBySelf());
	}

	@Test
	public void updateServiceDownloadsTheNewVersionAndOpensItsInstall() throws Exception {
		// The package address is passed in the download_url extra.
		Intent start = new Intent().putExtra("download_url", ism.server.baseUrl() + "/ism/update/ism.apk");
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		// The service stops itself once the download is done, so the test polls for that.
		IsmServerRule.waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The install intent must carry the package archive MIME type, and its data path must be a
		// zip holding AndroidManifest.xml.
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertTrue(apk.getEntry("AndroidManifest.xml") != null);
		}
	}
}
