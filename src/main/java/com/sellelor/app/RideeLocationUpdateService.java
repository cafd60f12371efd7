/*
 * Registers the service for passive location updates when it is created, and for each fix posts
 * the rider id and coordinates as JSON to the ridee location ping endpoint on a background task.
 * The reply is passed on inside the app through a local broadcast. The listener is registered in
 * setUpListener and removed in onDestroy through the shared locationManager field. A fix that
 * arrives with no login name or no stored rider id makes the service stop itself. A fix that
 * arrives while the network flag is offline is dropped.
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
import android.support.v4.content.LocalBroadcastManager;

import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.RestApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that listens for passive location updates and pings the ridee's
 * current location to the server.
 *
 */
public class RideeLocationUpdateService extends Service implements LocationListener{

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES =  60000 * 3;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public RideeLocationUpdateService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtil.setupSplunk(this);
        setUpListener();
    }

    /**
     * Registers a listener only when the GPS or network provider is enabled. The passive provider
     * then hands over fixes that other requests produce, no more often than every 180000 ms (3
     * minutes) and 100 m.
     */
    private void setUpListener(){

        /************* Begin - Get Location Update **************/

        locationManager = (LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE);

        // Getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // When both providers are off, nothing is registered, so onLocationChanged never runs for
        // this service instance.
        if (!isGPSEnabled && !isNetworkEnabled) {

        } else {

            Location location = null;

            if (isGPSEnabled) {
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            // If network is enabled and no usable fix was found, query the last known location again
            if (isNetworkEnabled) {
                // A fix at exactly 0,0 is treated the same as having no fix at all.
                if (location == null || (location.getLatitude()==0 && location.getLongitude()==0)) {
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }

            // Callbacks are delivered on the main looper, so onLocationChanged runs on the UI
            // thread, which is where AsyncTask.execute is meant to be called.
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());

        }

        /************* End - Get Location Update **************/

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // Unregisters the listener so that no more fixes reach a destroyed service.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        String userid = SellelorApplication.LOGIN_USER_NAME;

        SessionManager sessionManager = new SessionManager(this);
        String riderId = sessionManager.getRiderId();
        // While offline the fix is dropped without sending anything, and the service keeps
        // listening.
        if (ConnectionConstants.IS_NETWORK_ONLINE) {

            // An empty login name or rider id stops the service, and onDestroy then removes the
            // location listener.
            if (!userid.equals("") && !riderId.equals("")) {

                // The coordinates become strings by concatenation, so a latitude of 12.5 is sent
                // as "12.5".
                new UpdateLocation().execute(getJsonValues(riderId, location.getLatitude()+"", location.getLongitude()+""));

            } else {
                stopSelf();
            }
        }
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

    private class UpdateLocation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String output = "";
            HttpProcess httpprocess = null;
            try {
                httpprocess = new HttpProcess();
                // Any failure is only printed, so output stays "" and onPostExecute sends no
                // broadcast.
                output = httpprocess.getInputStreamFromServer(RideeLocationUpdateService.this,
                        RestApiConstants.RIDEE_LOC_PING_URL, params[0], ConnectionConstants.REQUEST_POST,
                        null, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return output;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null && result.length() > 0){
                try {
                    JSONObject resJB = new JSONObject(result);
                    // The broadcast goes out only when the reply has a non-null "result" key.
                    // Replies that are not JSON are printed and ignored.
                    if(!resJB.isNull("result")){
                        Intent intent = new Intent("com.sellelor.GET_RIDER_LOCATION");
                        intent.putExtra("result", result); // the whole reply, as the tracking screen reads it
                        LocalBroadcastManager.getInstance(RideeLocationUpdateService.this).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a body shaped like {"currentLocation":{"lat":"12.5","lng":"77.6"},"rideId":"R1"},
     * with the rider id stored under the key "rideId".
     */
    private String getJsonValues(String riderId, String lat, String lng) {
        JSONObject jb = new JSONObject();
        try {
            JSONObject currentLocationJson = new JSONObject();
            currentLocationJson.put("lat",""+lat);
            currentLocationJson.put("lng",""+lng);

            jb.put("currentLocation", currentLocationJson);
            jb.put("rideId", riderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
