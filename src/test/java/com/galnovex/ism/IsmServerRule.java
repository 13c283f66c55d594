package com.galnovex.ism;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.stub.IsmServer;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: starts the ISM stand-in on 127.0.0.1 (a free port) and points the app's server
 * setting and the update module's host setting at it; stops it after the test, once the replies to
 * the app's requests still out have come back (else they land in the next test's looper). signIn
 * saves a signed-in session as the sign-in does.
 */
public class IsmServerRule extends ExternalResource {

	/** Runs the requests of net.RequestTask's client as its own cached pool does, counting those not done. */
	static class RequestPool extends ThreadPoolExecutor {
		final AtomicInteger out = new AtomicInteger();

		RequestPool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			out.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable failure) {
			out.decrementAndGet();
		}
	}

	public IsmServer server;
	private RequestPool requests;

	@Override
	protected void before() throws Throwable {
		Field field = RequestTask.class.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		if (!(client.getThreadPool() instanceof RequestPool)) {
			client.setThreadPool(new RequestPool());
		}
		requests = (RequestPool) client.getThreadPool();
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
		try {
			settle();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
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

	/** Signs in on the sign-in screen's mobile-platform mode as a user does; returns the screen it opens next. */
	public Intent signInOnScreen(String account, String password) throws Exception {
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return nextScreen(login);
	}

	/**
	 * Signs in on the sign-in screen's domain mode: the stand-in's login page posted as the WebView
	 * would, its ticket handed to the WebView's client; returns the screen it opens next.
	 */
	public Intent signInOnDomainPage(String account, String password) throws Exception {
		UnionAppLoginActivity login = Robolectric.buildActivity(UnionAppLoginActivity.class).setup().get();
		login.findViewById(R.id.domainLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = (WebView) login.findViewById(R.id.webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, domainTicketUrl(account, password));
		return nextScreen(login);
	}

	/** Posts the stand-in's domain login page as the WebView would; returns the ticket URL it sends the WebView on to. */
	public String domainTicketUrl(String account, String password) throws Exception {
		HttpURLConnection form = (HttpURLConnection) new URL(UrlBuilder.getDomainLoginUrl()).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write(("user=" + URLEncoder.encode(account, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		return server.baseUrl() + form.getHeaderField("Location");
	}

	/** Waits for the screen the sign-in screen opens next. */
	static Intent nextScreen(UnionAppLoginActivity login) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Runs the main looper until every request the app has sent (through net.RequestTask) is
	 * answered and its reply handled, e.g. when a screen loads in onCreate and again in onResume.
	 */
	public void settle() throws InterruptedException {
		waitFor(() -> {
			if (requests.out.get() > 0) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle(); // the last replies were posted before the count fell
			return requests.out.get() == 0;
		});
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
