/*
 * Shows one remote image full screen and lets the user save it to external storage. The URL comes
 * from the image_url intent extra. PhotoLoadRunnable is posted to the ImageView so ImageLoader
 * starts once the view is ready, and its listener hides the loading view or reveals the error
 * view. Saving shows a non-cancelable dialog and runs ImageDownloadThread on a new thread; that
 * thread creates a timestamped file, copies the image from the disk cache or downloads it, and
 * sends a what-0 message with a success flag to handler. The handler dismisses the dialog and
 * shows the result toast on the main thread. onDestroy drops the URL's entries from both caches.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galnovex.ism.app.ISMApplication;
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
 * 图片浏览界面
 */
public class PhotoBrowseActivity extends Activity {

	final static String className = PhotoBrowseActivity.class.getName();
	public static int themeId = R.style.MyTheme;

	ProgressDialog progressDialog;
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it is bound
	 * to the main looper and lets the download thread report back to the UI; only what 0 is
	 * handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Bundle bundle = msg.getData();
				boolean success = bundle.getBoolean("success");
				if (success) {
					ToastUtils.show(PhotoBrowseActivity.this,getString(R.string.save_pic_success));
				}else {
					ToastUtils.show(PhotoBrowseActivity.this,getString(R.string.save_pic_failed));
				}
				break;
			}
		}
	};

	String imageUrl;
	DisplayImageOptions displayOptions;
	private ISMApplication app;
	private ImageButton backButton;
	private ImageButton saveButton;

	private void initImageState() {
		final View progressbarlayout = findViewById(R.id.progressbar_layout);
		final View errorview = findViewById(R.id.error_imageview);
		final ImageView imageview = (ImageView) findViewById(R.id.imageview);

		// 视图就绪后加载图片，并切换加载中/错误视图
		imageview.post(new PhotoLoadRunnable(this, imageview, progressbarlayout, errorview));
	}
	
	
	
	/**
	 * 图片保存到本地的目录
	 */
	final String getSaveDirectory(){
		// Files go under an iSMDownload folder at the root of external storage; the returned path
		// ends in a separator so a file name can be appended directly.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dir = new StringBuilder(path).append(File.separator)
				.append("iSMDownload").append(File.separator).toString();
		return dir;
	}
	
	private String createFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted part is literal text and the timestamp runs to milliseconds, so saves within
		// the same second still get different names; formatting uses the device's default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'ISM_download'_yyyyMMddHHmmssSSS");
		String fileNameStr = dateFormat.format(date);
		fileNameStr = new StringBuilder(fileNameStr).append(".jpg").toString();
		return fileNameStr;
	}
	
	/**
	 * 创建图片保存的本地文件对象
	 */
	public File createSaveFile(){
		String dir = getSaveDirectory();
		File dirFile = new File(dir);
		// Created on the first save; mkdirs also creates any missing parent folders.
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		String name = createFileName();
		File result = new File(dirFile,name);
		return result;
	}
	
	/**
	 * 将imageUrl链接中的图片保存到本地，优先使用磁盘缓存中的文件
	 * @param imageUrl 远程图片的网络链接
	 * @param distFile 保存的目标文件
	 */
	public void saveImageToFile(String imageUrl,File distFile){
		try {
			// On a disk-cache hit, the image already shown is copied without another network
			// request; an HTTP connection is opened only on a miss.
			File cacheFile = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
			if(cacheFile == null){
				Log.e(className, "----save picture: file from remote(" + imageUrl + ")");
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Both the connect step and each read of the body are limited to 5 s.
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				try {
					// Only status 200 is copied; any other code throws, and the outer finally
					// still disconnects.
					if (conn.getResponseCode() == 200) {
						InputStream inputStream = conn.getInputStream();
						FileOutputStream fos = null;
						// Closing both streams in finally releases them even when a read or write
						// fails; the copy uses a 1024-byte buffer until read returns -1.
						try {
							fos = new FileOutputStream(distFile);
							byte[] buffer = new byte[1024];
							int length = 0;
							while ((length = inputStream.read(buffer)) != -1) {
								fos.write(buffer, 0, length);
							}
						} finally {
							inputStream.close();
							if (fos != null) {
								fos.close();
							}
						}
					} else {
						throw new Exception("save file error: " + conn.getResponseCode());
					}
				} finally {
					conn.disconnect();
				}
				
			}else {
				Log.e(className, "----save picture: file from DiskCache(" + cacheFile.getAbsolutePath() + ")");
				//保存到sd卡
				FileInputStream fins = new FileInputStream(cacheFile);
				FileOutputStream fout = null;
				try {
					fout = new FileOutputStream(distFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = fins.read(buffer)) != -1){
						fout.write(buffer,0,len);
					}
				} finally {
					fins.close();
					if (fout != null) {
						fout.close();
					}
				}
			}
		} catch (Exception e) {
			// Checked exceptions such as IOException leave through rethrow without a throws
			// clause, so callers must catch Exception, as ImageDownloadThread does.
			throw rethrow(e);
		}
	}
	
	/**
	 * 下载远程图片并保存到本地的线程
	 */
	class ImageDownloadThread implements Runnable{
		private String distImageUrl;
		public ImageDownloadThread(String imageUrl) {
			this.distImageUrl = imageUrl;
		}
		@Override
		public void run() {
			File file = null;
			boolean success = false;
			// Any exception from creating or filling the file, including the non-200 case, is
			// caught here and reported as a failure instead of ending the thread with an error.
			try {
				file = createSaveFile();
				if (!file.exists()) {
					file.createNewFile();
				}
				saveImageToFile(distImageUrl, file);
				success = true;
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			// The result always goes back through handler, because this runs off the main thread
			// and must not touch the dialog or show toasts itself.
			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putBoolean("success", success);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(themeId);
		setContentView(R.layout.photo_browse);

		app = (ISMApplication) getApplication();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving_pic));
		// The user can't dismiss the dialog; only the handler's what-0 message closes it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		displayOptions = AppInfo.getImageOptions();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras with an image_url string; getExtras returns null
		// when there are none, and this line would then throw.
		imageUrl = bundle.getString("image_url");

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveButton = (ImageButton) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.show();
				// Each tap starts its own thread, which writes to its own timestamped file.
				new Thread(new ImageDownloadThread(imageUrl)).start();
			}
		});
		
		initImageState();
		app.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// remove the image from the caches
		ImageLoader.getInstance().getDiskCache().remove(imageUrl);
		ImageLoader.getInstance().getMemoryCache().remove(imageUrl);
	}

	// 原样抛出受检异常，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original exception is thrown unchanged; at
		// the call site T is inferred as RuntimeException, so no throws clause is demanded and the
		// caller can write throw rethrow(e).
		throw (T) thrown;
	}

	/**
	 * Loads the image once the view is ready; the loading view goes when it is in, the error view
	 * shows when it fails.
	 */
	static class PhotoLoadRunnable implements Runnable {
		/**
		 * A static nested class that holds the views it toggles, captured when the runnable is
		 * built.
		 */
		private final PhotoBrowseActivity activity;
		private final ImageView imageView;
		private final View progressView;
		private final View errorView;

		PhotoLoadRunnable(PhotoBrowseActivity activity, ImageView imageView, View progressView,
				View errorView) {
			this.activity = activity;
			this.imageView = imageView;
			this.progressView = progressView;
			this.errorView = errorView;
		}

		@Override
		public void run() {
			// Runs on the main thread through View.post, using the options read in onCreate;
			// success only hides the progress view, while failure also reveals the error view.
			ImageLoader.getInstance().displayImage(activity.imageUrl, imageView,
					activity.displayOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String uri, View view, Bitmap image) {
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String uri, View view, FailReason reason) {
							progressView.setVisibility(View.GONE);
							errorView.setVisibility(View.VISIBLE);
						}
					});
		}
	}
}
