/*
 * Shows the end-of-ride prompt with the notification's message and turns the accept and decline
 * buttons into Success and Failed. Success opens RatingActivity for a result, passing ride_id, and
 * this screen closes only when the rating comes back RESULT_OK. Failed first checks the network
 * through NetworkConnection; when online, CloseFailedRide posts the ride id to the close-failed
 * endpoint. On SUCCESS it finishes the screen, blanks the stored ride ids and direction, refreshes
 * the cached user and balance from the reply, and shows the server's message. Both paths read the
 * ride_id that onCreate takes from the extras.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

public class SuccessFailedNotifcationActivity extends FragmentActivity
{

    /**
     * Stays null when the extra is missing; org.json's put drops a null value, so the close
     * request body is then just {}.
     */
    String ride_id;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
     try
      {
       super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppUtil.setupSplunk(this);
        // Reuses the accept-rider layout; only the message text and the two button labels are
        // changed below.
        setContentView(R.layout.activity_accept_rider);
        Bundle incoming = getIntent().getExtras();
        if (incoming != null) {
            if (incoming.containsKey("message")) {
                TextView msgView = ((TextView) findViewById(R.id.message));
                msgView.setText(incoming.getString("message"));
            }

            if (incoming.containsKey("ride_id")) {
                ride_id = incoming.getString("ride_id");
            }
        }


        ((Button) findViewById(R.id.accept)).setText("Success");
        ((Button) findViewById(R.id.decline)).setText("Failed");

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                    try
                    {

                       // onActivityResult does not check request code 12, so any RESULT_OK return
                       // closes this screen.
                       startActivityForResult(new Intent(SuccessFailedNotifcationActivity.this,RatingActivity.class).putExtra("ride_id",ride_id),12);
                    }catch(Exception e)
                    {
                        ErrorUtil.handleError(getClass(),SuccessFailedNotifcationActivity.this,ErrorSource.OPERATION_ERROR,e);
                    }
                }

        });

        findViewById(R.id.decline).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                NetworkConnection network = new NetworkConnection();
                network.setOnConnectedListener(new OnConnectedListener()
                {

                    @Override
                    public void httpConnect()
                    {
                        try
                        {
                            // Runs only after NetworkConnection reports the device online; the
                            // progress dialog and the request come from CloseFailedRide.
                            new CloseFailedRide().execute(RestApiConstants.CLOSERIDE_FAILED_URI);
                        } catch (Exception e)
                        {
                            ErrorUtil.handleError(getClass(), SuccessFailedNotifcationActivity.this,ErrorSource.OPERATION_ERROR, e);
                        }

                    }
                });
                network.isOnline(SuccessFailedNotifcationActivity.this);

            }

        });


      }

        catch(Exception e){
            ErrorUtil.handleError(getClass(),this,ErrorSource.PAGE_LOAD_ERROR,e);
 }

 }




    private String getJSonValues() throws JSONException
    {
        JSONObject jb = new JSONObject();
        jb.put("rideId", ride_id);
        return jb.toString();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled rating leaves this prompt open so the user can choose again.
            if(resultCode == RESULT_OK)
            {
                finish();
            }
        }
        catch(Exception e)
        {
            ErrorUtil.handleError(getClass(),this,ErrorSource.OPERATION_ERROR,e);
        }

    }



    private class CloseFailedRide extends AsyncTask<String, Void, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pd = new ProgressDialog(SuccessFailedNotifcationActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Closing Ride..");
                pd.show();
            } catch (Exception e) {
              LogUtil.logError(getClass(), e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpProcess httpprocess = null;
            try {
                String requestJSon = getJSonValues();
                httpprocess = new HttpProcess();
                response = httpprocess.getInputStreamFromServer(SuccessFailedNotifcationActivity.this, RestApiConstants.CLOSERIDE_FAILED_URI, requestJSon,
                        ConnectionConstants.REQUEST_POST, null, true);
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), SuccessFailedNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (result != null && result.length() > 0) {
                    JSONObject jb = new JSONObject(result);
                    if (!jb.isNull("status")) {
                        JSONObject jjb = jb.getJSONObject("status");
                        if (jjb.optString("status").equals("SUCCESS")) {
                            // finish only schedules the close; the session clearing, balance
                            // update and toast below still run in this callback.
                            finish();
                            SessionManager sessionmanager = new SessionManager(SuccessFailedNotifcationActivity.this);
                            // Blank strings mark that neither a rider nor a ridee ride is active,
                            // and that no direction is set.
                            sessionmanager.saveRideeRideId("");
                            sessionmanager.saveRiderRideId("");
                            sessionmanager.saveRideDirection("");

                            /*Balance Amount Updation Starts*/
                            if(!jb.isNull("result"))
                            {
                                JSONObject resobj = jb.getJSONObject("result");
                                if(!resobj.isNull("user"))
                                {
                                    JSONObject user = resobj.getJSONObject("user");
                                    // The whole user object is replaced before the balance is
                                    // parsed, so it is updated even if parsing then fails.
                                    SellelorApplication.jsonObject = user;
                                    // The balance is truncated, not rounded: "150.75" becomes 150.
                                    // A missing value gives "" from optString, parseDouble throws,
                                    // the catch below reports an operation error, and the success
                                    // toast is skipped.
                                    int balance = (int)Double.parseDouble(user.optString("balanceAmount"));
                                    SellelorApplication.loggedInUser.setBalanceAmount(balance);
                                }

                            }
                            /*Balance Amount Updation Ends*/


                            Toaster.show(SuccessFailedNotifcationActivity.this, jjb.optString("message"));
                        } else {
                            // On failure the screen stays open, so the user can try Failed again
                            // or pick Success.
                            Toaster.showError(SuccessFailedNotifcationActivity.this, jjb.optString("message"));
                        }
                    }

                } else {
                    // Also reached when doInBackground caught an exception and returned its empty
                    // default.
                    ErrorUtil.handleError(getClass(), SuccessFailedNotifcationActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
                }

            } catch (Exception e){
                ErrorUtil.handleError(getClass(), SuccessFailedNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
            } finally {
                try {
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {

                }
            }
            }

        }
    }
