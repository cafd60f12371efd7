/*
 * Handles taps on a ride-reminder notification. It cancels the notification by id and shows the
 * flag as a toast. For the "Start" action it checks GPS, then starts the ride with the current
 * location and direction. goAsync keeps the broadcast open until the request completes. "Postpone"
 * does nothing beyond cancelling the notification.
 */
package com.sellelor.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sellelor.app.adapter.OnEnabledListener;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.GPSConnection;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRideNotification extends BroadcastReceiver {

    private NotificationManager mNM;
    private int NOTIFICATION;
    Context con;
    String flag = null;
    private GPSTracker gpstracker;
    /**
     * Guards against a second StartRide while one is running; set in onPreExecute and cleared in
     * onPostExecute's finally.
     */
    boolean isStartRideRunning = false;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
			con = context;
			String action = intent.getAction();
			mNM = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
			// A missing extra gives id 0, so notification 0 is cancelled in that case.
			NOTIFICATION = intent.getIntExtra("notificationid", 0);
			mNM.cancel(NOTIFICATION);
			
			Bundle incoming = intent.getExtras();
			if (incoming != null) {
				if (incoming.containsKey("flag")) {
					flag = incoming.getString("flag");
					Toast.makeText(con, "" + flag, Toast.LENGTH_SHORT).show();
						// Actions are checked only inside the "flag" branch, so an intent without
						// a flag never starts a ride.
						if ("Start".equals(action)) {
							GPSConnection gpsConnect = new GPSConnection();
							gpsConnect.setOnEnabledListener(new OnEnabledListener() {
								@Override
								public void onEnabled() {
									try {
										if(isStartRideRunning == false) {
											System.err.println("about to start ride.. " +getClass().getName());
											// The tracker must exist before the task runs, because
											// getJSonValues reads its latitude and longitude.
											gpstracker = new GPSTracker(con);
											new StartRide().execute(flag);
										}
									} catch(Exception e) {
										LogUtil.logError(getClass(), e.getMessage(), e);
									}
								}
								
								@Override
								public void onDeclined() {}
							});
							gpsConnect.isConnected(con);
						} else if ("Postpone".equals(action)) {

						}
				}

			}
		} catch (Exception e) {
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
    }
    
    
    /**
     * Builds the same body as the rider settings screen: current lat and lng as strings, plus
     * rideDirection.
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
    
    private class StartRide extends AsyncTask<String, Void, String> {
		/**
		 * The pending result is taken when the task is constructed and finished in onPostExecute's
		 * finally, so the broadcast stays open while the request runs.
		 */
		PendingResult pendingResult = goAsync();
		@Override
		protected void onPreExecute() {
			isStartRideRunning = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				HttpProcess httpprocess = new HttpProcess();
				// Any failure leaves response as "", which onPostExecute skips.
				response = httpprocess.getInputStreamFromServer(con,RestApiConstants.START_RIDE_URL, getJSonValues(params[0]), ConnectionConstants.REQUEST_POST, null,true);
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					if (jb.isNull("status") == false) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
						} 
					} 
				}
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			} finally{
				// Reset in finally so a failed or empty response still allows a later start.
				isStartRideRunning = false;
				pendingResult.finish();
			}
		}
	}
}
