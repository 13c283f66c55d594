/*
 * Wraps a PopupWindow built from the popmenu layout and sized to its content. Callers fetch the
 * content view to wire up its items, call showAsDropDown with an anchor, and later call dismiss.
 * One window is created per instance and reused on every show.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galnovex.ism.R;

/**
 * 弹出菜单
 * 
 */
public class PopMenu {
	private PopupWindow popupWindow;
	private Context context;

	@SuppressWarnings("deprecation")
	public PopMenu(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.popmenu, null);
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background drawable lets the PopupWindow close on outside touches and the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 隐藏菜单
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * 菜单下方显示
	 */
	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v, 0, 0);
		// Focus and outside-touch settings changed after showing take effect only through the
		// update() call below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * 获得菜单视图
	 */
	public View getContentView() {
		return popupWindow.getContentView();
	}

}
