/*
 * Keeps submitted feedback as one JSON array string in shared preferences, newest first, read
 * whole and rewritten whole on each change. While the switch in Ma is on, onShakeResume registers
 * an accelerometer listener, and a strong enough shake unregisters it and opens the app's feedback
 * screen. The listener sits in one static field, so onShakePause removes whichever listener
 * onShakeResume last registered.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.galnovex.ma.platform.model.Feedback;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * <ul>
 * <li>反馈代理：本地保存的反馈列表（设置文件 ma_config 的 feedback_list），新建反馈，摇一摇反馈</li>
 * </ul>
 * 
 */
public class MaFeedbackAgent {

	static final String KEY_FEEDBACK_LIST = "feedback_list";

	/** 摇一摇的加速度阈值，m/s² */
	static final float SHAKE_THRESHOLD = 2 * SensorManager.GRAVITY_EARTH;

	static SensorEventListener ShakeListener;

	/*************************************************
	 * 对外
	 ************************************************/

	/**
	 * 保存的反馈，新的在前
	 */
	public static List<Feedback> getFeedbackList(Context context) {
		List<Feedback> list = new ArrayList<Feedback>();
		try {
			// With nothing saved, the default gives an empty list; unparseable stored text also
			// leaves it empty, and a non-object element stops the read with the earlier entries
			// kept.
			JSONArray array = new JSONArray(prefs(context).getString(KEY_FEEDBACK_LIST, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(new Feedback(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 记下一条已提交的反馈
	 */
	public static void saveFeedback(Context context, String content, String contact) {
		List<Feedback> list = getFeedbackList(context);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// Inserting at index 0 keeps the newest first; a random UUID gives each entry its own id
		// for lookup and deletion.
		list.add(0, new Feedback(UUID.randomUUID().toString(), content, contact, time));
		writeFeedbackList(context, list);
	}

	/**
	 * 编号为 fbid 的反馈，没有时为 null
	 */
	public static Feedback getFeedback(Context context, String fbid) {
		for (Feedback feedback : getFeedbackList(context)) {
			// A null fbid matches nothing, so the method returns null.
			if (feedback.fbid.equals(fbid)) {
				return feedback;
			}
		}
		return null;
	}

	public static void deleteFeedback(Context context, Feedback feedback) {
		List<Feedback> list = getFeedbackList(context);
		// Walking backward keeps a removal from shifting entries not yet checked; every entry with
		// that id is removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).fbid.equals(feedback.fbid)) {
				list.remove(i);
			}
		}
		writeFeedbackList(context, list);
	}

	/**
	 * 打开新建反馈界面：应用的意见反馈界面（包名.FeedBackSettingActivity）
	 * 
	 * @param extras 传给界面的参数，可为 null
	 */
	public static void openFeedbackSaveActivity(Context context, Bundle extras) {
		// The screen class is looked up inside the app's own package.
		Intent intent = new Intent().setClassName(context, context.getPackageName() + ".FeedBackSettingActivity");
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(context instanceof android.app.Activity)) {
			// Starting an activity from a non-Activity context needs a new task, or the platform
			// throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showDialog(Context context, String title, String msg, String okText,
			String cancelText, boolean cancelable, DialogInterface.OnClickListener okListener) {
		// The cancel button has no listener and only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, null)
				.setCancelable(cancelable).show();
	}

	/**
	 * 开启了摇一摇时，摇动手机打开新建反馈界面
	 */
	public static void onShakeResume(final Context context) {
		// With the switch off nothing is registered, and onShakePause then has nothing to remove.
		if (!Ma.readShake(context)) {
			return;
		}
		ShakeListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0], y = event.values[1], z = event.values[2];
				// Example: (0, 0, 9.8) at rest gives 9.8, below the threshold; (15, 10, 9.8) gives
				// about 20.5, above it, so the screen opens.
				if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
					// Unregistering first stops the burst of readings from a single shake from
					// opening the screen many times.
					onShakePause(context);
					openFeedbackSaveActivity(context, null);
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// SENSOR_DELAY_UI delivers readings at a rate suited to the UI, slower than the game or
		// fastest rates.
		manager.registerListener(ShakeListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public static void onShakePause(Context context) {
		if (ShakeListener != null) {
			((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(ShakeListener);
			// Clearing the field makes a second pause do nothing.
			ShakeListener = null;
		}
	}

	/*************************************************
	 * 内部方法
	 ************************************************/

	static SharedPreferences prefs(Context context) {
		// Uses the update agent's preferences file, so the feedback list and the shake switch are
		// stored alongside that agent's settings.
		return context.getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void writeFeedbackList(Context context, List<Feedback> list) {
		JSONArray array = new JSONArray();
		try {
			for (Feedback feedback : list) {
				array.put(feedback.toJSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously and replaces the whole stored list.
		prefs(context).edit().putString(KEY_FEEDBACK_LIST, array.toString()).commit();
	}
}
