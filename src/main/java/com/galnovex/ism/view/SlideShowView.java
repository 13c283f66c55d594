/*
 * Shows a carousel of remote images in a ViewPager, with a row of dots and a click on each image
 * that opens a page for its link. The constructor configures the shared ImageLoader, creates empty
 * view lists and starts a scheduled task. The caller must fill imageUrls and linkUrls and then
 * call initUI to build the pages. From 1 s on, the task fires every 4 s: it advances currentItem
 * on a background thread, and the handler moves the pager on the thread that built the view.
 * currentItem is shared with the page-change listener under a lock on the pager. Detaching shuts
 * the executor down, and reattaching starts a new one.
 */
package com.galnovex.ism.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galnovex.ism.CustomerServiceViewActivity;
import com.galnovex.ism.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class SlideShowView extends FrameLayout {

	// Must be set before initUI, and linkUrls is read at the same indexes, so it needs at least as
	// many entries.
	public String[] imageUrls;
	private Context context;
	public String[] linkUrls;
	public int IMAGE_COUNT;
	private final static int TIME_INTERVAL = 5;
	// 自动轮播启用开关
	private final static boolean isAutoPlay = true;

	// 放轮播图片的ImageView 的list
	List imageViewsList;
	// 放圆点的View的list
	List dotViewsList;

	ViewPager viewPager;
	// 当前轮播页
	int currentItem = 0;

	ImageLoader imageLoader = ImageLoader.getInstance();

	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;

	// Created with no looper, so it runs on the thread that constructs the view and applies
	// currentItem there under the same lock the task uses.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (viewPager) {
				viewPager.setCurrentItem(currentItem);
			}

		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initImageLoader(context);
		initData();
		startPlay();
	}

	private void destoryBitmaps() {
		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = (ImageView) imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// 解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * 初始化相关Data
	 */
	private void initData() {
		imageViewsList = new ArrayList();
		dotViewsList = new ArrayList();

	}

	/**
	 * 初始化ImageLoader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Uses LIFO order, so the newest requests load first, names disk-cache files by MD5, and
		// keeps one size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 销毁定时任务
	 */
	private void stopPlay() {
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started the executor, so this restarts it only after a detach
		// has shut it down.
		if (scheduledExecutorService.isShutdown()) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化Views等UI
	 * 
	 * @param context
	 */
	public void initUI(Context context) {
		// With no URLs nothing is inflated and viewPager stays null, which makes the timed task
		// return early.
		if (imageUrls == null || imageUrls.length == 0)
			return;
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView view = new ImageView(context);
			// The tag holds the image URL, which instantiateItem reads to load the picture.
			view.setTag(imageUrls[i]);
			final String linkUrl = linkUrls[i];
			if (i == 0)// 给一个默认图
				view.setBackgroundResource(R.drawable.appmain_subject_1);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CustomerServiceViewActivity.class);
					intent.putExtra("url", linkUrl);
					intent.putExtra("actionbar_title", "");
					context.startActivity(intent);
				}
			});
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(view);

			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 开始轮播图切换
	 */
	public void startPlay() {
		// Each call creates a new single-thread executor; the first run comes after 1 s, then one
		// every 4 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				4, TimeUnit.SECONDS);
	}

	/**
	 * 执行轮播图切换任务
	 */
	class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// The task runs on a background thread, so the page change is posted to handler to run
			// on the UI thread. Until initUI has made the pager there is nothing to switch.
			if (viewPager == null) {
				return;
			}
			synchronized (viewPager) {
				// Example: with 3 images, page 2 becomes (2 + 1) % 3 = 0, so auto-play wraps to
				// the first page.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) imageViewsList
					.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages reuse the views built in initUI, and the image is requested again each time a
			// page is instantiated.
			ImageView imageView = (ImageView) imageViewsList.get(position);

			imageLoader.displayImage("" + imageView.getTag(),
					imageView);

			((ViewPager) container).addView((View) imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the right test.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This flag shadows the outer constant and is true only after the pager has settled, so an
		 * idle state reached straight from a drag means the drag moved nothing.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			// Example: on the last of 3 pages a left swipe cannot move, so dragging goes straight
			// to idle and the pager jumps to page 0.
			case 0:// 滑动结束，即切换完毕或者加载完毕
						// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * 赋值currentItem，更新圆点状态
		 */
		@Override
		public void onPageSelected(int position) {
			// Taking the lock makes the next auto step continue from the page the user picked
			// rather than the old one.
			synchronized (viewPager) {
				currentItem = position;
			}
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == position) {
					((View) dotViewsList.get(position))
							.setBackgroundResource(R.drawable.dot_focus);
				} else {
					((View) dotViewsList.get(i))
							.setBackgroundResource(R.drawable.dot_blur);
				}
			}

		}

	}

}
