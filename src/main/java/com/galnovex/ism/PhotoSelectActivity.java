/*
 * Lets the user get a picture from the camera or the media gallery, and returns its file path in a
 * file_path extra on the starting intent with RESULT_OK. The need_corp extra picks the route. With
 * it, the camera shot or gallery pick goes to the com.android.camera.action.CROP activity, which
 * writes a 300 by 300 PNG whose path is then returned. Without it, the camera file or the gallery
 * item's resolved path is returned directly. Request codes tie each started activity to its branch
 * in onActivityResult, and the camera and crop paths live in fields that onSaveInstanceState and
 * onCreate carry across recreation. Touching outside the buttons closes the screen.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.FilePathUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoSelectActivity extends Activity {

	private static final String TAG = PhotoSelectActivity.class.getName();
	/**
	 * 拍照获取图片
	 */
	private static final int MODE_PHOTO = 1;
	/**
	 * 从相册选取图片
	 */
	private static final int MODE_ALBUM = 2;
	/**
	 * 截图
	 */
	private static final int MODE_CROP = 4;
	/**
	 * 直接返回文件路径模式 从照片库获取
	 */
	private static final int MODE_ALBUM_WITHOUT_CROP = 5;

	/**
	 * 直接返回文件路径模式 从相机获取
	 */
	private static final int MODE_PHOTO_WITHOUT_CROP = 6;

	/**
	 * 照相后保存的图片URI
	 */
	private Uri cameraImageUri;

	/**
	 * 截图后保存的图片URI
	 */
	private Uri cropImageUri;

	/**
	 * Absolute paths matching cropImageUri and cameraImageUri, set when those URIs are created;
	 * onActivityResult checks that these files exist before returning them.
	 */
	private String cropImagePath;
	private String cameraImagePath;
	
	/**
	 * 选择图片后是否需要截图
	 */
	private boolean needCrop = false;

	private View cameraButton;
	private View albumButton;
	private ISMApplication app;
	
	/**
	 * Asks for a 1:1 crop scaled to 300x300 and written as PNG to a new file in the iSM folder,
	 * not returned as bitmap data; the result comes back under MODE_CROP.
	 */
	private void startCrop(Uri o) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置data and type,图片在ImageView里显示的时候才对,也可以不传，但是在某些机器上就会不行
		intent.setDataAndType(o, "image/*");
		// 可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Creating the URI also sets cropImagePath, which the MODE_CROP branch reads to confirm
		// the output exists.
		cropImageUri = createCropImageUri();
		intent.putExtra("output", cropImageUri);
		intent.putExtra("return-data", false);//true-data返回缩略图
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG
				.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				cropImageUri));

		startActivityForResult(intent, MODE_CROP);
	}

	/**
	 * 从相册里获取图片
	 */
	final void pickFromAlbum() {
		// needCrop chooses the request code, so the same gallery intent leads either to cropping
		// or to returning a path directly.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		if (needCrop) {
			startActivityForResult(intent, MODE_ALBUM);
		}else {
			startActivityForResult(intent, MODE_ALBUM_WITHOUT_CROP);
		}
	}

	/**
	 * 用相机获取
	 */
	final void takePhoto() {
		// Both camera routes need external storage, because the shot is written to a file there;
		// without it only a toast is shown.
		if (isSdCardMounted()) {
			Intent takePhotoIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 将拍照结果保存至cameraImageUri指向的文件
			cameraImageUri = createPhotoImageUri();
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					cameraImageUri);
			if (needCrop) {
				startActivityForResult(takePhotoIntent, MODE_PHOTO);
			}else {
				startActivityForResult(takePhotoIntent, MODE_PHOTO_WITHOUT_CROP);
			}
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					cameraImageUri));
		} else {
			Toast.makeText(this, R.string.error_hint_SDCard_notexist,
					Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean isSdCardMounted() {
    	return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	private String createCropFileName(){
		// 从时间戳命名文件
		Date date = new Date(System.currentTimeMillis());
		// Crop and camera names share the millisecond timestamp prefix; the crop name adds a
		// literal suffix and .png while the camera name uses .jpg, so the two never clash.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG_ism'_yyyyMMddHHmmssSSS_'corp'");
		String fileNameStr = dateFormat.format(date);
		fileNameStr = new StringBuilder(fileNameStr).append(".png").toString();
		return fileNameStr;
	}
	
	private String createPhotoFileName(){
		// 从时间戳命名文件
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG_ism'_yyyyMMddHHmmssSSS");
		String fileNameStr = dateFormat.format(date);
		fileNameStr = new StringBuilder(fileNameStr).append(".jpg").toString();
		return fileNameStr;
	}
	private String getPicDirectory(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dir = new StringBuilder(path).append(File.separator)
				.append("iSM").append(File.separator).toString();
		Log.e(TAG, "picDirStr=" + dir);
		return dir;
	}
	
	/**
	 * 创建截图后上传的图片文件URI
	 */
	public Uri createCropImageUri(){
		String dir = getPicDirectory();
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
		String fileNameStr = createCropFileName();
		this.cropImagePath = new StringBuilder(dir).append(fileNameStr).toString();
		f = new File(f, fileNameStr);
		Uri result = Uri.fromFile(f);
		return result;
	}
	
	/**
	 * 创建用相机拍摄时的文件URI
	 */
	public Uri createPhotoImageUri(){
		String dir = getPicDirectory();
		File f = new File(dir);
		if(!f.exists()){
			f.mkdirs();
		}
		String fileNameStr = createPhotoFileName();
		this.cameraImagePath = new StringBuilder(dir).append(fileNameStr).toString();
		f = new File(f, fileNameStr);
		Uri result = Uri.fromFile(f);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// With crop, the picked item's URI goes straight to startCrop; a null intent on RESULT_OK
		// gives a toast, and a cancel does nothing.
		if (requestCode == MODE_ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					this.startCrop(data.getData());
				} else {
					Toast.makeText(this, R.string.error_hint_choose_pic,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == MODE_PHOTO) {
			if (resultCode == RESULT_OK) {
				// Storage is checked again before cropping the file at cameraImageUri.
				if (isSdCardMounted()) {
					startCrop(cameraImageUri);
				} else {
					Toast.makeText(PhotoSelectActivity.this,
							R.string.error_hint_SDCard_notexist,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(requestCode == MODE_ALBUM_WITHOUT_CROP){
			// resultCode is not read here; a non-null intent is required, and FilePathUtil turns
			// its data URI into the returned path.
			if (data != null) {
				String filePath = FilePathUtil.getFilePath(this, data.getData());
				Intent intent = getIntent();
				intent.putExtra("file_path", filePath);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		else if(requestCode == MODE_PHOTO_WITHOUT_CROP){
			// resultCode is not read here; only an existing regular file at cameraImagePath ends
			// the activity, so the screen stays open when no file was written.
			Intent intent = getIntent();
			File f = new File(cameraImagePath);
			if(f.exists() && f.isFile()){
				Log.e(TAG, "filePath=" + cameraImagePath + ";f.exists()=" + f.exists());
				intent.putExtra("file_path",cameraImagePath);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		else if (requestCode == MODE_CROP) {
			if (resultCode == RESULT_OK) {
				File f = new File(cropImagePath);
				// If the crop activity reports success but no file is at cropImagePath, the crop
				// error toast is shown and the screen stays open.
				if(f.exists() && f.isFile()){
					Intent intent = getIntent();
					intent.putExtra("file_path", cropImagePath);
					setResult(RESULT_OK,intent);
					finish();
				}
				else {
					Toast.makeText(this, R.string.error_hint_corp,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		app = (ISMApplication) getApplication();
		// Restores the values saved in onSaveInstanceState, for when the activity is recreated
		// while the camera or crop screen is in front.
		if(savedInstanceState!=null){
			this.cameraImagePath = savedInstanceState.getString("ImageFilePath");
			this.cameraImageUri = savedInstanceState.getParcelable("CameraImageUri");
			this.cropImagePath = savedInstanceState.getString("CropImagePath");
		}
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; a missing need_corp key reads as false, which means no
		// crop.
		this.needCrop = extras.getBoolean("need_corp");
		cameraButton = findViewById(R.id.action_camera);
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		albumButton = findViewById(R.id.action_album);
		albumButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickFromAlbum();
			}
		});

		app.registerActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "--------------call onSaveInstanceState method--------");
		// String.valueOf turns a null path into the text "null", so a restore before any photo
		// yields that string rather than null.
		outState.putString("ImageFilePath", new StringBuilder(String.valueOf(cameraImagePath)).toString());
		outState.putParcelable("CameraImageUri", cameraImageUri);
		outState.putString("CropImagePath", cropImagePath);
	}

	/**
	 * 点空白处直接返回上级界面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, meaning one not consumed by a child view, finishes
		// it before the default handling.
		finish();
		return super.onTouchEvent(event);
	}
}
