/*
 * Tests the photo-picking screens by answering the camera, gallery and crop intents they start
 * with results built in the test. answer() takes the oldest start recorded for a result and
 * delivers the result to it, so each call must follow exactly one new start. The crop path is
 * followed end to end: a camera result starts a crop, and the crop's output file decides between
 * an error toast and returning its path, including when the screen is recreated between steps.
 * ChoosePicActivity is tested on file extensions and on picked rows that do not exist.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Photos: the camera and gallery are intents whose results the test supplies. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {

	/**
	 * Builds the screen with the crop flag under the key "need_corp"; with true, a camera result
	 * leads to a crop request.
	 */
	private static PhotoSelectActivity start(boolean needCrop) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class);
		intent.putExtra("need_corp", needCrop);
		return Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
	}

	/** Supplies the result of the screen's last started intent. */
	private static void answer(Activity activity, int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivityForResult removes the start it returns, so a second answer without
		// a new start finds nothing to answer.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void albumWithoutCropReturnsThePickedFile() throws Exception {
		PhotoSelectActivity activity = start(false);
		activity.findViewById(R.id.action_album).performClick();
		// A real temporary file, so the returned path names a file that exists.
		File picked = File.createTempFile("pick", ".jpg");
		answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(picked.getPath(), shadowOf(activity).getResultIntent().getStringExtra("file_path"));
	}

	@Test
	public void cameraWithCropReturnsThe300x300Crop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoSelectActivity activity = start(true);
		activity.findViewById(R.id.action_camera).performClick();
		// No data is sent: the camera writes to the output Uri the screen gave it, as the
		// recreation test below confirms.
		answer(activity, Activity.RESULT_OK, null);
		// Peeking keeps the crop start queued, so the answer() call below delivers the crop's
		// result to it.
		Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(300, crop.getIntExtra("outputX", 0));
		// The crop's output extra is the file whose existence decides the outcome.
		File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// the crop wrote no file: its message, the screen stays
		answer(activity, Activity.RESULT_OK, null);
		assertEquals(text(R.string.error_hint_corp), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Once the file exists the same crop intent is answered again; answer() already took it
		// from the queue, so receiveResult is called directly.
		output.createNewFile();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(output.getPath(), shadowOf(activity).getResultIntent().getStringExtra("file_path"));
	}

	@Test
	public void cameraAndCropResultsReachTheScreenRecreatedMeanwhile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class);
		intent.putExtra("need_corp", true);
		// The controller is kept so recreate() can replace the activity, and every later call goes
		// through screen.get() to reach the current instance.
		ActivityController<PhotoSelectActivity> screen = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup();
		screen.get().findViewById(R.id.action_camera).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// Recreated between the camera start and its result; the assertion below shows the
		// camera's output Uri is still known afterwards.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The crop reads the camera's output, so that Uri survived the recreation.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		output.createNewFile();
		// A second recreation, between the crop start and its result, still returns the crop
		// output path.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), shadowOf(screen.get()).getResultIntent().getStringExtra("file_path"));
	}

	@Test
	public void noSdCardAndEmptyPickGiveTheirMessages() {
		PhotoSelectActivity activity = start(true);
		activity.findViewById(R.id.action_album).performClick();
		// An album result with no data gives the choose-picture message.
		answer(activity, Activity.RESULT_OK, null);
		assertEquals(text(R.string.error_hint_choose_pic), ShadowToast.getTextOfLatestToast());
		// Storage is marked removed only now, so the camera click gives the storage message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.action_camera).performClick();
		assertEquals(text(R.string.error_hint_SDCard_notexist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosePicReturnsOnlyPngOrJpgAsFilePath() {
		ChoosePicActivity activity = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
		Uri gif = picture("a.gif");
		// Upper-case extension: it is accepted below, so the extension test ignores case, while
		// the .gif row is refused and leaves the screen open.
		Uri jpg = picture("b.JPG");
		activity.findViewById(R.id.btn_pick_photo).performClick();
		answer(activity, Activity.RESULT_OK, new Intent().setData(gif));
		assertEquals(text(R.string.error_hint_photo_notexist), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_pick_photo).performClick();
		answer(activity, Activity.RESULT_OK, new Intent().setData(jpg));
		assertTrue(shadowOf(activity).getResultIntent().getStringExtra("file_path").endsWith(".JPG"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void choosePicKeepsTheCameraPhotoAcrossRecreationAndRefusesAPickWithoutRow() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ChoosePicActivity> controller = Robolectric.buildActivity(ChoosePicActivity.class).setup();
		controller.get().findViewById(R.id.btn_take_photo).performClick();
		controller.recreate();
		ChoosePicActivity recreated = controller.get();
		// Request code 1 and no data are delivered straight to the recreated screen; a .jpg path
		// in the result shows the photo's file survived recreation.
		recreated.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(recreated.isFinishing());
		assertTrue(shadowOf(recreated).getResultIntent().getStringExtra("file_path").endsWith(".jpg"));

		ChoosePicActivity activity = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
		activity.findViewById(R.id.btn_pick_photo).performClick();
		answer(activity, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
		assertEquals(text(R.string.error_hint_photo_notexist), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** A MediaStore row for a picture of this name. */
	private static Uri picture(String name) {
		// Only the display name is set, and it carries the extension that the tests vary.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
