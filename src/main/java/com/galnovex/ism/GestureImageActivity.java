package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.b.a;
import com.nostra13.universalimageloader.core.f_2;
import com.galnovex.ism.util.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 大图浏览页面，可将图片保存到本地。
 * 
 * @see ImageView
 */
public class GestureImageActivity extends Activity {

	/** 在实现类内定义自身类名(TAG)常量，为后面log中打印类名用 */
	static final String TAG = GestureImageActivity.class.getName();

	com.nostra13.universalimageloader.core.d_2 imageLoader;

	/** 显示大图的图片控件 */
	ImageView imageView;

	/** 启动时intent中附带的图片地址 */
	String imageUrl;

	/** 大图页面编辑信息栏 */
	private ImageButton backButton;
	private ImageButton saveButton;

	/** 加载中视图 */
	View loadingView;

	/** 加载错误蒙版 */
	View errorView;
	ProgressDialog progressDialog;

	Handler handler = new GestureImageHandler(this);

	final String getPicDir() {
		String picDirStr = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "iSMDownload" + File.separator;
		Log.e(TAG, "picDirStr=" + picDirStr);
		return picDirStr;
	}

	/** 图片名采用当前时间保证唯一性，时间域具体到毫秒 */
	private String createFileName() {
		// 新建一个当前时间
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("'download_ism'_yyyyMMddHHmmssSSS");
		String fileStr = df.format(now) + ".jpg";
		return fileStr;
	}

	public File getSaveFile() {
		File dir = new File(getPicDir());

		if (!dir.exists()) {
			// The mkdirs result is ignored; a failure shows up later when the file is opened.
			dir.mkdirs();
		}
		File file = new File(dir, createFileName());
		return file;
	}

	public void downloadImage(String imageUrl, File imageFile) {
		try {
			// 先从图片缓存中查找
			File image = a.a(imageUrl, f_2.a().d());
			if (image != null) {
				FileInputStream is = new FileInputStream(image);
				FileOutputStream fos = new FileOutputStream(imageFile);

				byte[] buffer = new byte[1024];
				int temp = -1;
				while ((temp = is.read(buffer)) != -1) {
					fos.write(buffer, 0, temp);
				}

				// The streams are closed only on success; an exception skips both close calls.
				is.close();
				fos.close();
				return;
			}
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Sets only a 5 second connect timeout; reads have no timeout set.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Any status other than 200, redirects included, is treated as a failure.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();

				FileOutputStream fos = new FileOutputStream(imageFile);

				byte[] buffer = new byte[1024];
				int temp = -1;
				while ((temp = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, temp);
				}

				inputStream.close();
				fos.close();

			} else {
				throw new Exception("download file error: " + conn.getResponseCode());
			}
		} catch (Throwable e) {
			// Every failure is rethrown unchanged, checked exceptions included, so callers must
			// catch Throwable.
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// set no title

		setContentView(R.layout.standard_image);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在保存图片...");
		// 设置为不可以按后退键取消
		progressDialog.setCancelable(false);
		// 设置为不可以点击外部取消
		progressDialog.setCanceledOnTouchOutside(false);
		

		imageLoader = AppInfo.getImageOptions();
		Bundle bundle = this.getIntent().getExtras();
		imageUrl = bundle.getString("imageUrl");

		// 取得布局元素
		imageView = (ImageView) findViewById(R.id.imageview);
		loadingView = findViewById(R.id.fullscreen_loading);
		errorView = findViewById(R.id.error_imageview);

		// 取得编辑栏按钮元素
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener(this));

		saveButton = (ImageButton) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new SaveClickListener(this));

		imageView.post(new GestureImageLoadTask(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除该图片的缓存
		f_2.a().d().b(imageUrl);

		f_2.a().b().b(imageUrl);

	}

	/** 不经声明地抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics erasure makes this cast unchecked, so the checked exception passes without
		// being declared.
		throw (T) thrown;
	}

}
