/*
 * Shows a swipeable, full-screen gallery of local image files that the launching intent supplies,
 * lets the user delete the image on screen, and returns the list (possibly shortened) as the
 * activity result. onCreate reads the "imageitems" list and the start "position" from the intent
 * extras. It then gives the list to a pager adapter that loads each file through the shared
 * ImageLoader. The list and the current index are shared state: onPageSelected keeps the index
 * current, the delete listener removes the item at that index, and returnResult writes the list
 * back. The back key, the back button and deleting the last image all end in returnResult.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.view.ImageItem;

import java.util.ArrayList;

public class LocalImagesBrowseActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = LocalImagesBrowseActivity.class
			.getName();
	/**
	 * Public and static, and applied in onCreate before setContentView, so a value set by other
	 * code affects later launches of this screen.
	 */
	public static int THEME = R.style.MyTheme;
	private ISMApplication app;
	private ProgressDialog progressDialog;
	private View backButton;
	private View deleteButton;

	private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
	ImagePagerAdapter adapter;
	/**
	 * Index of the page on screen. It starts from the intent extra and is updated by
	 * onPageSelected. The delete listener reads it as the index to remove.
	 */
	public int position = 0;
	ArrayList imageItems = new ArrayList();

	ViewPager viewPager;
	TextView pageNumberText;

	/**
	 * Hands the current image list back to the caller and closes the browser.
	 */
	final void returnResult() {
		Intent i = getIntent();
		// Deletes may have shortened the list, so it goes back as a Serializable extra in the same
		// launch intent, under the key the caller sent it with.
		i.putExtra("imageitems", imageItems);
		setResult(RESULT_OK, i);
		finish();
		// The new Activity is entering full view, and the current Activity is
		// disappearing into the very goodness of Android view system
		overridePendingTransition(R.anim.fade_enter, R.anim.zoom_exit);
	}
	@Override
	public void onBackPressed() {
		returnResult();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Window features have to be requested before setContentView, so this call must stay ahead
		// of it.
		this.requestWindowFeature(1);
		setTheme(THEME);
		setContentView(R.layout.upload_images_browse);
		this.app = (ISMApplication) getApplication();

		progressDialog = new ProgressDialog(LocalImagesBrowseActivity.this);
		progressDialog.setMessage(getString(R.string.saving_pic));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		imageLoader = AppInfo.getImageOptions();

		Bundle bundle = getIntent().getExtras();
		// Precondition: the launching intent must carry extras with an "imageitems" list. The
		// counter text and the adapter both read its size.
		imageItems = (ArrayList) bundle.getSerializable("imageitems");
		position = bundle.getInt("position", 0);

		pageNumberText = (TextView) findViewById(R.id.page_number_text);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);
		// Converts 4 dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 8 px.
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4.0F, getResources().getDisplayMetrics());
		viewPager.setPageMargin(i);
		// The change listener is attached after this call, so no callback reaches onPageSelected
		// here and position keeps the value from the intent.
		viewPager.setCurrentItem(this.position);
		// Keeps up to four built pages on each side of the current one.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(this) ;
		viewPager.setEnabled(false);
		// Counter is one-based: start position 0 with 5 images reads "1/5".
		pageNumberText
				.setText(new StringBuilder(String.valueOf(this.position + 1))
						.append("/").append(this.imageItems.size()).toString());

		this.backButton = findViewById(R.id.btn_back_v);
		backButton.setOnClickListener(new BackClickListener(this));
		this.deleteButton = findViewById(R.id.btn_delete_v);
		deleteButton.setOnClickListener(new DeleteClickListener(this));

		app.registerActivity(this);
	}

	// Release the image loader's resources
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance() is the process-wide singleton, so this drops cached bitmaps
		// for every screen that uses it, not only this one.
		ImageLoader.getInstance().getMemoryCache().clear();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int i) {
		// Keeps position in step with the pager so that delete removes the page the user sees, and
		// rebuilds the counter against the current list size.
		this.position = i;
		pageNumberText.setText(new StringBuilder(String.valueOf(i + 1))
				.append("/").append(this.imageItems.size()).toString());
	}

	@Override
    public void onResume() {
        super.onResume();
    }


	/**
	 * One page per local image (ImageItem's path); a deleted image's page goes.
	 */
	static class ImagePagerAdapter extends PagerAdapter {
		private final LocalImagesBrowseActivity activity;

		ImagePagerAdapter(LocalImagesBrowseActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.imageItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(activity);
			String path = ((ImageItem) activity.imageItems.get(position)).getImagepath();
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
					imageView, activity.imageLoader);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager destroy and rebuild all pages on
			// notifyDataSetChanged, so no page keeps showing an item whose index has shifted.
			return POSITION_NONE;
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final LocalImagesBrowseActivity activity;

		BackClickListener(LocalImagesBrowseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.returnResult();
		}
	}

	/**
	 * Removes the image on screen from the list; when none is left the list goes back.
	 */
	static class DeleteClickListener implements View.OnClickListener {
		private final LocalImagesBrowseActivity activity;

		DeleteClickListener(LocalImagesBrowseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Removing shifts every later item down by one index.
			activity.imageItems.remove(activity.position);
			if (activity.imageItems.isEmpty()) {
				activity.returnResult();
				return;
			}
			activity.adapter.notifyDataSetChanged();
			// Called directly because the pager can stay on the same index without firing the
			// callback. Example: with 3 images, deleting the second leaves the pager on index 1,
			// now the former third image, and the counter reads "2/2".
			activity.onPageSelected(activity.viewPager.getCurrentItem());
		}
	}
}
