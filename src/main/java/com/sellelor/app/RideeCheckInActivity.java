/*
 * Lets a logged-in user choose a check-in point for ridee setup by panning a map, then either
 * passes the point to the next setup screen or posts it to the server. The point is always the
 * center of the visible map. Each camera move writes it into mAddressMap as strings and, unless
 * the move came from a picked address, starts a reverse geocode that fills the address text. The
 * shared SellelorApplication.jsonObject decides the mode. When it holds a non-empty "rideeSetup",
 * the map opens on the saved point, SAVE is shown, and JoinRide posts to the update URL instead of
 * the save URL. Results from the next step and the address suggestion screen come back through
 * onActivityResult, which can finish this screen with the same result code so the flow unwinds.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.OnEnabledListener;
import com.sellelor.app.adapter.PlacesLocationData;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.GPSConnection;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RideeCheckInActivity extends FragmentActivity {

    /**
     * Assigned only in onMapReady; setLocation and the camera listener dereference it, so nothing
     * that moves the camera may run before the map is ready.
     */
    GoogleMap googleMaps;
    /**
     * Holds the current map center under "lat" and "lng" as decimal strings; both keys are written
     * together on every camera change, so the map is empty until the first camera change and
     * Save/Next then show "No co-ordinates found".
     */
    HashMap<String, String> mAddressMap = new HashMap<>();
    /**
     * Set to true once a camera center differs from the saved check-in coordinates; nothing in
     * this class sets it back to false.
     */
    boolean isCheckinChanged = false;
    /**
     * Set just before a picked address moves the camera, so the camera change it causes skips
     * reverse geocoding and keeps the picked address text; that camera change clears it again.
     */
    boolean isTextEntered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppUtil.setupSplunk(this);
            setContentView(R.layout.ridee_checkin_activity);

            // Without a logged-in user the splash screen is started in a fresh task (the
            // clear-task flag drops this one), and none of the map or button setup below runs.
            if (SellelorApplication.loggedInUser == null) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Looked up through the platform fragment manager, not the support one, because
                // the map is a MapFragment.
                MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                // Declared final because the location button's callback captures it.
                final GPSTracker gpstracker = new GPSTracker(this);

                //For Transparency
                ViewGroup contentContainer = (ViewGroup) findViewById(R.id.mapHost);
                contentContainer.requestTransparentRegion(contentContainer);

                Bundle bundle = getIntent().getExtras();
                // A "step" extra marks the longer flow: the header changes, and isFirst becomes
                // false so the extra is forwarded to the start-time screen.
                if (bundle != null && bundle.containsKey("step")) {
                    ((TextView) findViewById(R.id.txt_header)).setText("Ridee Setup (Step 2 of 3)");
                    isFirst = false;
                } else {
                    ((TextView) findViewById(R.id.txt_header)).setText("Ridee Setup (Step 1 of 2)");
                    isFirst = true;
                }
                //help icon click
                findViewById(R.id.checkin_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Static field set before launching help so the help screen opens at
                            // this setup's section.
                            HelpActivity.helpUrlPart = "#rideesetup1of2";
                            Intent i = new Intent(RideeCheckInActivity.this, HelpActivity.class);
                            startActivity(i);
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                //Save button click
                findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Save: getJsonData is used here only as a non-empty check; the
                            // request body itself is built later by getAllJsonData inside
                            // JoinRide.
                            if (mAddressMap != null && mAddressMap.size() > 0) {
                                String jsonstring = getJsonData();
                                if (jsonstring != null && jsonstring.length() > 0) {
                                    NetworkConnection network = new NetworkConnection();
                                    // The listener must be set before isOnline, because JoinRide
                                    // starts only from its httpConnect callback.
                                    network.setOnConnectedListener(new OnConnectedListener() {
                                        @Override
                                        public void httpConnect() {
                                            new JoinRide().execute();
                                        }
                                    });
                                    network.isOnline(RideeCheckInActivity.this);
                                }
                            } else {
                                Toaster.show(RideeCheckInActivity.this, "No co-ordinates found");
                            }
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                //Next button click
                findViewById(R.id.ridee_nextbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // Next: forwards only the two check-in coordinates as "data"; with
                            // REQ_CODE_RIDEESETUP1, a RESULT_OK from that screen finishes this one
                            // too.
                            if (mAddressMap != null && mAddressMap.size() > 0) {
                                String jsonstring = getJsonData();
                                if (jsonstring != null && jsonstring.length() > 0) {
                                    Intent i = new Intent(RideeCheckInActivity.this, RideeStartTimeActivity.class);
                                    Bundle bund = new Bundle();
                                    bund.putString("data", getJsonData());
                                    if (!isFirst) {
                                        bund.putString("step", "step");
                                    }
                                    i.putExtras(bund);
                                    startActivityForResult(i, REQ_CODE_RIDEESETUP1);
                                }
                            } else {
                                Toaster.show(RideeCheckInActivity.this, "No co-ordinates found");
                            }
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                //Back button click
                findViewById(R.id.ridee_backbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onBackPressed();
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                //Top layout clicks
                findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(RideeCheckInActivity.this, LocationSuggestionActivity.class);
                            Bundle bund = new Bundle();
                            // The current address text is passed on as "address", and the picked
                            // place comes back under REQ_CODE_SUGGESTION.
                            bund.putString("address", ((TextView) findViewById(R.id.address)).getText().toString().trim());
                            i.putExtras(bund);
                            startActivityForResult(i, REQ_CODE_SUGGESTION);
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                //Top frag back button click
                findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // RESULT_FIRST_USER tells the caller to leave the setup flow;
                            // onActivityResult below passes the same code up when it comes back
                            // from a child screen.
                            Intent intent = new Intent();
                            setResult(RESULT_FIRST_USER, intent);
                            finish();
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });

                // Hidden until onMapReady makes it visible, since setLocation needs googleMaps.
                findViewById(R.id.myloc).setVisibility(View.GONE);
                findViewById(R.id.myloc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // onEnabled runs when location is available, onDeclined when the user
                        // turns it down; a tracker that still can't give a location only shows a
                        // toast.
                        GPSConnection gpsConnect = new GPSConnection();
                        gpsConnect.setOnEnabledListener(new OnEnabledListener() {
                            @Override
                            public void onEnabled() {
                                try {
                                    if (gpstracker.canGetLocation()) {
                                        setLocation(gpstracker.getLatitude(), gpstracker.getLongitude());
                                    } else
                                        Toaster.show(RideeCheckInActivity.this, "Couldn't get current location. Please turn ON Location Services.");
                                } catch (Exception e) {
                                    ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                                }
                            }

                            @Override
                            public void onDeclined() {
                                Toaster.showError(RideeCheckInActivity.this, "Couldn't scoot to your current location.");
                            }
                        });
                        gpsConnect.isConnected(RideeCheckInActivity.this);
                    }
                });

                fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        try {
                            googleMaps = googleMap;
                            // With a saved setup the map starts on the saved check-in. optString
                            // gives "" for a missing value, so parseDouble throws; the catch below
                            // then reports the error, and the map settings and camera listener
                            // after it are never set.
                            if(isSetupComplete()){
                                findViewById(R.id.txt_header_right).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");
                                //set saved lat/lon
                                JSONObject jb = SellelorApplication.jsonObject;
                                if(jb != null && jb.length() > 0  && !jb.isNull("rideeSetup")){
                                    JSONObject rideesetup = jb.getJSONObject("rideeSetup");
                                    if(rideesetup != null && rideesetup.length() > 0){
                                        setLocation(Double.parseDouble(rideesetup.optString("checkinLatitude")),Double.parseDouble(rideesetup.optString("checkinLongitude")));
                                    }
                                }
                            } else {
                                findViewById(R.id.txt_header_right).setVisibility(View.GONE);

                                // New setups start on the user's own address coordinates.
                                setLocation(SellelorApplication.loggedInUser.getAddress().getLatitude(),SellelorApplication.loggedInUser.getAddress().getLongitude());
                            }

                            //Map Settings
                            googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            googleMaps.getUiSettings().setZoomGesturesEnabled(true);
                            findViewById(R.id.myloc).setVisibility(View.VISIBLE);

                            //address setup
                            googleMaps.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() { //Setting the Camera Change Listener
                                @Override
                                public void onCameraChange(CameraPosition arg0) {
                                    try {
                                        // Uses the center of the visible bounds, not the
                                        // CameraPosition argument. For example, a center of
                                        // 12.9716, 77.5946 is stored as "12.9716" and "77.5946"
                                        // through string concatenation.
                                        LatLngBounds bounds = googleMaps.getProjection().getVisibleRegion().latLngBounds;
                                        double lat = bounds.getCenter().latitude;
                                        double lon = bounds.getCenter().longitude;
                                        mAddressMap.put("lat", lat + "");
                                        mAddressMap.put("lng", lon + "");
                                        // checkChange compares these strings to the saved strings,
                                        // so any difference in digits counts as a change.
                                        checkChange(lat + "", lon + "");
                                        // Skips exactly one geocode, the one caused by a picked
                                        // suggestion.
                                        if (isTextEntered) {
                                            isTextEntered = false;
                                        } else {
                                            new getAddress().execute(lat, lon);
                                        }
                                    } catch (Exception e) {
                                        ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });
            }

            //dialog for first time
            try {
                // The first-time info dialog appears only when the shared object has content but
                // no usable "rideeSetup". This block runs whether or not a user is logged in.
                JSONObject jb = SellelorApplication.jsonObject;
                if(jb != null && jb.length() > 0  && jb.isNull("rideeSetup")){
                    DialogUtil.createInfoDialog(this, getString(R.string.dialog_title_ridee_setup), getString(R.string.dialog_message_ridee_setup));
                }
            } catch (Exception e) {
                LogUtil.logError(getClass(), e.getMessage(), e);
            }

        } catch (Exception e) {
            ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }

    /**
     * Compares the given center with the saved coordinates as exact strings and only ever raises
     * isCheckinChanged. Nothing happens when there is no saved setup.
     */
    private void checkChange(String lat, String lon) throws JSONException{
        JSONObject jb = SellelorApplication.jsonObject;
        if(jb != null && jb.length() > 0  && !jb.isNull("rideeSetup")){
            JSONObject rideesetup = jb.getJSONObject("rideeSetup");
            if(rideesetup != null && rideesetup.length() > 0){
                if(!rideesetup.optString("checkinLatitude").equals(lat) ||
                    !rideesetup.optString("checkinLongitude").equals(lon)){
                    isCheckinChanged = true;
                }
            }
        }
    }

    /**
     * True unless the screen was opened with a "step" extra; when false, "step" is forwarded to
     * the start-time screen.
     */
    boolean isFirst;

    /**
     * Builds only the check-in pair, e.g.
     * {"checkinLatitude":"12.9716","checkinLongitude":"77.5946"}, from mAddressMap's string
     * values.
     */
    private String getJsonData() throws JSONException{
        JSONObject jb = new JSONObject();
        jb.put("checkinLatitude",mAddressMap.get("lat"));
        jb.put("checkinLongitude",mAddressMap.get("lng"));
        return jb.toString();
    }

    /**
     * Adds the saved office and home trip start times to the check-in pair so an update keeps
     * them. Without a saved setup the body has only the two coordinates.
     */
    private String getAllJsonData() throws JSONException{
        JSONObject jb = new JSONObject();
        jb.put("checkinLatitude",mAddressMap.get("lat"));
        jb.put("checkinLongitude",mAddressMap.get("lng"));
        JSONObject jbb = SellelorApplication.jsonObject;
        if(jbb != null && jbb.length() > 0  && !jbb.isNull("rideeSetup")){
            JSONObject rideesetup = jbb.getJSONObject("rideeSetup");
            if(rideesetup != null && rideesetup.length() > 0){
                jb.put("officeTripStartTime",rideesetup.optString("officeTripStartTime"));
                jb.put("homeTripStartTime",rideesetup.optString("homeTripStartTime"));
            }
        }
        return jb.toString();
    }

    /**
     * Zoom 16 is fixed; the move fires the camera change listener, which is what records the point
     * and looks up the address.
     */
    private void setLocation(double lat, double lon) {
        LatLng myloc = new LatLng(lat, lon);
        googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc, 16));
    }

    /**
     * Request codes that onActivityResult uses to tell the start-time screen's result from the
     * suggestion screen's.
     */
    private final int REQ_CODE_RIDEESETUP1 = 21;
    private final int REQ_CODE_SUGGESTION = 26;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // RESULT_OK from the start-time screen finishes this one with RESULT_OK. From the
            // suggestion screen it moves the map and shows the picked address. RESULT_FIRST_USER
            // from either is passed up the same way. A missing "lat" or "lng" makes parseDouble
            // throw, which the catch reports.
            if (resultCode == RESULT_OK) {
                if (requestCode == REQ_CODE_RIDEESETUP1) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(requestCode == REQ_CODE_SUGGESTION){
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Must be set before setLocation so the camera change it causes keeps the
                        // picked address instead of overwriting it with a geocoded one.
                        isTextEntered = true;
                        setLocation(Double.parseDouble(bundle.getString("lat")),Double.parseDouble(bundle.getString("lng")));
                        ((TextView) findViewById(R.id.address)).setText(bundle.getString("addr"));
                    }
                }
            } else if (resultCode == RESULT_FIRST_USER) {
                Intent intent = new Intent();
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
        } catch (Exception e) {
            ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
        }
    };

    /**
     * Posts the full setup on a background thread and, on success, stores the server's copy in the
     * shared object and finishes with RESULT_OK.
     */
    private class JoinRide extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        boolean setupComplete = false;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pd = new ProgressDialog(RideeCheckInActivity.this);
                pd.setCanceledOnTouchOutside(false);

                // Read once on the UI thread, so the dialog message and the endpoint chosen in
                // doInBackground always agree.
                setupComplete = isSetupComplete();
                if(setupComplete){
                    pd.setMessage("Updating your Setup..");
                } else {
                    pd.setMessage("Setting up..");
                }

                pd.show();
            } catch (Exception e) {
                LogUtil.logError(getClass(), e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(String... param) {
            HttpProcess httpprocess = null;
            // Stays empty if building or sending the request throws, which onPostExecute reports
            // as an empty server response.
            String result = "";
            try {
                String requestJSon = getAllJsonData();

                httpprocess = new HttpProcess();
                if(setupComplete){
                    result = httpprocess.getInputStreamFromServer(RideeCheckInActivity.this, RestApiConstants.UPDATE_RIDEE_SETUP_URL, requestJSon, ConnectionConstants.REQUEST_POST,null, true);
                } else {
                    result = httpprocess.getInputStreamFromServer(RideeCheckInActivity.this, RestApiConstants.SAVE_RIDEE_SETUP_URL, requestJSon, ConnectionConstants.REQUEST_POST, null, true);
                }

            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                // Expects
                // {"status":{"status":"SUCCESS","message":...},"result":{"rideeSetup":{...}}}.
                // Storing "rideeSetup" makes later isSetupComplete calls return true. If "status"
                // is absent, nothing is shown and the screen stays open.
                if (result != null && result.length() > 0) {
                    JSONObject jb = new JSONObject(result);
                    if (!jb.isNull("status")) {
                        JSONObject jjb = jb.getJSONObject("status");
                        if (jjb.optString("status").equals("SUCCESS")) {
                            if (!jb.isNull("result")) {
                                JSONObject res = jb.getJSONObject("result");
                                if (!res.isNull("rideeSetup")) {
                                    JSONObject rideeSetup = res.getJSONObject("rideeSetup");
                                    SellelorApplication.jsonObject.put("rideeSetup",rideeSetup);
                                }
                            }

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            Toaster.show(RideeCheckInActivity.this, jjb.optString("message"));

                        } else {
                            Toaster.showError(RideeCheckInActivity.this, jjb.optString("message"));
                        }
                    }
                } else {
                    ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
                }
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
            } finally {
                // Dismisses the progress dialog on every path, including failed parsing.
                try {
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reverse-geocodes params[0] as latitude and params[1] as longitude into the address text. If
     * lookup throws IOException, the result stays "" and the text is cleared.
     */
    private class getAddress extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... params) {
            String result = "";
            try {
                result = PlacesLocationData.getAddress(RideeCheckInActivity.this, params[0], params[1]);
            } catch (IOException e) {
                ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                ((TextView) findViewById(R.id.address)).setText(result);
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), RideeCheckInActivity.this, ErrorSource.OPERATION_ERROR, e);
            }
        }
    }

    /**
     * True only when the shared object has a non-null, non-empty "rideeSetup". getJSONObject
     * throws JSONException if that value is not an object.
     */
    private boolean isSetupComplete() throws JSONException{
        boolean res = false;
        JSONObject jb = SellelorApplication.jsonObject;
        if(jb != null && jb.length() > 0  && !jb.isNull("rideeSetup")){
            JSONObject rideesetup = jb.getJSONObject("rideeSetup");
            if(rideesetup != null && rideesetup.length() > 0){
                res = true;
            }
        }
        return res;
    }
}
