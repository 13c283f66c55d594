/*
 * Turns a ListView into a list with a pull-down refresh header and a tap-to-load-more footer.
 * onScroll records the first visible position, and onTouchEvent sends each gesture to the down,
 * move and up handlers. Only when the list is at its top do those handlers turn vertical drag into
 * the header's top padding and move mViewState between normal, pull, release and loading through
 * switchViewState. Releasing in the release state pins the header open and calls the refresh
 * listener, and the caller must then call onRefreshComplete to collapse it. The footer keeps a
 * separate load-more state that the caller ends with onLoadMoreComplete, onLoadEmptyDataComplete
 * or setIsPullLoadEnable.
 */
package com.galnovex.ism.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.ism.R;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.TimeUtil;

@SuppressLint("ClickableViewAccessibility")
public class RefreshListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * These codes match the literal numbers used by switchViewState and the touch handlers, and
	 * mViewState holds one of them.
	 */
	public interface IListViewState {
		public int LVS_LOADING = 3;

		public int LVS_NORMAL = 0;

		public int LVS_PULL_REFRESH = 1;

		public int LVS_RELEASE_REFRESH = 2;
	}

	/**
	 * These codes match the literal numbers taken by updateLoadMoreViewState, and mLoadMoreState
	 * holds one of them.
	 */
	public interface ILoadMoreViewState {
		public int LMVS_LOADING = 1;

		public int LMVS_NORMAL = 0;

		public int LMVS_OVER = 2;

		public int LMVS_OVER_EMPTY = 3;
	}

	/**
	 * Called from onClick only while the footer is in the normal state, and that state has already
	 * been switched to loading.
	 */
	public interface IOnLoadMoreListener {
		public void OnLoadMore();
	}

	/**
	 * Called once per release past the threshold while the network is available, with the header
	 * pinned fully open.
	 */
	public interface IOnRefreshListener {
		public void OnRefresh();
	}

	/**
	 * The finger's travel is divided by this before it becomes header padding, so the header moves
	 * at half the drag speed.
	 */
	private static final int RATIO = 2;
	private static final String TAG = "RefreshListView";

	private RotateAnimation animation;
	private TextView mEmptyDataTipView;
	private RotateAnimation reverseAnimation;
	private IOnLoadMoreListener mLoadMoreListener;
	private IOnRefreshListener mOnRefreshListener;
	
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private View mFootView;
	private View mHeadView;
	private View mLoadingView;
	private TextView mLastUpdateTextView;
	private TextView mLoadMoreTextView;
	private View mLoadMoreView;
	private TextView mRefreshTextview;
	/**
	 * Measured once in initHeadView, and a top padding of minus this value hides the header above
	 * the list.
	 */
	private int mHeadContentHeight;
	private int mHeadContentWidth;
	/**
	 * Stays -1 until the first onScroll callback, so no drag can be recorded before the list
	 * reports its position.
	 */
	private int mFirstItemIndex = -1;
	private int mLoadMoreState = 0;
	private int mMoveY = 0;
	private int mStartY = 0;
	private int mViewState = 0;
	/**
	 * Set when a drag falls back from release to pull, so switchViewState plays the reverse arrow
	 * turn; it is cleared there and on finger up.
	 */
	private boolean mBack = false;
	/**
	 * True once a start Y has been taken for the current gesture, and false again on finger up.
	 */
	private boolean mIsRecord = false;
	private Context context;

	public RefreshListView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	/**
	 * A gesture counts as a pull only if it starts with item 0 at the top; otherwise the move
	 * handler may record it later.
	 */
	private void doActionDown(MotionEvent event) {
		if ((!mIsRecord) && (this.mFirstItemIndex == 0)) {
			this.mStartY = ((int) event.getY());
			this.mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent event) {
		this.mMoveY = ((int) event.getY());
		// This catches gestures that began mid-list and reach the top during the drag.
		if ((!this.mIsRecord) && (this.mFirstItemIndex == 0)) {
			this.mStartY = ((int) event.getY());
			this.mIsRecord = true;
		}

		if ((this.mIsRecord) && (this.mViewState != 3)) {
			// Example: header height 100 and a drag of 250 px give p = 125, which is above 100, so
			// pull becomes release with a top padding of 25.
			int paddingY = this.mMoveY - this.mStartY;
			int p = paddingY / RATIO;
			switch (this.mViewState) {
			case 1:
				setSelection(0);
				this.mHeadView.setPadding(0, p - this.mHeadContentHeight, 0, 0);
				if (p < 0) {
					switchViewState(0);
				} else if (p > this.mHeadContentHeight) {
					switchViewState(2);
				}
				break;
			case 2:
				setSelection(0);
				this.mHeadView.setPadding(0, p - this.mHeadContentHeight, 0, 0);
				// Going past the height keeps the release state, a negative p drops to normal, and
				// anything between goes back to pull with the reverse animation.
				if ((p < 0) || (p > this.mHeadContentHeight)) {
					if (p < 0) {
						switchViewState(0);
					}
				} else {
					this.mBack = true;
					switchViewState(1);
				}
				break;
			case 0:
				// Only a downward drag starts a pull; upward moves leave the header hidden.
				if (p > 0) {
					this.mHeadView.setPadding(0, p - this.mHeadContentHeight, 0,
							0);
					switchViewState(1);
				}
				break;
			}
		}
	}

	private void doActionUp(MotionEvent event) {
		// Clearing both flags here makes the next gesture start over from its own down or move
		// event.
		this.mIsRecord = false;
		this.mBack = false;
		if (this.mViewState != 3) {
			switch (this.mViewState) {
			case 2:
				// Without a network the refresh is not started, and the header collapses at once
				// with a short hint.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.common_network_error_hint_refresh),
							Toast.LENGTH_SHORT).show();
					mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 0);
					switchViewState(0);
					break;
				}
				// Zero top padding shows the whole header while loading, and the loading state
				// makes the move handler ignore later drags.
				this.mHeadView.setPadding(0, 0, 0, 0);
				switchViewState(3);
				onRefresh();
				break;
			case 1:
				this.mHeadView.setPadding(0, -1 * this.mHeadContentHeight, 0, 0);
				switchViewState(0);
				break;
			}
		}
	}

	private void init(Context context) {
		initHeadView(context);
		initLoadMoreView(context);
		setOnScrollListener(this);
	}

	private void initHeadView(Context paramContext) {
		this.mHeadView = LayoutInflater.from(paramContext).inflate(
				R.layout.list_refresh_header, null);

		this.mArrowImageView = ((ImageView) this.mHeadView
				.findViewById(R.id.head_arrowImageView));
		this.mArrowImageView.setMinimumWidth(60);
		this.mHeadProgressBar = ((ProgressBar) this.mHeadView
				.findViewById(R.id.head_progressBar));
		this.mRefreshTextview = ((TextView) this.mHeadView
				.findViewById(R.id.head_tipsTextView));
		this.mLastUpdateTextView = ((TextView) this.mHeadView
				.findViewById(R.id.head_lastUpdatedTextView));
		// The header has not been laid out yet, so it is measured by hand to learn the height used
		// to hide it.
		measureView(this.mHeadView);
		this.mHeadContentHeight = this.mHeadView.getMeasuredHeight();
		this.mHeadContentWidth = this.mHeadView.getMeasuredWidth();
		this.mHeadView.setPadding(0, -1 * this.mHeadContentHeight, 0, 0);
		this.mHeadView.invalidate();
		// Passing false makes the header row unselectable.
		addHeaderView(this.mHeadView, null, false);
		// Both animations rotate about the arrow's centre, and fill-after keeps the arrow turned
		// once the animation ends.
		this.animation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1, 0.5F);
		this.animation.setInterpolator(new LinearInterpolator());
		this.animation.setDuration(250L);
		this.animation.setFillAfter(true);
		this.reverseAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1,
				0.5F);
		this.reverseAnimation.setInterpolator(new LinearInterpolator());
		this.reverseAnimation.setDuration(200L);
		this.reverseAnimation.setFillAfter(true);
	}

	private void initLoadMoreView(Context paramContext) {
		this.mFootView = LayoutInflater.from(paramContext).inflate(
				R.layout.list_loadmore_footer, null);
		this.mLoadMoreView = this.mFootView.findViewById(R.id.load_more_view);
		this.mLoadMoreTextView = ((TextView) this.mFootView
				.findViewById(R.id.load_more_tv));
		this.mEmptyDataTipView = ((TextView) this.mFootView
				.findViewById(R.id.empty_data_tip_view));
		this.mLoadingView = this.mFootView.findViewById(R.id.loading_layout);
		this.mLoadMoreView.setOnClickListener(this);
		addFooterView(this.mFootView);
	}

	/**
	 * Measures with an unspecified width, and uses an exact height only when the layout gives a
	 * positive one, else lets the view take its natural height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null)
			layoutParams = new ViewGroup.LayoutParams(-1, -2);
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int childHeight = layoutParams.height;
		int height = childHeight > 0 ? View.MeasureSpec.makeMeasureSpec(
				childHeight, View.MeasureSpec.EXACTLY) : View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
	}

	private void onRefresh() {
		if (this.mOnRefreshListener != null)
			this.mOnRefreshListener.OnRefresh();
	}

	/**
	 * Updates the arrow, spinner and text for the new state, then stores it; switching to normal
	 * only resets the arrow, and the next pull restores the rest.
	 */
	private void switchViewState(int state) {
		switch (state) {
		case 0:
			Log.d("RefreshListView", "convert to IListViewState.LVS_NORMAL");
			this.mArrowImageView.clearAnimation();
			this.mArrowImageView.setImageResource(R.drawable.arrow_down);
			break;
		case 1:
			Log.d("RefreshListView",
					"convert to IListViewState.LVS_PULL_REFRESH");
			this.mHeadProgressBar.setVisibility(8);
			this.mArrowImageView.setVisibility(0);
			this.mRefreshTextview.setText(context
					.getString(R.string.refreshlistview_pulltorefresh));
			this.mArrowImageView.clearAnimation();
			if (this.mBack) {
				this.mBack = false;
				this.mArrowImageView.clearAnimation();
				this.mArrowImageView.startAnimation(this.reverseAnimation);
			}
			break;
		case 2:
			Log.d("RefreshListView",
					"convert to IListViewState.LVS_RELEASE_REFRESH");
			this.mHeadProgressBar.setVisibility(8);
			this.mArrowImageView.setVisibility(0);
			this.mRefreshTextview.setText(context
					.getString(R.string.refreshlistview_releasetorefresh));
			this.mArrowImageView.clearAnimation();
			this.mArrowImageView.startAnimation(this.animation);
			break;
		case 3:
			Log.d("RefreshListView", "convert to IListViewState.LVS_LOADING");
			this.mHeadProgressBar.setVisibility(0);
			this.mArrowImageView.clearAnimation();
			this.mArrowImageView.setVisibility(8);
			this.mRefreshTextview.setText(context
					.getString(R.string.refreshlistview_refreshing));
			break;
		// Unknown codes return before the store, so mViewState only ever holds 0 to 3.
		default:
			return;
		}
		this.mViewState = state;
	}

	/**
	 * Shows the spinner, the text or the empty-data tip for the given footer state and stores the
	 * code without checking its range.
	 */
	private void updateLoadMoreViewState(int state) {
		switch (state) {
		case 0:
			this.mLoadingView.setVisibility(8);
			this.mLoadMoreTextView.setVisibility(0);
			this.mLoadMoreTextView.setText(context
					.getString(R.string.refreshlistview_loadmore));
			this.mEmptyDataTipView.setVisibility(8);
			break;
		case 1:
			this.mLoadingView.setVisibility(0);
			this.mLoadMoreTextView.setVisibility(8);
			this.mEmptyDataTipView.setVisibility(8);
			break;
		case 2:
			this.mLoadingView.setVisibility(8);
			this.mLoadMoreTextView.setVisibility(0);
			this.mLoadMoreTextView.setText(context
					.getString(R.string.refreshlistview_nomoredata));
			this.mEmptyDataTipView.setVisibility(8);
			break;
		case 3:
			this.mLoadingView.setVisibility(8);
			this.mLoadMoreTextView.setVisibility(8);
			this.mLoadMoreTextView.setText(context
					.getString(R.string.refreshlistview_nomoredata));
			this.mEmptyDataTipView.setVisibility(0);
		}
		this.mLoadMoreState = state;
	}

	@Override
	public void onClick(View view) {
		// The network check runs before the id check, so a tap without network only shows the
		// hint.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(
					getContext(),
					getContext().getString(
							R.string.common_network_error_hint_loadmore),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
		case R.id.load_more_view:
			// Allowing only the normal state blocks repeat loads while one is running, and setting
			// loading before the call lets the listener finish synchronously.
			if (this.mLoadMoreListener != null
					&& (this.mLoadMoreState == 0 ? true : false)) {
				updateLoadMoreViewState(1);
				this.mLoadMoreListener.OnLoadMore();
			}
			break;
		}
	}

	// 加载为空时的加载样式
	public void onLoadEmptyDataComplete() {
		updateLoadMoreViewState(3);
	}

	// 加载更多完成
	public void onLoadMoreComplete(boolean noMorePages) {
		if (noMorePages) {
			updateLoadMoreViewState(2);
		} else {
			updateLoadMoreViewState(0);
		}
	}

	// 下拉刷新完成
	public void onRefreshComplete(String dateStr) {
		// The header is collapsed and hidden here, and the next touch makes it visible again.
		this.mHeadView.setPadding(0, -1 * this.mHeadContentHeight, 0, 0);
		this.mLastUpdateTextView.setText(new StringBuilder(String.valueOf(context
				.getString(R.string.refreshlistview_latestrefresh)))
				.append(dateStr).toString());
		switchViewState(0);
		this.mHeadView.setVisibility(8);
	}

	public void onScroll(AbsListView paramAbsListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This index gates the down and move handlers, which start a pull only at item 0.
		this.mFirstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView listView, int scrollState) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		// With no refresh listener the touch goes straight to the list and the header never moves.
		this.mHeadView.setVisibility(0);
		if (mOnRefreshListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doActionDown(event);
			break;
		case MotionEvent.ACTION_UP:
			doActionUp(event);
			break;

		case MotionEvent.ACTION_MOVE:
			doActionMove(event);
			break;
		default:
			break;
		}
		// Every event is also passed to the list, so normal scrolling still works during a pull.
		return super.onTouchEvent(event);
	}
	
	// 下拉刷新完成，最后刷新时间为现在
	public void onRefreshComplete() {
		onRefreshComplete(TimeUtil.getCurrentTime());
	}

	// 列表本身，给适配器用
	public ListView getListView() {
		return this;
	}

	// 能否继续加载更多：不能时底部显示没有更多数据
	public void setIsPullLoadEnable(boolean enable) {
		// Passing false shows the no-more-data text, which also stops taps from starting a load.
		updateLoadMoreViewState(enable ? 0 : 2);
	}

	public void removeFootView(){
		removeFooterView(mFootView);
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		this.mLoadMoreListener = listener;
	}

	public void setOnRefreshListener(IOnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}
}
