/*
 * Sends requests through RequestTask with a RequestTask2 handler and records which listener
 * callback fired. The cases are a normal reply, a stale token, an unknown endpoint and a stopped
 * server. Results arrive off the test thread, so each send waits until its callback has recorded
 * something.
 */
package com.galnovex.ism.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.ism.IsmServerRule;
import com.galnovex.ism.util.ServerConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request layer's outcomes against the stand-in: reply, HTTP error, session invalid, offline. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	/**
	 * Keeps the last outcome as a short string; it stays null until a callback other than onStart
	 * runs, which is what send waits for.
	 */
	static class Recorder implements RequestTask2.RequestTaskListener2 {
		String outcome;

		public void onStart() {
		}

		public void onSuccess(String result) {
			outcome = "success " + result;
		}

		public void onSessionInvalid(String info) {
			outcome = "session invalid";
		}

		public void onFailure(String error) {
			outcome = "failure " + error;
		}
	}

	private String send(String url, String body, String token) throws Exception {
		Recorder recorder = new Recorder();
		RequestTask task = new RequestTask(1);
		task.url = url;
		task.execute(new RequestTask2(RuntimeEnvironment.getApplication(), recorder,
				ServerConfig.getInstance()), body, true, token);
		IsmServerRule.waitFor(() -> recorder.outcome != null);
		return recorder.outcome;
	}

	@Test
	public void outcomes() throws Exception {
		// Opens a real session for u1001 on the server and uses its token, so the first request is
		// accepted.
		String token = ism.server.store.openSession(ism.server.store.find("users", "pk_user", "u1001"));
		assertTrue(send(UrlBuilder.getLoginLogUrl("d1"), "{\"loginType\":2}", token).startsWith("success {"));
		// A token the server does not know must reach onSessionInvalid instead of onFailure.
		assertEquals("session invalid", send(UrlBuilder.getLoginLogUrl("d1"), "{}", "stale"));
		// The failure text passed on is the server's own error message for an unknown path.
		assertEquals("failure no such endpoint", send(UrlBuilder.getHomeUrl() + "/none", "{}", null));
	}

	@Test
	public void offlineGoesToOnNetworkError() throws Exception {
		// With the server stopped the connection fails, which must call onNetworkError on the
		// callback.
		ism.server.stop();
		final boolean[] networkError = new boolean[1];
		RequestTask task = new RequestTask(0);
		task.url = UrlBuilder.getHomeUrl();
		task.execute(new RequestTask2(RuntimeEnvironment.getApplication(), new RequestCallback() {
			@Override
			public void onNetworkError() {
				networkError[0] = true;
			}
		}, ServerConfig.getInstance()), false, null);
		IsmServerRule.waitFor(() -> networkError[0]);
	}
}
