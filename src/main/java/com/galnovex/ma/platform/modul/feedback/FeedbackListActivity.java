/*
 * Shows the locally stored feedback entries in a list and lets the user open, delete or add them.
 * Every onResume reloads the list through getListNet, which clears mListData and refills it from
 * MaFeedbackAgent.getFeedbackList, then refreshListView pushes the change to the adapter and
 * toggles the empty tip. Tapping a row opens FeedbackDetailActivity with the entry's fbid, and a
 * long press asks for confirmation before deleting and reloading. When started with the isJump
 * extra and no stored feedback, it opens the new-feedback screen straight away.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ma.platform.common.Res;
import com.galnovex.ma.platform.model.Feedback;

import java.util.ArrayList;
import java.util.List;

import net.deepos.android.task.TaskQueue;

/**
 * 
 * <ul>
 * <li>反馈列表</li>
 * </ul>
 * 
 */
public class FeedbackListActivity extends Activity {

	private static final String TAG = "SearchResultFragment";

	Context mContext;
	Application mApp;

	String mPackageName;

	TextView mEmTip;
	boolean isJump;

	/* view */
	ListView mListView;
	/**
	 * Backing list of mListAdapter; it is cleared and refilled in place and never reassigned, so
	 * the adapter keeps seeing the same list object.
	 */
	List<Feedback> mListData;
	FeedbackListAdapter mListAdapter;
	CheckBox mShake;

	Handler mHandler;
	TaskQueue mTaskQueue = TaskQueue.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPackageName = getApplication().getPackageName();

		// Layout and view IDs are resolved by name in the application's package through Res, not
		// through generated constants.
		setContentView(Res.getCompentID(mPackageName, "layout", "galnovex_ma_feedback_list"));
		mContext = this;

		// initData must run first, because getListNet in onResume clears and fills the list it
		// creates.
		initData();
		initView();
		initTitleBar();

		/* 无反馈时直接跳转到新建反馈 */
		isJump = getIntent().getBooleanExtra("isJump", false);
		if (isJump) {

			// Queries the agent directly, because mListData is still empty here and is only filled
			// later in onResume.
			final List<Feedback> feedbackList = MaFeedbackAgent.getFeedbackList(mContext);
			if (feedbackList == null || feedbackList.size() == 0) {
				MaFeedbackAgent.openFeedbackSaveActivity(mContext, null);
			}
		}
	}

	/**
	 * Reloading on every resume means entries added or deleted on other screens show up when the
	 * user returns.
	 */
	@Override
	public void onResume() {
		/* 更新数据 */
		getListNet();

		// Paired with onShakePause in onPause, so the shake handling is only active while this
		// screen is in front.
		MaFeedbackAgent.onShakeResume(mContext);

		super.onResume();
	}

	@Override
	protected void onPause() {
		MaFeedbackAgent.onShakePause(mContext);

		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*************************************************
	 * 点击事件
	 ************************************************/
	View.OnClickListener onClickListener;

	/*************************************************
	 * 内部方法
	 ************************************************/

	/**
	 * 初始化数据(非ui操作)
	 */
	private void initData() {

		mListData = new ArrayList<Feedback>();
	}

	/**
	 * 初始化view(ui操作)
	 */
	@SuppressLint("NewApi")
	private void initView() {

		mListView = (ListView) findViewById(Res.getCompentID(mPackageName, "id", "listview"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Reads the row from the adapter and passes its fbid to the detail screen as the
				// "fbid" extra.
				Feedback feedback = (Feedback) parent.getAdapter().getItem(position);
				String fbid = feedback.getFbid();
				Intent intent = new Intent();
				intent.setClass(mContext, FeedbackDetailActivity.class);
				intent.putExtra("fbid", fbid);
				startActivity(intent);

			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Feedback feedback = (Feedback) parent.getAdapter().getItem(position);

				// 确定
				DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						MaFeedbackAgent.deleteFeedback(mContext, feedback);
						// Reloads from the agent after the delete, so the list and the empty tip
						// reflect the removal.
						getListNet();
					}
				};

				String msg = "确定删除  \" " + feedback.content + "\" 么？";
				
				MaFeedbackAgent.showDialog(mContext, 
						"删除", msg, 
						"删除", "取消", 
						true, 
						okOnClickListener);

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		/* list为空的提示 */
		mEmTip = (TextView) findViewById(Res.getCompentID(mPackageName, "id", "emtip"));
		// Tapping the empty-list tip runs the same reload as onResume.
		mEmTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getListNet();
			}
		});

		/* 摇一摇 */
		mShake = (CheckBox) findViewById(Res.getCompentID(mPackageName, "id", "shake"));
		// The checkbox starts from the stored shake setting.
		mShake.setChecked(Ma.readShake(mContext));
		mShake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isShake = mShake.isChecked();
				// Checking the box goes through openSureDialog with the checkbox passed along,
				// while unchecking calls writeShake with false directly and shows no dialog.
				if (isShake) {
					
					Ma.openSureDialog(mContext, true, mShake);
					
				} else {
					Ma.writeShake(mContext, false);
				}
			}
		});
	}

	/**
	 * 初始化title bar(ui操作)
	 */
	private void initTitleBar() {

		TextView left = (TextView) findViewById(Res.getCompentID(mPackageName, "id", "left"));
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(Res.getCompentID(mPackageName, "drawable", "galnovex_ma_title_back"));
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackListActivity.this.finish();
			}
		});

		View titlelayout = findViewById(Res.getCompentID(mPackageName, "id", "titlelayout"));
		titlelayout.setBackgroundResource(Res.getCompentID(mPackageName, "drawable", "galnovex_ma_title_bg"));

		TextView center = (TextView) findViewById(Res.getCompentID(mPackageName, "id", "center"));
		center.setText("反馈信息");

		TextView right = (TextView) findViewById(Res.getCompentID(mPackageName, "id", "right"));
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(Res.getCompentID(mPackageName, "drawable", "galnovex_ma_btn_add"));
		// Opens the new-feedback screen; the list picks up the new entry through onResume when the
		// user comes back.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MaFeedbackAgent.openFeedbackSaveActivity(mContext, null);
			}
		});
	}

	/**
	 * 初始化工具条(ui操作)
	 */
	private void initToolBar() {
	}

	/**
	 * 初始化头部标题区域(ui操作)
	 */
	private void initTitleRightLayout() {
	}

	/**
	 * 刷新view
	 */
	private void refreshView() {

		refreshListView();
	}

	/**
	 * 刷新列表
	 */
	private void refreshListView() {

		// The adapter is created lazily on the first refresh and bound to mListData; later
		// refreshes only notify it of changes.
		if (mListAdapter == null) {
			mListAdapter = new FeedbackListAdapter(mContext, 
					Res.getCompentID(mPackageName, "layout", "galnovex_ma_feedback_list_item"), 
					mListData);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}

		// For example, if the agent returns null or an empty list, mListData stays cleared and the
		// tip is shown.
		if (mListData == null || mListData.size() == 0) {
			mEmTip.setVisibility(View.VISIBLE);
		} else {
			mEmTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载反馈列表
	 * <p>
	 * 清空原有列表，加载新列表
	 */
	private void getListNet() {

		/* 清空 */
		mListData.clear();

		/* 本地数据 */
		List<Feedback> list = MaFeedbackAgent.getFeedbackList(mContext);
		if (list != null && list.size() > 0) {
			mListData.addAll(list);
		}

		refreshView();
	}

	/*************************************************
	 * 工具方法
	 ************************************************/

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * 反馈列表的一行：内容和时间
	 */
	static class FeedbackListAdapter extends ArrayAdapter<Feedback> {
		/**
		 * Kept here so getView can inflate the row layout itself.
		 */
		private final int mResource;

		FeedbackListAdapter(Context context, int resource, List<Feedback> objects) {
			super(context, resource, objects);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses the recycled row when the list supplies one, and otherwise inflates a new row
			// without attaching it to the parent.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
			}
			// Row IDs are looked up by name on every call, using the package of the adapter's
			// context.
			String packageName = getContext().getPackageName();
			Feedback feedback = getItem(position);
			((TextView) view.findViewById(Res.getCompentID(packageName, "id", "galnovex_ma_content"))).setText(feedback.content);
			((TextView) view.findViewById(Res.getCompentID(packageName, "id", "galnovex_ma_time"))).setText(feedback.time);
			return view;
		}
	}

}
