package com.sellelor.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sellelor.app.alarm.AlarmReceiver;

import java.util.Calendar;

/**
 * Schedules the ride reminders handled by AlarmReceiver (which skips weekends). Request codes:
 * 111 rider to office, 222 rider home, 333 ridee to office, 444 ridee home.
 */
public class AlarmUtil {

	/**
	 * Request code of the one-off reminder, apart from the daily ones.
	 */
	private static final int LOCAL_NOTIFIER_CODE = 555;

	/**
	 * Repeats daily, five minutes before hour:minute (AlarmReceiver shows the time plus five
	 * minutes as the start time).
	 */
	public static void setNotifier(int hour, int minute, Context context, String direction, int requestCode) {
		Calendar when = Calendar.getInstance();
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, minute);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		when.add(Calendar.MINUTE, -5);
		if (when.before(Calendar.getInstance()))
			when.add(Calendar.DATE, 1);
		String type = (requestCode == 333 || requestCode == 444) ? "ridee" : "rider";
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				getPendingIntent(context, type, direction, requestCode));
	}

	/**
	 * A single reminder at the given time; role is "rider" or "ridee" in any letter case.
	 */
	public static void setLocalNotifier(Calendar when, Context context, String flag, String role) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
				getPendingIntent(context, role.toLowerCase(), flag, LOCAL_NOTIFIER_CODE));
	}

	public static void cancelAlarm(Context context, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private static PendingIntent getPendingIntent(Context context, String type, String flag, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.putExtra("id", requestCode);
		return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
