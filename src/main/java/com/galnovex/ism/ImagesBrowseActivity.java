/*
 * Full-screen pager for browsing a list of image URLs handed over in the launching intent, with a
 * page counter and a button to save the current image. onCreate reads the URL list and the start
 * position, then wires up the pager, the counter and the buttons. onPageSelected keeps position
 * and the counter in step. Saving uses createSaveFile, which names a timestamped file in a
 * download folder on external storage, and saveImage, which copies a local file from the image
 * loader when one is found and otherwise uses an HTTP GET. On destroy, every URL is passed to two
 * calls on the loader, as its cache-deletion comment says.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片浏览
 */
public class ImagesBrowseActivity extends Activity implements OnPageChangeListener{
	static final String logTag = ImagesBrowseActivity.class.getName();
	public static int themeResId = R.style.MyTheme;

	private ImagePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView pageNumberText;
    private ISMApplication app;
    /**
     * Zero-based index of the page on screen. It is updated on every page change and shown to the
     * user as position + 1.
     */
    public int position = 0;

    private ImageButton backButton;
    private ImageButton saveButton;
    /**
     * Replaced in onCreate by the list from the intent. onDestroy casts every element to String.
     */
    ArrayList imageUrls = new ArrayList();

    /** 用来保存图片的文件夹 */
    final String getDownloadDir () {
        // Rebuilt on every call: the external storage root, then the iSMDownload folder, ending in
        // a separator so a file name can be appended directly.
        return new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("iSMDownload").append(File.separator).toString();
    }

    DisplayImageOptions imageLoader;
    Handler handler = new ImageBrowseHandler(this);

    ProgressDialog progressDialog;

    /** 保存图片文件名 */
    private String createFileName() {
        // The quoted text is literal. It is followed by 17 digits running from year to
        // millisecond, so names sort by time and differ whenever saves fall in different
        // milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'ISM_download'_yyyyMMddHHmmssSSS");
        Date date = new Date(System.currentTimeMillis());
        return new StringBuilder().append(dateFormat.format(date)).append(".jpg").toString();
    }

    /** 创建用来保存图片的文件 */
    public File createSaveFile() {
        String fileDirPath = getDownloadDir();

        File destDir = new File(fileDirPath);
        if (!destDir.exists()) {
            // mkdirs also creates any missing parent folders.
            destDir.mkdirs();
        }

        String fileName = createFileName();
        // Only a path is returned; nothing is created on disk until saveImage opens it for
        // writing.
        File newFile = new File(destDir, fileName);
        return newFile;
    }

    /** 保存图片 */
    public void saveImage(String imageUrl, File file) {
        try {
            // If this lookup yields a file, its bytes are copied and the method returns without
            // touching the network.
            File cacheFile = DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());

            if (cacheFile != null) {
                Log.e(logTag, "----save picture: file from DiskCache(" + cacheFile.getAbsolutePath() + ")");

                FileInputStream fis = new FileInputStream(cacheFile);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Copies in 1024-byte chunks and writes only the len bytes each read returned, so
                        // the last partial chunk is not padded.
                        byte[] buf = new byte[1024];
                        int len = 0;

                        while((len = fis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    fis.close();
                }

                return;
            } else {
                Log.e(logTag, "----save picture: file from remote(" + imageUrl + ")");
            }

            // 否则从网络下载图片保存到本地
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                // 5 * 1000 ms gives a five-second limit on connecting and on each read of the body.
                conn.setConnectTimeout(5*1000);
                conn.setReadTimeout(5*1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                int responseCode = conn.getResponseCode();
                // Only status 200 counts as success. Any other code throws an exception that names it.
                if(responseCode == 200) {
                    InputStream inputStream = conn.getInputStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while((len = inputStream.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                } else {
                    throw new Exception("save file error: " + responseCode);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves through rethrow unwrapped, so callers see the
            // original IOException or the status exception.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(themeResId);
        setContentView(R.layout.images_browse);

        this.app = (ISMApplication) this.getApplication();

        // Built once here and only configured. Cancelable is off and outside touches are ignored,
        // so the user cannot dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_pic));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        imageLoader = AppInfo.getImageOptions();

        // The intent must carry extras. Without them getExtras returns null and the next line
        // throws.
        Bundle args = getIntent().getExtras();
        // 获取到图片列表
        imageUrls = (ArrayList)args.getSerializable("imageurls");
        // 当前图片在列表中的位置
        position = args.getInt("position", 0);

        pageNumberText = (TextView)findViewById(R.id.page_number_text);

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for this screen; at density 2.0 this gives 8 px, and the cast
        // drops any fraction.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // Called before the listener is attached, so this jump does not reach onPageSelected; the
        // counter is set by hand below.
        viewPager.setCurrentItem(position);
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);

        // For example, position 2 in a list of 5 shows 3/5.
        pageNumberText.setText(new StringBuilder().append(position + 1).append("/").append(imageUrls.size()).toString());

        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new ImageBrowseBackClickListener(this));

        saveButton = (ImageButton)findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new ImageBrowseSaveClickListener(this));

        app.registerActivity(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 删除图片缓存
        for (String imageUrl : (ArrayList<String>)imageUrls) {
            ImageLoader.getInstance().getDiskCache().remove(imageUrl);
            ImageLoader.getInstance().getMemoryCache().remove(imageUrl);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // arg0 is the zero-based index of the newly selected page, so the counter follows the same
        // position + 1 rule as in onCreate.
        position = arg0;
        pageNumberText.setText(new StringBuilder().append(position + 1).append("/").append(imageUrls.size()).toString());
    }

    /** 原样抛出异常（包括受检异常），不做包装 */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts a checked
        // exception thrown here. The declared return type lets callers write throw rethrow(...),
        // so their method needs no return after it.
        throw (T) thrown;
    }


    /**
     * One page per image URL, loaded with the browser's display options.
     */
    static class ImagePagerAdapter extends PagerAdapter {
        private final ImagesBrowseActivity activity;

        ImagePagerAdapter(ImagesBrowseActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            ImageLoader.getInstance().displayImage((String) activity.imageUrls.get(position),
                    imageView, activity.imageLoader);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The end of a save (message 1 saved, 0 failed): the dialog closes and the outcome is shown.
     */
    static class ImageBrowseHandler extends Handler {
        private final ImagesBrowseActivity activity;

        ImageBrowseHandler(ImagesBrowseActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.progressDialog.dismiss();
            ToastUtils.show(activity, activity.getString(msg.what == 1 ? R.string.save_pic_success
                    : R.string.save_pic_failed));
        }
    }

    /**
     * Saves the image on screen to the download folder on a worker thread.
     */
    static class ImageBrowseSaveClickListener implements View.OnClickListener {
        private final ImagesBrowseActivity activity;

        ImageBrowseSaveClickListener(ImagesBrowseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.progressDialog.show();
            final String imageUrl = (String) activity.imageUrls.get(activity.position);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean saved = false;
                    try {
                        activity.saveImage(imageUrl, activity.createSaveFile());
                        saved = true;
                    } catch (Throwable thrown) {
                        Log.e(logTag, "save picture error: " + thrown);
                    }
                    activity.handler.sendEmptyMessage(saved ? 1 : 0);
                }
            }).start();
        }
    }

    static class ImageBrowseBackClickListener implements View.OnClickListener {
        private final ImagesBrowseActivity activity;

        ImageBrowseBackClickListener(ImagesBrowseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
