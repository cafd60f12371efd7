/*
 * Runs as a started Android service that listens passively for location fixes and posts each one,
 * with the session's ride id, to the rider location ping endpoint. onCreate registers the service
 * as listener on the main looper, onLocationChanged builds a JSON body and hands it to a
 * background task, and onDestroy unregisters the listener. When a fix arrives while the network
 * flag is set but the login user name or ride id is empty, the service stops itself.
 */
package com.sellelor.app;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderLocationUpdateService extends Service implements
		LocationListener {

	protected LocationManager locationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface, so the service only works when started.
		return null;
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			//Setup Splunk
			AppUtil.setupSplunk(this);
			// Runs after super.onCreate; any exception while registering is logged and swallowed,
			// leaving the service alive but receiving no fixes.
			setUpListener();	
		} catch (Exception e) {
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}

	private void setUpListener() {
		locationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);
		// getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
 
        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
        // Nothing is registered when both GPS and network are off; otherwise the passive provider
        // is used, which delivers fixes obtained by other requesters rather than driving hardware
        // itself.
        if (!isGPSEnabled && !isNetworkEnabled){
        
        } else {
        	locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this,Looper.getMainLooper());
        }
	}

	/**
	 * Zero metres disables the distance filter, so only the time interval throttles updates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	/**
	 * 90000 ms is a minimum of 90 seconds between delivered fixes.
	 */
	private static final long MIN_TIME_BW_UPDATES = 90000L;

	

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Null when onCreate failed before the manager was fetched.
		if(locationManager != null){
			locationManager.removeUpdates(RiderLocationUpdateService.this);
		}
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		try{
			String userName = SellelorApplication.LOGIN_USER_NAME;
			SessionManager session = new SessionManager(RiderLocationUpdateService.this);
			String rideid = session.getRideeId();
			// Reads a shared static flag instead of checking connectivity; while it is false,
			// fixes are dropped and the service keeps running.
			boolean isOnline = ConnectionConstants.IS_NETWORK_ONLINE;
			if(isOnline){
				if(!Util.isEmpty(userName) && !Util.isEmpty(rideid)){
					double lat = loc.getLatitude();
					double lng = loc.getLongitude();
					// Coordinates become plain strings, e.g. 12.97 becomes "12.97"; each fix
					// starts its own task.
					new UpdateLocation().execute(getJsonValues(rideid, "" + lat, "" + lng));
				} else {
					stopSelf();
				}
			}
		} catch (Exception e) {
			LogUtil.logError(getClass(), e.getMessage(), e);
        }
	}
	
	/**
	 * Builds a body shaped like {"currentLocation":{"lat":"12.97","lng":"77.59"},"rideId":"r1"},
	 * with coordinates sent as JSON strings rather than numbers.
	 */
	private String getJsonValues(String rideid, String lat, String lng) throws JSONException {
		JSONObject jb = new JSONObject();
			JSONObject currentLocation = new JSONObject();
			currentLocation.put("lat", "" + lat);
			currentLocation.put("lng", "" + lng);
		jb.put("currentLocation", currentLocation);
		jb.put("rideId", rideid);
		return jb.toString();
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

private class UpdateLocation extends AsyncTask<String,Void,String>{
		
		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess process = null;
			try{
				process = new HttpProcess();
				// Posts the body built in onLocationChanged; on failure the error is logged and
				// the empty response is returned.
				response = process.getInputStreamFromServer(RiderLocationUpdateService.this, RestApiConstants.RIDER_LOC_PING_URL, params[0], ConnectionConstants.REQUEST_POST, null, true);
			} catch(Exception ee) {
				LogUtil.logError(getClass(), ee.getMessage(), ee);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The server's reply is not used.
			super.onPostExecute(response);
		}
	}
}
