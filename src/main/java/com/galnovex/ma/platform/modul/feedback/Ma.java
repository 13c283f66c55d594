/*
 * Reads and writes the shake-to-feedback switch in the feedback agent's preferences, and asks the
 * user to confirm a change before it is stored.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * 
 * <ul>
 * <li>摇一摇反馈的开关（设置文件 ma_config 的 shake）</li>
 * </ul>
 * 
 */
public class Ma {

	static final String KEY_SHAKE = "shake";

	public static boolean readShake(Context context) {
		// Off until first written.
		return MaFeedbackAgent.prefs(context).getBoolean(KEY_SHAKE, false);
	}

	public static void writeShake(Context context, boolean shake) {
		// commit writes synchronously, so a readShake right after sees the new value.
		MaFeedbackAgent.prefs(context).edit().putBoolean(KEY_SHAKE, shake).commit();
	}

	/**
	 * 确认后保存开关；取消时把勾选改回去
	 */
	public static void openSureDialog(final Context context, final boolean shake, final CheckBox checkBox) {
		// shake is the state the checkbox was just switched to; setCancelable(false) forces a
		// choice so the box and the stored switch cannot drift apart.
		new AlertDialog.Builder(context).setTitle("摇一摇")
				.setMessage(shake ? "开启后摇动手机即可反馈，确定开启么？" : "确定关闭摇一摇反馈么？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						writeShake(context, shake);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel puts the box back to its old state; the stored value was never
						// touched.
						checkBox.setChecked(!shake);
					}
				}).setCancelable(false).show();
	}
}
