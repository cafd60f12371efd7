package com.sellelor.app;

import android.os.Bundle;
import android.view.View;

/**
 * The ridee's reminder settings, opened from the ridee reminder: the rider's settings without the
 * start-ride button, snoozing the ridee's alarm or turning it off through "SetAlarmRidee", which
 * AlarmReceiver reads.
 */
public class RideeSettingActivity extends RiderSettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		alarmKey = "SetAlarmRidee";
		role = "ridee";
		super.onCreate(savedInstanceState);
		findViewById(R.id.start_ride_btn).setVisibility(View.GONE);
	}
}
