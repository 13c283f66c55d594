package com.galnovex.ism.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galnovex.ism.view.RefreshListView.IOnLoadMoreListener;
import com.galnovex.ism.view.RefreshListView.IOnRefreshListener;

/**
 * A pull-down list: its list (mListView, a RefreshListView with the pull-to-refresh header and the
 * load-more footer) reports both gestures to one OnRefreshListioner, which ends them with
 * onRefreshComplete and onLoadMoreComplete.
 */
public class PullDownListView extends FrameLayout implements IOnRefreshListener,
		IOnLoadMoreListener {

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	/** The list itself; callers add headers and set the adapter on it. */
	public RefreshListView mListView;

	private OnRefreshListioner refreshListioner;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new RefreshListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		refreshListioner = listener;
	}

	@Override
	public void OnRefresh() {
		refreshListioner.onRefresh();
	}

	@Override
	public void OnLoadMore() {
		refreshListioner.onLoadMore();
	}

	public void onRefreshComplete() {
		mListView.onRefreshComplete();
	}

	/** Ends a load-more; when no more rows came, the footer says so and stops loading. */
	public void onLoadMoreComplete(boolean noMore) {
		mListView.onLoadMoreComplete(noMore);
	}
}
