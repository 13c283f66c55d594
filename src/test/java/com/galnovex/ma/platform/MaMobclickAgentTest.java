/*
 * Tests the analytics agent against the rule's server. Setup points the analytics host at that
 * server, then stores one paused-screen record in the local database. Each test resumes the screen
 * to start an upload and polls database row counts and the server's analytics table until the
 * expected state appears.
 */
package com.galnovex.ma.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.IsmServerRule;
import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Analytics: a paused screen's record is stored, sent on the next resume, decoded by the stand-in and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MaMobclickAgentTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	Activity screen;
	DBOperator db;

	/** A screen shown and paused: its record is stored, not yet sent. */
	@Before
	public void storeARecord() throws Exception {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		screen.getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(MaMobclickAgent.KEY_ANALYTICS_HOST, ism.server.baseUrl()).commit();
		db = DBOperator.getInstance(screen);
		MaMobclickAgent.onResume(screen);
		MaMobclickAgent.onPause(screen, "首页");
		// Tests start only once exactly one row is stored.
		IsmServerRule.waitFor(() -> db.queryInfoList().size() == 1);
	}

	@Test
	public void recordRoundTrip() throws Exception {
		// Pausing alone sends nothing, so the server table is still empty.
		assertEquals(0, ism.server.store.table("analytics").size());

		MaMobclickAgent.onResume(screen);
		// Reading row 0 after the database empties relies on the row being deleted only once the
		// server has stored it.
		IsmServerRule.waitFor(() -> db.queryInfoList().isEmpty());
		JSONObject record = ism.server.store.table("analytics").getJSONObject(0);
		assertEquals("首页", record.getJSONObject("viewaction").getString("view"));
		assertEquals("Activity", record.getJSONObject("viewaction").getString("activity"));
		assertEquals("com.galnovex.ism", record.getJSONObject("app").getString("app_key"));
		assertEquals("galnovex", record.getJSONObject("param").getString("corp_key"));
	}

	@Test
	public void aRecordStoredWhileAnUploadRunsStaysForTheNext() throws Exception {
		MaMobclickAgent.onResume(screen); // uploads 首页; its reply waits on the main looper
		MaMobclickAgent.onPause(screen, "列表");
		// Both conditions must hold before going on: the second record is stored, and the server
		// has received the first upload.
		while (db.queryInfoList().size() < 2 || ism.server.store.table("analytics").isEmpty()) {
			Thread.sleep(10);
		}
		// Handling the reply deletes one row, leaving only the record stored after the upload
		// began.
		IsmServerRule.waitFor(() -> db.queryInfoList().size() == 1);
		assertEquals(1, ism.server.store.table("analytics").size());
		// The row left is the 列表 record, so only the record that was sent got deleted.
		assertTrue(db.queryInfoList().get(0).viewActionJson.contains("列表"));
	}
}
