/*
 * Shows one image full screen from a URL given in the intent and lets the user save it into an
 * "iSMDownload" folder on external storage. The image is loaded through ImageLoader from a task
 * posted to the image view; the task hides the loading view when done and shows an error mask on
 * failure. Saving shows a progress dialog and runs downloadImage on a new thread. That method
 * copies the image from ImageLoader's disk cache when present and otherwise fetches it over HTTP,
 * and the thread then sends 1 or 0 to a main-thread handler that closes the dialog and shows the
 * result. On destroy the URL's entries are removed from both caches.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.ToastUtils;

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

	/**
	 * Despite the name, this holds display options for ImageLoader, not the loader itself.
	 */
	com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;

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

	/**
	 * The handler is bound to the main looper, so a message from the save thread is handled on the
	 * UI thread, where the dialog and toast may be touched.
	 */
	Handler handler = new GestureImageHandler(this);

	/**
	 * The path ends with a separator: the external storage root, then "iSMDownload", then a
	 * separator.
	 */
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
		// The quoted part is literal text; the pattern then adds 17 digits (4 for the year, 2 each
		// for month, day, hour, minute and second, 3 for milliseconds), and ".jpg" follows.
		SimpleDateFormat df = new SimpleDateFormat("'download_ism'_yyyyMMddHHmmssSSS");
		String fileStr = df.format(now) + ".jpg";
		return fileStr;
	}

	/**
	 * The mkdirs result is not checked; if the folder cannot be made, opening the output file in
	 * downloadImage throws and the save is reported as failed.
	 */
	public File getSaveFile() {
		File dir = new File(getPicDir());

		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, createFileName());
		return file;
	}

	/**
	 * Blocking I/O, so it must run off the main thread. Every failure, including a non-200 reply,
	 * is rethrown unchanged through sneakyThrow without being declared, so callers need to catch
	 * Throwable.
	 */
	public void downloadImage(String imageUrl, File imageFile) {
		try {
			// 先从图片缓存中查找
			File image = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
			if (image != null) {
				FileInputStream is = new FileInputStream(image);
				try {
					FileOutputStream fos = new FileOutputStream(imageFile);
					try {
						// Bytes move in 1024-byte chunks, and only the count read is written: a
						// 2500-byte image is written as 1024, 1024 and 452 bytes.
						byte[] buffer = new byte[1024];
						int temp = -1;
						while ((temp = is.read(buffer)) != -1) {
							fos.write(buffer, 0, temp);
						}
					} finally {
						// The streams are closed in finally blocks, on failure as well.
						fos.close();
					}
				} finally {
					is.close();
				}
				return;
			}
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both the connect step and each read of the body are limited to 5 s.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Only 200 counts as success; any other code, such as 404, becomes an Exception
			// carrying that code.
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				try {
					FileOutputStream fos = new FileOutputStream(imageFile);
					// complete turns true only after the whole body is copied, so a read or write
					// failure partway through deletes the partial file.
					boolean complete = false;
					try {
						byte[] buffer = new byte[1024];
						int temp = -1;
						while ((temp = inputStream.read(buffer)) != -1) {
							fos.write(buffer, 0, temp);
						}
						complete = true;
					} finally {
						fos.close();
						if (!complete) {
							imageFile.delete();
						}
					}
				} finally {
					// The nested finally makes disconnect run even when closing the stream throws.
					try {
						inputStream.close();
					} finally {
						conn.disconnect();
					}
				}

			} else {
				throw new Exception("download file error: " + conn.getResponseCode());
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// requestWindowFeature must come before setContentView, or the platform throws an
		// AndroidRuntimeException.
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
		// The intent must carry extras with "imageUrl"; the same URL is used for display, saving
		// and cache removal.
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

		// Posting to the image view runs the load on the main thread after the view is attached.
		imageView.post(new GestureImageLoadTask(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除该图片的缓存
		ImageLoader.getInstance().getDiskCache().remove(imageUrl);

		ImageLoader.getInstance().getMemoryCache().remove(imageUrl);

	}

	/** 不经声明地抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of type erasure, the cast to T is not checked at run time, so any Throwable,
		// checked or not, is thrown as is. The RuntimeException return type only lets callers
		// write throw sneakyThrow(e).
		throw (T) thrown;
	}


	/** 保存结束（消息 1 已保存，0 失败）：关闭提示框，提示结果 */
	static class GestureImageHandler extends Handler {
		private final GestureImageActivity activity;

		GestureImageHandler(GestureImageActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.progressDialog.dismiss();
			// A message of 1 means the image was saved; any other value is shown as a failure.
			ToastUtils.show(activity, activity.getString(msg.what == 1 ? R.string.save_pic_success
					: R.string.save_pic_failed));
		}
	}

	/** 视图就绪后加载大图：加载完隐藏加载中视图，失败时显示错误蒙版 */
	static class GestureImageLoadTask implements Runnable {
		private final GestureImageActivity activity;

		GestureImageLoadTask(GestureImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ImageLoader.getInstance().displayImage(activity.imageUrl, activity.imageView,
					activity.imageLoader, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String uri, View view, Bitmap image) {
							activity.loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String uri, View view, FailReason reason) {
							activity.loadingView.setVisibility(View.GONE);
							activity.errorView.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final GestureImageActivity activity;

		BackClickListener(GestureImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 在工作线程里把大图保存到下载目录 */
	static class SaveClickListener implements View.OnClickListener {
		private final GestureImageActivity activity;

		SaveClickListener(GestureImageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The dialog is shown before the thread starts; the handler always dismisses it,
			// because the worker catches every Throwable and always sends a message.
			activity.progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean saved = false;
					try {
						// getSaveFile also runs on the worker thread, so creating the folder
						// happens off the UI thread.
						activity.downloadImage(activity.imageUrl, activity.getSaveFile());
						saved = true;
					} catch (Throwable e) {
						Log.e(TAG, "save picture error: " + e);
					}
					activity.handler.sendEmptyMessage(saved ? 1 : 0);
				}
			}).start();
		}
	}
}
