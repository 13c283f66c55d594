package com.galnovex.ism;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.stub.IsmServer;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: starts the ISM stand-in on 127.0.0.1 (a free port) and points the app's server
 * setting and the update module's host setting at it; stops it after the test. signIn saves a
 * signed-in session as the sign-in does.
 */
public class IsmServerRule extends ExternalResource {

	public IsmServer server;

	@Override
	protected void before() throws Throwable {
		server = IsmServer.start();
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(ServerConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(ServerConfig.KEY_SERVER_ADDRESS, server.baseUrl()).commit();
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(MaUpdateAgent.KEY_UPDATE_HOST, server.baseUrl()).commit();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Saves a mobile-platform session of the stand-in's user with this pk_user; returns the user. */
	public JSONObject signIn(String pkUser) {
		JSONObject user = server.store.find("users", "pk_user", pkUser);
		UserSession.setLoginType("1");
		UserSession.setAccount(user.getString("userid"));
		UserSession.setUserId(pkUser);
		UserSession.setUserName(user.getString("username"));
		UserSession.setUserType(user.getString("usertype"));
		UserSession.setRole(user.getString("role"));
		UserSession.setTabMode(user.getString("tabmode"));
		UserSession.setTenantId(user.getString("pkofismcustomer"));
		UserSession.setOrgCode(user.getString("serviceagentcode"));
		UserSession.setOrgName(user.getString("serviceagentname"));
		UserSession.setProducts(user.getJSONArray("modules"));
		UserSession.setServerUrl(server.baseUrl());
		UserSession.setToken(server.store.openSession(user));
		UserSession.setExpireTime("2099-01-01 00:00:00");
		return user;
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads); fails after about 30 s (the machine may be busy). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}
}
