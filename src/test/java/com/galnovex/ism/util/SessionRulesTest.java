/*
 * Covers what sign-in stores and what the screens depend on. This includes saving and clearing the
 * login in UserSession, TimeUtil's expiry check, URLs built from the server address in shared
 * preferences, and JsonUtil's XML round trip of a VO.
 */
package com.galnovex.ism.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.vo.IdentifyNo;
import com.galnovex.ism.vo.IsmCloudVO;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the sign-in saves and what the screens rely on: session, expiry, server setting, XML. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

	@Test
	public void savedLoginReadsBackAndLogoutKeepsOnlyTheLoginFields() throws Exception {
		// The ticket's header carries the expiry time and tab mode; its body carries the token and
		// the user with pk, name and organisation code.
		IsmCloudVO ticket = JSON.parseObject("{\"header\":{\"code\":\"0\",\"expiretime\":\"2030-01-01 00:00:00\","
				+ "\"tabmode\":\"3\"},\"body\":{\"obj\":{\"token\":\"t1\",\"user\":{\"pk_user\":\"u9\","
				+ "\"username\":\"王五\",\"serviceagentcode\":\"ORG9\"}}}}", IsmCloudVO.class);
		UserSession.saveLogin("3", "wangwu", "secret", "http://10.0.0.9:80", ticket);
		// The password is kept encrypted, and decrypting it must give back the plain text passed
		// to saveLogin.
		assertEquals("secret", CredentialCrypto.decrypt(UserSession.getPassword(), "CHANGEME"));
		// Both lists follow the same order: login type, account, token, user id, name,
		// organisation code, tab mode and server URL.
		assertEquals(Arrays.asList("3", "wangwu", "t1", "u9", "王五", "ORG9", "3", "http://10.0.0.9:80"),
				Arrays.asList(UserSession.getLoginType(), UserSession.getAccount(), UserSession.getToken(),
						UserSession.getUserId(), UserSession.getUserName(), UserSession.getOrgCode(),
						UserSession.getTabMode(), UserSession.getServerUrl()));
		// Clearing drops the token and user id but keeps the account and login type for the next
		// sign-in.
		UserSession.clear();
		assertNull(UserSession.getToken());
		assertNull(UserSession.getUserId());
		assertEquals("wangwu", UserSession.getAccount());
		assertEquals("3", UserSession.getLoginType());
	}

	@Test
	public void expiry() throws Exception {
		// A time in the past counts as expired, one far in the future does not.
		assertTrue(TimeUtil.isExpired("2000-01-01 00:00:00"));
		assertFalse(TimeUtil.isExpired("2999-01-01 00:00:00"));
		try {
			TimeUtil.isExpired(null);
			fail("an unreadable expiry must throw: the screens take that as expired");
		} catch (Exception expected) {
		}
	}

	@Test
	public void urlsUseTheServerSetting() {
		// commit writes the preference synchronously, so the URL below already sees the new
		// address.
		RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfig.PREFS_NAME,
				Context.MODE_PRIVATE).edit().putString(ServerConfig.KEY_SERVER_ADDRESS,
				"http://192.0.2.1:81").commit();
		// The path is appended to the configured address and query values are form-encoded, so "u
		// 1" becomes "u+1".
		assertEquals("http://192.0.2.1:81/ism/questions/asked?deviceid=d&userid=u+1&personid=p",
				UrlBuilder.getQuestionsAskedUrl("d", "u 1", "p"));
	}

	@Test
	public void xmlNamesItsVoClass() {
		IdentifyNo no = new IdentifyNo();
		no.setIdentifyno("110<1>");
		String xml = JsonUtil.toXml(Arrays.asList(no, no));
		// parse is given no target type, so the XML itself must name the VO class for the items to
		// come back as IdentifyNo.
		List list = (List) JsonUtil.parse(xml);
		assertEquals(2, list.size());
		// Angle brackets in a value must survive the XML round trip.
		assertEquals("110<1>", ((IdentifyNo) list.get(1)).getIdentifyno());
		// fromXml with an explicit class must read back a single object the same way.
		assertEquals("110<1>", JsonUtil.fromXml(JsonUtil.toXml(no), IdentifyNo.class).getIdentifyno());
	}
}
