/*
 * Shows a post-ride rating screen and sends the rating to the server to close the ride. onCreate
 * reads the intent extras: the ride id, a shared-ride JSON string that fills the fare, rider name,
 * pickup time and vehicle icon, and URLs for a profile photo and a static map. Tapping the right
 * header text needs a non-zero rating, then registers a callback with NetworkConnection that runs
 * CloseRide. CloseRide posts the ride id, rating and review built by getJSonValues. On a SUCCESS
 * status it updates the app-wide user and balance, clears the stored ride ids and direction, and
 * finishes with RESULT_OK.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingActivity extends FragmentActivity{

    /**
     * ride_id stays null when the "ride_id" extra is missing, and that null is later passed to the
     * request builder unchanged.
     */
    String ride_id, rideDirection;
    EditText edtReview;
    Context context=this;
    /**
     * Parsed from the "sharedRide" extra; it stays null when that extra is absent, and the ride
     * detail block below is then skipped.
     */
    JSONObject shareRideObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception here, such as a JSONException from a malformed "sharedRide" string, is
        // reported as a page load error, and the steps after it (including the click listener) are
        // never reached.
        try {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView, so this line
            // must stay ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppUtil.setupSplunk(this);
            setContentView(R.layout.rating_activity);
            edtReview = (EditText)findViewById(R.id.edit_review);
            Bundle incoming = getIntent().getExtras();
            if (incoming != null) {
                if (incoming.containsKey("ride_id")) {
                    ride_id = incoming.getString("ride_id");
                }
                if (incoming.containsKey("sharedRide")) {
                    shareRideObj = new JSONObject(incoming.getString("sharedRide"));
                }
                if (incoming.containsKey("rideDirection")) {
                    rideDirection = incoming.getString("rideDirection");
                }
                if (incoming.containsKey("staticMapUrl")) {
                    String staticMapUrl = incoming.getString("staticMapUrl");
                    setMap(this, (ImageView)findViewById(R.id.mapImgview), staticMapUrl);
                }
                // Removes the notification whose id was passed in, so it is no longer shown once
                // this screen is open.
                if (incoming.containsKey("notificationid")) {
                    int notificationId = incoming.getInt("notificationid");
                    NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNM.cancel(notificationId);
                }
                if (incoming.containsKey("riderPhotoUri")) {
                    String imageUrl = incoming.getString("riderPhotoUri");
                    setImage(this, (ImageView) findViewById(R.id.imgProfilePic), imageUrl);
                }
            }
            // optString returns an empty string for missing keys, so absent fields show blank text
            // instead of throwing; a missing fare shows only the currency string and a space.
            if(shareRideObj!=null) {
                ((TextView) findViewById(R.id.txtRatingTotalAmt)).setText(getResources().getString(R.string.Rs) + " " + shareRideObj.optString("fare"));
                ((TextView) findViewById(R.id.txt_header)).setText(shareRideObj.optString("riderName"));
                ((TextView) findViewById(R.id.txtTiming)).setText(shareRideObj.optString("pickupTime").concat(" Pickup"));
                // Only an exact "FOUR_WHEELER" shows the car icon; any other value, including a
                // missing key, shows the bike icon.
                if (shareRideObj.optString("vehicleType").equals("FOUR_WHEELER")) {
                    ((ImageView) findViewById(R.id.imgVehicleType)).setImageResource(R.drawable.car);
                } else {
                    ((ImageView) findViewById(R.id.imgVehicleType)).setImageResource(R.drawable.bike);
                }
            }
            ((TextView) findViewById(R.id.txt_header_right)).setText("CLOSE RIDE");
            findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // A rating bar with no stars selected reports 0, so the close request is
                        // blocked until the user picks a rating.
                        if(((RatingBar)findViewById(R.id.ratingBar1)).getRating()==0.0f){
                            Toaster.show(RatingActivity.this,"Please rate this Ride");
                            return;
                        }
                        NetworkConnection network = new NetworkConnection();
                        // CloseRide is started only from this callback, so no request is sent
                        // unless NetworkConnection invokes httpConnect.
                        network.setOnConnectedListener(new OnConnectedListener() {
                            @Override
                            public void httpConnect() {
                                new CloseRide().execute();
                            }
                        });
                        network.isOnline(RatingActivity.this);
                    } catch (Exception e) {
                        ErrorUtil.handleError(this.getClass(), RatingActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorUtil.handleError(this.getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }

    /**
     * Shows a progress dialog before the request, posts in the background, and handles the reply
     * on the UI thread, dismissing the dialog in a finally block whatever the outcome.
     */
    private class CloseRide extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pd = new ProgressDialog(RatingActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Closing Ride..");
                pd.show();
            } catch (Exception e) {
                LogUtil.logError(this.getClass(), e.getMessage(), e);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // Starts as an empty string, so if building or sending the request throws,
            // onPostExecute receives "" and reports it as an empty server response.
            String response = "";
            HttpProcess httpprocess = null;
            try {
                String requestJSon = getJSonValues();
                httpprocess = new HttpProcess();
                response = httpprocess.getInputStreamFromServer(RatingActivity.this, RestApiConstants.CLOSERIDE_URI, requestJSon, ConnectionConstants.REQUEST_POST, null, true);
            } catch (Exception e) {
                ErrorUtil.handleError(this.getClass(), RatingActivity.this, ErrorSource.OPERATION_ERROR, e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                // Both a null and an empty response end up here; the screen stays open so the user
                // can tap again.
                if (result == null || result.length() <= 0) {
                    ErrorUtil.handleError(this.getClass(), RatingActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
                } else {
                    JSONObject jb = new JSONObject(result);
                    // When "status" is missing or null, nothing is shown and the activity stays
                    // open; only the dialog is dismissed.
                    if (!jb.isNull("status")) {
                        JSONObject jjb = jb.getJSONObject("status");
                        String status = jjb.optString("status");
                        String messages = jjb.optString("message");

                        // Only an exact "SUCCESS" closes the screen; any other status shows the
                        // server message as an error and leaves the rating in place for a retry.
                        if (status.equals("SUCCESS")) {

                            if (!jb.isNull("result")) {
                                JSONObject resobj = jb.getJSONObject("result");
                                if (!resobj.isNull("user")) {
                                    JSONObject user = resobj.getJSONObject("user");
                                    SellelorApplication.jsonObject = user;
                                    // The balance is parsed as a double and truncated toward zero,
                                    // so "125.75" becomes 125; a missing balanceAmount gives ""
                                    // and throws, which skips the session clearing and finish
                                    // below and reports an operation error.
                                    int balance = (int) Double.parseDouble(user.optString("balanceAmount"));
                                    SellelorApplication.loggedInUser.setBalanceAmount(balance);
                                }
                            }
                            // Empty strings overwrite the stored rider and ridee ride ids and the
                            // ride direction, marking that no ride is in progress.
                            SessionManager sessionmanager = new SessionManager(RatingActivity.this);
                            sessionmanager.saveRideeRideId("");
                            sessionmanager.saveRiderRideId("");
                            sessionmanager.saveRideDirection("");

                            // An empty intent with RESULT_OK tells the caller the ride was closed.
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                            Toaster.show(RatingActivity.this, messages);
                        } else {
                            Toaster.showError(RatingActivity.this, messages);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorUtil.handleError(this.getClass(), RatingActivity.this, ErrorSource.OPERATION_ERROR, e);
            } finally {
                // Errors from dismissing the dialog are ignored so they cannot replace the outcome
                // already handled above.
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Initializes the global ImageLoader with a default configuration for this activity, then
     * loads the URL into the view, using ic_account while loading, for an empty URL and on
     * failure.
     */
    private void setImage(Activity act, ImageView image, String url) {
        ImageLoader imageloader= ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(act).build();
        imageloader.init(config);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_account)
                .showImageForEmptyUri(R.drawable.ic_account)
                .showImageOnFail(R.drawable.ic_account)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(url, image, options);
    }

    /**
     * Same flow as setImage, but with the no_maps placeholder for loading, empty URL and failure.
     */
    private void setMap(Activity act, ImageView image, String url) {
        ImageLoader imageloader= ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(act).build();
        imageloader.init(config);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_maps)
                .showImageForEmptyUri(R.drawable.no_maps)
                .showImageOnFail(R.drawable.no_maps)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().displayImage(url, image, options);
    }

    /**
     * Builds the close-ride request body from the current ride id, the rating bar value and the
     * review text.
     */
    private String getJSonValues() throws JSONException {
        JSONObject jb = new JSONObject();
        // org.json drops a key whose value is null, so a missing ride id leaves rideId out of the
        // request rather than sending null.
        jb.put("rideId", ride_id);
        // The rating is a float and is sent as such, so half stars come through as values like
        // 3.5.
        jb.put("rating", ((RatingBar)findViewById(R.id.ratingBar1)).getRating());
        jb.put("reviewComment", edtReview.getText().toString());
        return jb.toString();
    }
}
