package com.sellelor.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lets a ridee snooze the pickup reminder by minutes or turn reminders off for some days. It uses
 * the rider's settings layout without its start-ride button. The "flag" extra holds the direction.
 */
public class RideeSettingActivity extends FragmentActivity {

	String flag;
	SharedPreferences perfs;
	/**
	 * Codes 1 to 4 from onSelectMinute and onSelectDays; 0 adds no offset.
	 */
	int minutes_selection = 0, days_selection = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.rider_setting_activity);
			findViewById(R.id.start_ride_btn).setVisibility(View.GONE);

			Bundle income = getIntent().getExtras();
			if (income != null) {
				if (income.containsKey("notificationid")) {
					NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNM.cancel(income.getInt("notificationid"));
				}
				if (income.containsKey("flag")) {
					flag = income.getString("flag");
					if (flag.equalsIgnoreCase("OFFICE")) {
						((TextView) findViewById(R.id.start)).setText("HOME");
						((TextView) findViewById(R.id.end)).setText("OFFICE");
						((ImageView) findViewById(R.id.start_img)).setImageResource(R.drawable.home);
						((ImageView) findViewById(R.id.end_img)).setImageResource(R.drawable.office);
					} else {
						((TextView) findViewById(R.id.start)).setText("OFFICE");
						((TextView) findViewById(R.id.end)).setText("HOME");
						((ImageView) findViewById(R.id.start_img)).setImageResource(R.drawable.office);
						((ImageView) findViewById(R.id.end_img)).setImageResource(R.drawable.home);
					}
				}
				if (income.containsKey("time")) {
					((TextView) findViewById(R.id.tme)).setText(income.getString("time"));
				}
			}
			// AlarmReceiver reads "SetAlarmRidee" from this file.
			perfs = getSharedPreferences("Alarm", Activity.MODE_PRIVATE);
			((TextView) findViewById(R.id.txt_header)).setText("Change Ride Settings");

			((LinearLayout) findViewById(R.id.header_backarrow)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeSettingActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			((TextView) findViewById(R.id.save)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int selectedId = ((RadioGroup) findViewById(R.id.radiogrp)).getCheckedRadioButtonId();
						if (selectedId == R.id.radio1) {
							onSelectMinute();
							setReminder();
						} else if (selectedId == R.id.radio2) {
							onSelectDays();
							setNotificationDisable();
							Toaster.show(RideeSettingActivity.this, "Done! Notification has been Disabled.");
						}
						finish();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeSettingActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			((RadioGroup) findViewById(R.id.radiogrp)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						setCheckedChange();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeSettingActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			setCheckedChange();
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RideeSettingActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	/**
	 * Stores the "disabled until" time as "dd-MM-yyyy HH:mm": 1, 2, 3 or 7 days from now.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setNotificationDisable() {
		Calendar now = Calendar.getInstance();
		if (days_selection == 1)
			now.add(Calendar.DATE, 1);
		else if (days_selection == 2)
			now.add(Calendar.DATE, 2);
		else if (days_selection == 3)
			now.add(Calendar.DATE, 3);
		else if (days_selection == 4)
			now.add(Calendar.DATE, 7);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		perfs.edit().putString("SetAlarmRidee", df.format(now.getTime())).commit();
	}

	/**
	 * Reminds again after 15, 30, 45 or 60 minutes and clears any "disabled until" time.
	 */
	private void setReminder() {
		Calendar now = Calendar.getInstance();
		if (minutes_selection == 1)
			now.add(Calendar.MINUTE, 15);
		else if (minutes_selection == 2)
			now.add(Calendar.MINUTE, 30);
		else if (minutes_selection == 3)
			now.add(Calendar.MINUTE, 45);
		else if (minutes_selection == 4)
			now.add(Calendar.HOUR, 1);
		perfs.edit().putString("SetAlarmRidee", "").commit();
		AlarmUtil.setLocalNotifier(now, this, flag, "ridee");
	}

	/**
	 * Keeps the minute and day groups exclusive: the inactive one is unchecked and disabled.
	 */
	private void setCheckedChange() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp)).getCheckedRadioButtonId();
		RadioGroup radioDays = (RadioGroup) findViewById(R.id.radiogrp_days);
		RadioGroup radioMin = (RadioGroup) findViewById(R.id.radiogrp_min);
		if (selectedId == R.id.radio1 || selectedId == R.id.radio2) {
			RadioGroup on = selectedId == R.id.radio1 ? radioMin : radioDays;
			RadioGroup off = selectedId == R.id.radio1 ? radioDays : radioMin;
			for (int i = 0; i < on.getChildCount(); i++)
				on.getChildAt(i).setEnabled(true);
			for (int i = 0; i < off.getChildCount(); i++) {
				((RadioButton) off.getChildAt(i)).setChecked(false);
				off.getChildAt(i).setEnabled(false);
			}
		}
	}

	private void onSelectMinute() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp_min)).getCheckedRadioButtonId();
		if (selectedId == R.id.min15)
			minutes_selection = 1;
		else if (selectedId == R.id.min30)
			minutes_selection = 2;
		else if (selectedId == R.id.min45)
			minutes_selection = 3;
		else if (selectedId == R.id.min60)
			minutes_selection = 4;
	}

	private void onSelectDays() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp_days)).getCheckedRadioButtonId();
		if (selectedId == R.id.day1)
			days_selection = 1;
		else if (selectedId == R.id.day2)
			days_selection = 2;
		else if (selectedId == R.id.day3)
			days_selection = 3;
		else if (selectedId == R.id.day7)
			days_selection = 4;
	}
}
