/*
 * Checks the remote image viewers (a paged browser, a single photo and a large gesture image) and
 * the local image browser. start sets the component on a given intent, so tests only supply
 * extras. Saved pictures are compared byte for byte with pic1's data from the server store, and
 * saved lists the iSMDownload folder under external storage. The local browser deletes an item and
 * returns the remaining items as its result.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galnovex.ism.view.ImageItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The image viewers: paging with a counter, saving to the download folder, deleting local images. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewersTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass changes the given intent in place and returns it, so the extras already put on
		// it are kept.
		return Robolectric.buildActivity(screen,
				intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The stand-in's picture pic1 and the files saved in the download folder. */
	byte[] picture() {
		// The store holds the picture as Base64 text, so decoding it gives the bytes a successful
		// save must write.
		return Base64.getDecoder().decode(ism.server.store.find("pictures", "id", "pic1").getString("data"));
	}

	static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "iSMDownload").listFiles();
		// listFiles returns null when the folder does not exist yet. An empty array lets callers
		// count zero files instead.
		return files == null ? new File[0] : files;
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void imagesPageWithCounterAndSaveToTheDownloadFolder() throws Exception {
		String url = ism.server.baseUrl() + "/ism/pic?id=pic1";
		ImagesBrowseActivity browser = start(ImagesBrowseActivity.class, new Intent().putExtra(
				"imageurls", new ArrayList<String>(List.of(url + "&n=1", url))).putExtra("position", 1));
		TextView counter = browser.findViewById(R.id.page_number_text);
		// The counter reads position plus one over the count: index 1 of 2 gives "2/2".
		assertEquals("2/2", counter.getText().toString());
		((ViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(0);
		assertEquals("1/2", counter.getText().toString());
		((ViewPager) browser.findViewById(R.id.view_pager)).setCurrentItem(1);
		browser.findViewById(R.id.btn_save).performClick();
		IsmServerRule.waitFor(() -> text(R.string.save_pic_success).equals(ShadowToast.getTextOfLatestToast()));
		// The comparison reads the first file only, so it assumes this save is the only file in
		// the folder.
		assertArrayEquals(picture(), Files.readAllBytes(saved()[0].toPath()));
	}

	@Test
	public void photoAndLargeImageSaveAndAMissingOneFails() throws Exception {
		String url = ism.server.baseUrl() + "/ism/pic?id=pic1";
		PhotoBrowseActivity photo = start(PhotoBrowseActivity.class, new Intent().putExtra("image_url", url));
		photo.findViewById(R.id.btn_save).performClick();
		IsmServerRule.waitFor(() -> text(R.string.save_pic_success).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(picture(), Files.readAllBytes(saved()[0].toPath()));
		GestureImageActivity large = start(GestureImageActivity.class, new Intent().putExtra("imageUrl",
				ism.server.baseUrl() + "/ism/pic?id=none"));
		large.findViewById(R.id.btn_save).performClick();
		IsmServerRule.waitFor(() -> text(R.string.save_pic_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The failed save adds no file, leaving only the photo saved earlier in this test.
		assertEquals(1, saved().length);
	}

	@Test
	public void localImagesDeleteAndGoBackWithTheRest() throws Exception {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		Collections.addAll(items, new ImageItem("/sdcard/a.jpg"), new ImageItem("/sdcard/b.jpg"));
		LocalImagesBrowseActivity browser = start(LocalImagesBrowseActivity.class,
				new Intent().putExtra("imageitems", items).putExtra("position", 0));
		TextView counter = browser.findViewById(R.id.page_number_text);
		assertEquals("1/2", counter.getText().toString());
		browser.findViewById(R.id.btn_delete_v).performClick();
		// Deleting the shown image leaves one, so the counter drops to "1/1".
		assertEquals("1/1", counter.getText().toString());
		browser.findViewById(R.id.btn_back_v).performClick();
		assertTrue(browser.isFinishing());
		// Back finishes with RESULT_OK rather than a cancelled result.
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// The lists are compared with List.equals, so each element is compared through
		// ImageItem.equals.
		assertEquals(List.of(new ImageItem("/sdcard/b.jpg")),
				shadowOf(browser).getResultIntent().getSerializableExtra("imageitems"));
	}
}
