/*
 * The start command of the Cordova shell, the second program (README): starts the ISM and IM stand-ins,
 * launches MainActivity in Robolectric and prints what its first screen, the page, shows.
 *     mvn -q test -Dtest=StartShell -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.galnovex.ism.stub;

import static org.robolectric.Shadows.shadowOf;

import com.galnovex.ism.IsmServerRule;
import com.galnovex.ism.MainActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartShell {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	@Test
	public void start() throws Exception {
		ImServer im = ImServer.start(ism.server);
		MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started MainActivity (the Cordova shell) with the ISM stand-in at " + ism.server.baseUrl()
				+ " and the IM stand-in's config " + im.imConfig(ism.server, "<ISM token>", "<pk_user>"));
		SystemWebView page = (SystemWebView) shell.findViewById(100);
		String url = shadowOf(page).getLastLoadedUrl();
		System.out.println("waiting for the user: MainActivity showing " + url);
		try (InputStream html = shell.getAssets().open(url.substring("file:///android_asset/".length()))) {
			System.out.println("  " + new String(html.readAllBytes(), StandardCharsets.UTF_8)
					.replaceAll("(?s)<title>.*</title>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		im.stop();
	}
}
