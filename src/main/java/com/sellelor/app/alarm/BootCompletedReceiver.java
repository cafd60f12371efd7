/*
 * Starts the alarm service with no extras on every broadcast it receives, so that run posts
 * nothing.
 */
package com.sellelor.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AlarmReceiver.class));
	}
}
