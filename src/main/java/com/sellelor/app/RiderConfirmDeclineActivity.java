/*
 * Handles a rider's confirm or decline of a ride, chosen by the intent action "Confirm" or
 * "Decline". It reads ride_id, rideeUserId and an optional notificationid from the extras, and
 * cancels that notification. It then runs ConfirmRide with the matching URL, which posts the ids
 * and toasts the server's message. A confirmed ride also opens the rider tracking screen. The
 * activity finishes once a response is handled.
 */
package com.sellelor.app;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderConfirmDeclineActivity extends FragmentActivity {
	String ride_id;
	String ridee_id;
	/**
	 * Set to 1 for both actions, so the request always includes rideeUserId; with any other action
	 * no request is sent.
	 */
	int mode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			//Adding Splunk
	    	AppUtil.setupSplunk(RiderConfirmDeclineActivity.this);
			String action = getIntent().getAction();
			
			Bundle incoming = getIntent().getExtras();
			if(incoming!=null){
				if(incoming.containsKey("ride_id")){
					ride_id = incoming.getString("ride_id");
				}
				if(incoming.containsKey("rideeUserId")){
					ridee_id = incoming.getString("rideeUserId");
				}
				if(incoming.containsKey("notificationid")){
					int noti_id = incoming.getInt("notificationid");
					NotificationManager mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					// Cancelling by the passed id removes the notification this screen was opened
					// from.
					mNotificationManager.cancel(noti_id);
				}
			}
			// The action picks the URL passed to doInBackground as params[0]; an unknown action
			// sends nothing and the activity stays open.
			if("Confirm".equals(action)){
				mode = 1;
				new ConfirmRide().execute(RestApiConstants.CONFIRMRIDE_URI);
			} else if("Decline".equals(action)){
				mode = 1;
				new ConfirmRide().execute(RestApiConstants.DECLINERIDE_URI);
			}
		}
		catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	
	/**
	 * e.g. ride_id "7" and ridee_id "3" give {"rideId":"7","rideeUserId":"3"}; a null id makes
	 * JSONObject.put drop that key.
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();
		
		jb.put("rideId", ride_id);
		if(mode == 1)
			jb.put("rideeUserId", ridee_id);
		return jb.toString();
	}
	
	private class ConfirmRide extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(RiderConfirmDeclineActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Decline".equals(getIntent().getAction()) ? "Declining Ride.." : "Confirming Ride..");
				pd.show();
			}
			catch (Exception e) {
				 LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

			@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess httpprocess = null;
			String requestJSon = null;
			try {
				String url = params[0];
				requestJSon = getJSonValues();
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(RiderConfirmDeclineActivity.this,url, requestJSon, ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderConfirmDeclineActivity.this,	ErrorSource.PAGE_LOAD_ERROR, e);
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
						// Only an inner status of "SUCCESS" counts as success; anything else,
						// including a missing status, shows the message as an error.
						if (jjb.optString("status").equals("SUCCESS")) {
							Intent intent = new Intent(RiderConfirmDeclineActivity.this,RiderTrackRideeActivity.class);
							// Only a confirmed ridee is tracked; a decline just shows the message.
							if ("Confirm".equals(getIntent().getAction()))
								startActivity(intent);
							Toaster.show(RiderConfirmDeclineActivity.this, jjb.optString("message"));
						}
						else {
							Toaster.showError(RiderConfirmDeclineActivity.this, jjb.optString("message"));
						}
					}
				}
				 else {
					ErrorUtil.handleError(getClass(), RiderConfirmDeclineActivity.this,	ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
				// Reached after both parsed and empty responses; if parsing throws, this is
				// skipped and the activity stays open.
				RiderConfirmDeclineActivity.this.finish();
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderConfirmDeclineActivity.this,ErrorSource.OPERATION_ERROR, e);
			}
			finally {
				try { 
					if(null!=pd){
						pd.dismiss();
					}
				} catch (Exception e) { }
			}
		}
	}

}
