/*
 * Exercises the answer editor opened for question q3001. A picked photo is expected to be uploaded
 * to the rule's server and then shown inline as an ImageSpan. The posted HTML must link the
 * compressed picture to its full-size address, and empty, blank or folder input must be refused
 * without anything being sent. pick stands in for the user going through PhotoSelectActivity by
 * feeding a file_path result back through the shadow, and the tests wait with
 * IsmServerRule.waitFor wherever a network reply is involved.
 */
package com.galnovex.ism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Writing an answer: a picture is uploaded and linked to its original; blank answers and folders are refused. */
@RunWith(RobolectricTestRunner.class)
public class WriteAnswerActivityTest {

	@Rule
	public IsmServerRule ism = new IsmServerRule();

	static WriteAnswerActivity open() {
		// Passes the question key as the ask_pk extra and runs setup, so the activity is created,
		// started and resumed before it is used.
		return Robolectric.buildActivity(WriteAnswerActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), WriteAnswerActivity.class).putExtra("ask_pk", "q3001"))
				.setup().get();
	}

	/** Picks a photo through PhotoSelectActivity, which returns the path. */
	static void pick(WriteAnswerActivity writer, String path) {
		// The add-photo menu item must start PhotoSelectActivity for a result; the result intent
		// handed back then carries the chosen path in file_path.
		writer.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_photo));
		Intent picker = shadowOf(writer).getNextStartedActivityForResult().intent;
		assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(writer).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file_path", path));
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void anUploadedPictureIsInsertedAndLinksToItsOriginal() throws Exception {
		ism.signIn("u1001");
		WriteAnswerActivity writer = open();
		EditText editor = writer.findViewById(R.id.answercontent_et);
		editor.setText("见截图");
		// Placing the cursor at the end means the picture goes in after the typed text.
		editor.setSelection(editor.length());
		File photo = File.createTempFile("photo", ".jpg");
		// Writes a short fixed byte sequence; the test later requires the server to hold exactly
		// these bytes.
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		pick(writer, photo.getPath());
		// The upload runs asynchronously, so the test polls until exactly one ImageSpan sits in
		// the editor.
		IsmServerRule.waitFor(() -> editor.getText().getSpans(0, editor.length(), ImageSpan.class).length == 1);
		JSONArray pictures = ism.server.store.table("pictures");
		// The newest row of the pictures table is taken as this upload; its id builds the expected
		// links below.
		String id = ((JSONObject) pictures.get(pictures.size() - 1)).getString("id");
		// The server keeps the picture's data as Base64, so decoding it must give back the file's
		// bytes unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.getDecoder().decode(
				((JSONObject) pictures.get(pictures.size() - 1)).getString("data")));
		writer.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_answer));
		IsmServerRule.waitFor(writer::isFinishing);
		assertEquals(text(R.string.write_answer_success_tip), ShadowToast.getTextOfLatestToast());
		JSONArray answers = ism.server.store.table("answers");
		String content = ((JSONObject) answers.get(answers.size() - 1)).getString("content");
		// The full-size picture address is the server base URL plus /ism/pic?id= and the picture
		// id.
		String original = ism.server.baseUrl() + "/ism/pic?id=" + id;
		assertTrue(content, content.contains("<a class=\"light-boxs\" href=\"" + original + "\">"));
		// The inline image uses the same address plus size=compress, with the ampersand written as
		// the HTML entity inside the attribute.
		assertTrue(content, content.contains("<img src=\"" + original + "&amp;size=compress\""));
	}

	@Test
	public void anUploadedPictureShowsInTheEditor() throws Exception {
		ism.signIn("u1001");
		WriteAnswerActivity writer = open();
		EditText editor = writer.findViewById(R.id.answercontent_et);
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 40 by 30 bitmap saved as PNG gives a real decodable image, unlike the raw
			// bytes of the first test.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(writer, photo.getPath());
		IsmServerRule.waitFor(() -> editor.getText().getSpans(0, editor.length(), ImageSpan.class).length == 1);
		Drawable shown = editor.getText().getSpans(0, editor.length(), ImageSpan.class)[0].getDrawable();
		// The shown drawable must keep the picture's own height: 30 pixels for this 40 by 30
		// image.
		assertEquals(30, ((BitmapDrawable) shown).getBitmap().getHeight());
	}

	@Test
	public void blankTextAndAFolderAreRefused() throws Exception {
		ism.signIn("u1001");
		WriteAnswerActivity writer = open();
		// The answer count is taken first so the last line can show that no refused attempt
		// reached the server.
		int answers = ism.server.store.table("answers").size();
		writer.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_answer));
		// With nothing typed, sending shows the empty-content tip.
		assertEquals(text(R.string.verify_answercontent_null_tip), ShadowToast.getTextOfLatestToast());
		// spaces are refused by the screen's check as well: the editor is cleared and nothing is sent
		EditText editor = writer.findViewById(R.id.answercontent_et);
		editor.setText("   ");
		writer.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_answer));
		assertEquals(text(R.string.verify_answercontent_null_tip), ShadowToast.getTextOfLatestToast());
		// The blank text is cleared from the editor rather than left in place.
		assertEquals("", editor.getText().toString());
		// The cache directory exists but is a folder, so the picker returns a path that is not a
		// usable photo file.
		pick(writer, RuntimeEnvironment.getApplication().getCacheDir().getPath());
		assertEquals(text(R.string.error_hint_photo_notexist), ShadowToast.getTextOfLatestToast());
		assertFalse(writer.isFinishing());
		// Three refused attempts must leave the answers table the same size.
		assertEquals(answers, ism.server.store.table("answers").size());
	}
}
