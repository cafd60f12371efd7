/*
 * Lets a rider either schedule a reminder notification, pause notifications for some days, or
 * start a ride right away. onCreate cancels the notification that opened the screen, sets the
 * start and end labels from the "flag" extra, and wires the buttons. Save reads the top radio
 * group. The reminder path runs onSelectMinute and then setReminder. The pause path runs
 * onSelectDays and then setNotificationDisable. Start ride checks the network, then runs
 * StartRide, which posts the GPS location and direction, stores the returned ride id and opens the
 * tracking screen.
 */
package com.sellelor.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderSettingActivity extends FragmentActivity{

	Context context = RiderSettingActivity.this;
	String radioString = "Remind";
	/**
	 * The ride direction taken from the "flag" extra; it stays null when the extra is absent. It
	 * is sent as rideDirection by StartRide and passed to AlarmUtil by setReminder.
	 */
	String flag;
	SharedPreferences prefs;
	/**
	 * The "Alarm" key and the alarm role of these settings; RideeSettingActivity sets the ridee's.
	 */
	String alarmKey = "SetAlarmRider", role = "Rider";
	HashMap<String, String> vehicle_code = new HashMap<String, String>();          
	/**
	 * Choice codes 1 to 4 set by onSelectMinute and onSelectDays; 0 means no choice was read, so
	 * setReminder and setNotificationDisable use the current time unchanged.
	 */
	int minutes_selection=0,days_selection=0;
	
	/**
	 * Set only when the screen is opened with a "notificationid" extra.
	 */
	private NotificationManager mNM;
	private int NOTIFICATION;
	GPSTracker gpstracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			AppUtil.setupSplunk(this);
			
			setContentView(R.layout.rider_setting_activity);

			gpstracker = new GPSTracker(RiderSettingActivity.this);
			
			Bundle incoming = getIntent().getExtras();

			if (incoming != null) {
				if (incoming.containsKey("notificationid")) {
					// A missing int extra gives 0, so notification id 0 is cancelled in that case.
					NOTIFICATION = getIntent().getIntExtra("notificationid",0);
					mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNM.cancel(NOTIFICATION);
				}
				if (incoming.containsKey("flag")) {
					flag = incoming.getString("flag");
					// "OFFICE" in any letter case means the ride runs home to office; every other
					// value shows office to home. A "flag" key whose value is null throws here,
					// and the outer catch reports a page-load error.
					if (flag.equalsIgnoreCase("OFFICE")) {
						((TextView) findViewById(R.id.start)).setText("HOME");
						((TextView) findViewById(R.id.end)).setText("OFFICE");
						((ImageView) findViewById(R.id.start_img))
								.setImageResource(R.drawable.home);
						((ImageView) findViewById(R.id.end_img))
								.setImageResource(R.drawable.office);
					} else {
						((TextView) findViewById(R.id.start)).setText("OFFICE");
						((TextView) findViewById(R.id.end)).setText("HOME");
						((ImageView) findViewById(R.id.start_img))
								.setImageResource(R.drawable.office);
						((ImageView) findViewById(R.id.end_img))
								.setImageResource(R.drawable.home);
					}
				}
				if (incoming.containsKey("time")) {
					((TextView) findViewById(R.id.tme)).setText(incoming.getString("time"));
				}
			}
			// This "Alarm" file holds the alarmKey ("SetAlarmRider") that setReminder and
			// setNotificationDisable write.
			prefs = getSharedPreferences("Alarm", Activity.MODE_PRIVATE);
			((TextView) findViewById(R.id.txt_header)).setText("Change Ride Settings");
			
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
			
			// StartRide runs only from the listener's httpConnect callback, which isOnline is
			// expected to trigger; flag becomes the ride direction.
			findViewById(R.id.start_ride_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {
							@Override
							public void httpConnect() {
								new StartRide().execute(flag);
							}
						});
						network.isOnline(RiderSettingActivity.this);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
			
			findViewById(R.id.save).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// If neither radio1 nor radio2 is checked, nothing is saved, but the
						// screen still finishes below.
						int selectedId = ((RadioGroup) findViewById(R.id.radiogrp)).getCheckedRadioButtonId();
						if(selectedId==R.id.radio1)		{
						 // onSelectMinute must run first because setReminder reads the
						 // minutes_selection code it sets.
						 onSelectMinute();
						 setReminder();
						}
						else if(selectedId==R.id.radio2)	{
							// onSelectDays must run first because setNotificationDisable reads
							// days_selection.
							onSelectDays();
							setNotificationDisable();
							Toaster.show(RiderSettingActivity.this,
									"Done! Notification has been Disabled.");
						}
						finish();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
			
			((RadioGroup) findViewById(R.id.radiogrp)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						setCheckedChange();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
			
			// Applies the enabled and disabled state for whichever option the layout checks at
			// start, before any user change fires the listener.
			setCheckedChange();
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.PAGE_LOAD_ERROR, e); 
		}
	}

	/**
	 * Writes the time until which notifications stay off under alarmKey. Codes 1 to 3 add that
	 * many days and code 4 adds 7. For example, choosing code 4 at 09:30 on the 5th stores the
	 * 12th at 09:30.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setNotificationDisable() {

		 Calendar now = Calendar.getInstance();
		  if(days_selection==1)
		   now.add(Calendar.DATE, 1);
		  else if(days_selection==2)
		   now.add(Calendar.DATE, 2);
		  else if(days_selection==3)
		   now.add(Calendar.DATE, 3);
		  else if(days_selection==4)
		   now.add(Calendar.DATE, 7);

		  // Stored as text in the form dd-MM-yyyy HH:mm, so anything reading alarmKey must parse
		  // that same pattern.
		  SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		  prefs.edit().putString(alarmKey, df.format(now.getTime())).commit();
	}
	

	/**
	 * Codes 1 to 3 add 15, 30 or 45 minutes and code 4 adds one hour; for example, code 2 at 10:00
	 * schedules 10:30. The stored pause time is blanked before the local notifier is set with the
	 * flag and the "Rider" role.
	 */
	private void setReminder() {
		Calendar now = Calendar.getInstance();
		  if(minutes_selection==1)
		   now.add(Calendar.MINUTE, 15);
		  else if(minutes_selection==2)
		   now.add(Calendar.MINUTE, 30);
		  else if(minutes_selection==3)
		   now.add(Calendar.MINUTE, 45);
		  else if(minutes_selection==4)
		   now.add(Calendar.HOUR, 1);
		  
		  prefs.edit().putString(alarmKey, "").commit();
		  AlarmUtil.setLocalNotifier(now, this, flag, role);
	}
	

	/**
	 * Builds {"currentLocation":{"lat":..,"lng":..},"rideDirection":..}. The coordinates are sent
	 * as strings built by concatenating the tracker's values.
	 */
	private String getJSonValues(String direction) throws JSONException {
		JSONObject jb = new JSONObject();
		JSONObject currentLocation = new JSONObject();
		currentLocation.put("lat", "" +gpstracker.getLatitude());
		currentLocation.put("lng", "" +gpstracker.getLongitude());
		jb.put("currentLocation", currentLocation);
		jb.put("rideDirection", direction);
		return jb.toString();
	}

	/**
	 * Keeps only one sub-group usable. The active group is enabled, and the other group is
	 * unchecked and disabled, so the save handler only reads a choice from the matching group. If
	 * neither top option is checked, nothing changes.
	 */
	private void setCheckedChange() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp)).getCheckedRadioButtonId();

		RadioGroup radioDays = (RadioGroup) findViewById(R.id.radiogrp_days);
		RadioGroup radioMin = (RadioGroup) findViewById(R.id.radiogrp_min);

		if (selectedId==R.id.radio1){
			for (int i = 0; i < radioMin.getChildCount(); i++) 
			    radioMin.getChildAt(i).setEnabled(true);

			for (int i = 0; i < radioDays.getChildCount(); i++) {
				((RadioButton) radioDays.getChildAt(i)).setChecked(false);
				radioDays.getChildAt(i).setEnabled(false);
			}
		} else if (selectedId==R.id.radio2){
			for (int i = 0; i < radioMin.getChildCount(); i++) {
				((RadioButton)radioMin.getChildAt(i)).setChecked(false);
				radioMin.getChildAt(i).setEnabled(false);
			}
			
			for (int i = 0; i < radioDays.getChildCount(); i++) {
				radioDays.getChildAt(i).setEnabled(true);
			}
		}
	}
		
	/**
	 * An unmatched id, including -1 when no minute button is checked, leaves minutes_selection at
	 * its earlier value.
	 */
	private void onSelectMinute() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp_min)).getCheckedRadioButtonId();
		switch (selectedId) {
		case R.id.min15:
			minutes_selection = 1;
			break;
		case R.id.min30:
			minutes_selection = 2;	
			break;
		case R.id.min45:
			minutes_selection = 3;
			break;
		case R.id.min60:
			minutes_selection = 4;	
			break;		
		}
	}
	
	/**
	 * Maps the checked day button to a code 1 to 4, where day7 is code 4. An unmatched id leaves
	 * days_selection at its earlier value.
	 */
	private void onSelectDays() {
		int selectedId = ((RadioGroup) findViewById(R.id.radiogrp_days)).getCheckedRadioButtonId();
		switch (selectedId) {
		case R.id.day1:
			days_selection = 1;
			break;
		case R.id.day2:
			days_selection = 2;	
			break;
		case R.id.day3:
			days_selection = 3;
			break;
		case R.id.day7:
			days_selection = 4;	
			break;		
		}
	}
	
	
	/**
	 * Posts the start-ride request off the main thread while a non-cancelable progress dialog is
	 * shown.
	 */
	private class StartRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		/**
		 * Kept from doInBackground so onPostExecute can save the same direction that was sent.
		 */
		String direction;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pd = new ProgressDialog(RiderSettingActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Starting Ride..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess httpprocess = null;
			direction = params[0];
			try {
				httpprocess = new HttpProcess();
				// Any failure while building or sending the request leaves response as "", which
				// onPostExecute reports as an empty server response.
				response = httpprocess.getInputStreamFromServer(RiderSettingActivity.this,
						RestApiConstants.START_RIDE_URL, getJSonValues(params[0]), ConnectionConstants.REQUEST_POST, null,true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					// A response without a "status" object falls through silently, with only the
					// dialog dismissed.
					if (jb.isNull("status") == false) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
							// "result" is read as a string and parsed again as its own JSON
							// object.
							JSONObject res = new JSONObject(jb.getString("result"));
							SessionManager sessionManager = new SessionManager(RiderSettingActivity.this);
							sessionManager.saveRideeRideId(res.optString("rideId"));
							sessionManager.saveRideDirection(direction);
							// The location update service is started with type RIDER before this
							// screen closes and the tracking screen opens.
							startService(new Intent(RiderSettingActivity.this, RiderLocationUpdateService.class).putExtra("type", "RIDER"));
							finish();
							startActivity(new Intent(RiderSettingActivity.this, RiderTrackRideeActivity.class));
							Toaster.show(RiderSettingActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(RiderSettingActivity.this, jjb.optString("message"));
						}
					} 
				} else {
					ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null); 
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderSettingActivity.this, ErrorSource.OPERATION_ERROR, e); 
			} finally {
				// Runs for every outcome so the progress dialog never stays open.
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

}
