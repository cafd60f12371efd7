/*
 * Handles a ride-start action from a notification and has no layout of its own. It cancels the
 * notification named by "notificationid". For a "Start" action carrying a "flag" extra, it asks
 * GPSConnection to make sure location is on, and once it is, runs StartRide in the background.
 * StartRide posts the current coordinates with the flag as ride direction; on SUCCESS it stores
 * the ride id and direction in SessionManager, starts RiderLocationUpdateService, stamps the start
 * day and opens the tracking page. The activity finishes when the request ends, or at once when
 * there is nothing to start.
 */
package com.sellelor.app;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.sellelor.app.adapter.OnEnabledListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GPSConnection;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRideNotificationActivity extends  FragmentActivity {



    private GPSTracker gpstracker;

    /**
     * Holds the "flag" extra, which later becomes the ride direction sent to the server and stored
     * in the session; it stays null when the extra is absent, and onCreate then finishes the
     * screen.
     */
    String flag =  null;

    /**
     * Set in onPreExecute and cleared in onPostExecute's finally block, both on the UI thread;
     * onEnabled checks it so that a repeated enabled callback does not send a second start request
     * while one is in flight.
     */
    boolean isStartRideRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppUtil.setupSplunk(this);
            gpstracker = new GPSTracker(this);
            String action = getIntent().getAction();
            Bundle incoming = getIntent().getExtras();
            if (incoming != null) {
                if (incoming.containsKey("flag")) {
                    flag = incoming.getString("flag");

                    // Only the "Start" action touches GPS and the server. Any other action just
                    // cancels the notification below and closes the screen.
                    if ("Start".equals(action)) {
                        GPSConnection gpsConnect = new GPSConnection();
                        gpsConnect.setOnEnabledListener(new OnEnabledListener() {
                            @Override
                            public void onEnabled() {
                                try {
                                    if(!isStartRideRunning) {
                                        System.err.println("about to start ride.. " + getClass().getName());
                                        // The flag becomes params[0] in doInBackground, which is
                                        // both the rideDirection in the request body and the value
                                        // StartRide keeps in its direction field.
                                        new StartRide().execute(flag);
                                    }
                                } catch (Exception e)
                                {
                                    ErrorUtil.handleError(getClass(), StartRideNotificationActivity.this, ErrorSource.OPERATION_ERROR, e);
                                }
                            }

                            @Override
                            public void onDeclined()
                            {
                                // Refusing to turn on GPS closes the screen without any server
                                // call.
                                finish();
                            }
                        });

                        // The listener decides what follows; onCreate carries on at once to the
                        // notification cancel and the finish check below.
                        gpsConnect.isConnected(this);

                    }
                }

                // This check does not depend on the flag or action, so the notification is
                // cancelled for "Start" as well as for every other action.
                if (incoming.containsKey("notificationid")) {
                    int noti_id = incoming.getInt("notificationid");
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Cancel the existing notification
                    // based on the notification ID
                    mNotificationManager.cancel(noti_id);
                }
            }
            // Nothing to start: close at once, as this screen has no layout of its own.
            if (!"Start".equals(action) || flag == null)
                finish();



        }
        catch (Exception e)
        {
            ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }




    /**
     * Handles calling rider tracking page with rider details
     *
     * @param result
     * @param isNotify
     * @throws JSONException
     */
    private void processTrackRide(String result, boolean isNotify) throws JSONException
    {

            // Parses the whole reply again; a missing or null "status" does nothing. With isNotify
            // false, as onPostExecute calls it, a FAILURE is silent and only other status values
            // open the tracking page.
            JSONObject jb = new JSONObject(result);
            if (!jb.isNull("status"))
            {
                JSONObject jjb = jb.getJSONObject("status");
                if (jjb.optString("status").equals("FAILURE"))
                {
                    if (isNotify)
                    {
                        String msg = jjb.optString("message");
                        Toaster.showError(this, msg);
                    }
                }
                else
                {
                    Bundle bund = new Bundle();
                    // The tracking page gets the raw server reply, not only its "result" object,
                    // so it can read the status and result itself.
                    bund.putString("result", result);

                    // Opens the rider tracking page
                    startActivity(new Intent(this,RiderTrackRideeActivity.class).putExtras(bund));
                }
            }
    }



    /**
     * Called on ride Start success
     *
     * @param sessionManager
     * @param direction
     */
    private void setStartedStatus (SessionManager sessionManager,String direction)
    {
        Calendar calendar = Calendar.getInstance();
        // "OFFICE" in any letter case selects the office-started key; every other direction goes
        // to the home one. Calendar.MONTH is zero-based, so a ride started on 5 March stores
        // "5-2".
        if(direction.equalsIgnoreCase("OFFICE")) {
            sessionManager.saveRiderOffStarted(calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH));
        } else {
            sessionManager.saveRiderHomeStarted(calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH));
        }
    }


    /**
     * @return {"currentLocation":{"lat":"...","lng":"..."},"rideDirection":"..."}
     * @throws JSONException
     */
    private String getJSonValues(String direction) throws JSONException {
        // Latitude and longitude are joined to an empty string, so they travel as JSON strings: a
        // latitude of 12.5 is sent as "12.5", not as a number.
        JSONObject jb = new JSONObject();

        JSONObject currentLocation = new JSONObject();
        currentLocation.put("lat", "" + gpstracker.getLatitude());
        currentLocation.put("lng", "" + gpstracker.getLongitude());

        jb.put("currentLocation", currentLocation);
        jb.put("rideDirection", direction);
        return jb.toString();
    }



    private class StartRide extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        /**
         * Captured in doInBackground so onPostExecute can save the same direction that was sent.
         */
        String direction;
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                isStartRideRunning = true;
                pd = new ProgressDialog(StartRideNotificationActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Starting Ride..");
                pd.show();
            }  catch (Exception e) {
              LogUtil.logError(getClass(),e.getMessage(),e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // When the call throws, the error is handled here and the empty string goes back, so
            // onPostExecute also takes its empty-response branch.
            String response = "";
            HttpProcess httpprocess = null;
            try {
                httpprocess = new HttpProcess();
                direction = params[0];
                response = httpprocess.getInputStreamFromServer(StartRideNotificationActivity.this, RestApiConstants.START_RIDE_URL, getJSonValues(params[0]),
                        ConnectionConstants.REQUEST_POST, null, true);
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), StartRideNotificationActivity.this, ErrorSource.OPERATION_ERROR, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                super.onPostExecute(result);
                if (result != null && result.length() > 0) {
                    JSONObject jb = new JSONObject(result);
                    if (!jb.isNull("status")) {
                        JSONObject jjb = jb.getJSONObject("status");
                        if (jjb.optString("status").equals("SUCCESS")) {
                            // Reading "result" with getString and parsing it again accepts the
                            // value whether the server sends it as a nested object or as JSON text
                            // inside a string.
                            JSONObject res = new JSONObject(jb.getString("result"));
                            SessionManager sessionManager = new SessionManager(StartRideNotificationActivity.this);
                            sessionManager.saveRideeRideId(res.optString("rideId"));
                            sessionManager.saveRideDirection(direction);
                            // Calling start service for sending location updates
                            startService(new Intent(StartRideNotificationActivity.this, RiderLocationUpdateService.class).putExtra("type", "RIDER"));
                            // Stamps the day only after the ride id and direction are saved, so
                            // the started flag never exists without a stored ride.
                            setStartedStatus(sessionManager, direction);
                            // The status here is already SUCCESS, so this call always opens the
                            // tracking page.
                            processTrackRide(result, false);

                        } else {
                            Toaster.showError(StartRideNotificationActivity.this, jjb.optString("message"));
                        }
                    }

                } else {
                    // Covers both a null reply and the empty string that doInBackground returns
                    // after an exception.
                    ErrorUtil.handleError(getClass(), StartRideNotificationActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
                }
            }
            catch (Exception e)
            {
                ErrorUtil.handleError(getClass(), StartRideNotificationActivity.this, ErrorSource.OPERATION_ERROR, e);
            } finally {
                // Closes the activity on success, error responses and a reply that cannot be read.
                finish();
                // Cleared even when parsing failed, so a later enabled callback could start a new
                // request.
                isStartRideRunning = false;
                try {
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }
}
