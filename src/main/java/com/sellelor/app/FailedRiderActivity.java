package com.sellelor.app;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class FailedRiderActivity extends FragmentActivity {

	String ride_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			AppUtil.setupSplunk(this);
			String action = getIntent().getAction();
			Bundle incoming=getIntent().getExtras();
			if(incoming != null){

				if(incoming.containsKey("ride_id"))
					ride_id = incoming.getString("ride_id");

				if(incoming.containsKey("notificationid")){
					int noti_id = incoming.getInt("notificationid");
					// Clear the notification when it is pressed
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(noti_id);
				}
			}
			if ("Failed".equals(action)) {
				new CloseFailedRide().execute(new String[]{});
			}

		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();
		jb.put("rideId", ride_id);
		return jb.toString();
	}

	private class CloseFailedRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(FailedRiderActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Closing Ride..");
				pd.show();
			}catch(Exception e){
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
				response = httpprocess.getInputStreamFromServer(FailedRiderActivity.this, RestApiConstants.CLOSERIDE_FAILED_URI, 
						requestJSon, ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), FailedRiderActivity.this, ErrorSource.OPERATION_ERROR, e);
			} 
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if(result!=null && result.length()>0) {
					JSONObject jb = new JSONObject(result);
					if(!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if(jjb.optString("status").equals("SUCCESS")){
							if (!jb.isNull("result")){
								JSONObject resobj=jb.getJSONObject("result");
								if(!resobj.isNull("user")){
									JSONObject user = resobj.getJSONObject("user");
									SellelorApplication.jsonObject = user;
									int balance=(int) Double.parseDouble(user.optString("balanceAmount"));
									SellelorApplication.loggedInUser.setBalanceAmount(balance);
								}
							} 
							SessionManager sessionmanager = new SessionManager(FailedRiderActivity.this);

							sessionmanager.saveRideeRideId("");
							sessionmanager.saveRiderRideId("");
							sessionmanager.saveRideDirection("");
							finish();

							Toaster.show(FailedRiderActivity.this, jjb.optString("message"));
						}else{
							Toaster.showError(FailedRiderActivity.this, jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(getClass(), FailedRiderActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), FailedRiderActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					if(pd != null)
						pd.dismiss();
				}catch(Exception e){}
			}
		}
	}
}
