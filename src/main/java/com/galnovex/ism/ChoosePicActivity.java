/*
 * Dialog-style screen that returns the file path of one image, either taken with the camera or
 * picked from the gallery. The buttons start the camera with request code 1 or a content picker
 * with request code 2. onActivityResult sends successful results to handleResult, which resolves
 * photoUri to a file path through MediaStore and, for .png or .jpg paths, puts it in the
 * "file_path" extra of the launching intent and finishes with RESULT_OK. photoUri is saved with
 * the instance state because the camera result is resolved through the URI that takePhoto stored.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 选择图片的功能（拍照和图库选择）的对话框
 */
public class ChoosePicActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ChoosePicActivity.class.getName();
	private LinearLayout dialogLayout;
	private Button takePhotoButton;// 拍照
	private Button pickPhotoButton;// 从图库选择
	private Button cancelButton;// 取消

	private Intent launchIntent;// 启动该Activity的Intent
	private Uri photoUri;
	private String imagePath;

	/**
	 * 初始化view
	 */
	private void bindViews() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		dialogLayout.setOnClickListener(this);
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
		pickPhotoButton = (Button) findViewById(R.id.btn_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		launchIntent = this.getIntent();

	}

	/**
	 * 处理 调用拍照和图库选择 得到的结果（一张图片）
	 * 
	 * @param requestType
	 *            请求的类型
	 * @param data
	 *            返回的意图
	 */
	private void handleResult(int requestType, Intent data) {
		// For the camera request handleResult uses the row takePhoto inserted; only the gallery
		// request reads the URI from the returned intent, and a missing intent or URI ends with a
		// toast.
		if (requestType == 2) {// 图库选择
			if (data == null) {
				Toast.makeText(this,
						getString(R.string.error_hint_choose_pic), Toast.LENGTH_LONG)
						.show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this,
						getString(R.string.error_hint_choose_pic), Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		ContentResolver resolver = this.getContentResolver();

		// Reads the DATA column of the first row as the file path; a null cursor or an empty
		// result leaves imagePath as it was.
		Cursor cursor = resolver.query(photoUri, filePathColumn, null, null,
				null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			// Move to first row
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		Log.i(TAG, "imagePath = " + imagePath);
		// Only paths ending in .png or .jpg, in any letter case, are returned; "IMG.JPG" passes,
		// while ".jpeg" or ".gif" shows a toast and keeps the dialog open.
		if (imagePath == null || (!imagePath.toLowerCase().endsWith(".png")&&!imagePath.toLowerCase().endsWith(".jpg"))) {
			Toast.makeText(this,
					getString(R.string.error_hint_photo_notexist), Toast.LENGTH_LONG).show();
		} else {
			launchIntent.putExtra("file_path", imagePath);
			this.setResult(RESULT_OK, launchIntent);
			this.finish();
		}

	}

	/**
	 * 调用相机拍照
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 调用系统照相机拍照
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting an empty MediaStore row gives a URI for the camera to write the photo to
			// through EXTRA_OUTPUT; this branch runs only when external storage is mounted.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(cameraIntent, 1);

		} else {
			Toast.makeText(this, getString(R.string.error_hint_SDCard_notexist),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 调用 图库选择图片
	 */
	private void pickPhoto() {
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(pickIntent, 2);
	}

	/**
	 * 上述各种业务的请求响应(result代表响应结果，requestCode代表请求类型)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip handleResult, so the dialog stays open for another try.
		if (resultCode == RESULT_OK) {
			handleResult(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按钮点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout:// 点击其他地方，退出对话框
			finish();
			break;
		// ----------------拍照------------------------
		case R.id.btn_take_photo:
			takePhoto();
			break;
		// ------------------图库选择---------------
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_pic);
		bindViews();
		if (savedInstanceState != null) {
			// Restores the camera target URI if the activity was recreated while the camera was in
			// front.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the dialog without a result.
		finish();
		return super.onTouchEvent(event);
	}

}
