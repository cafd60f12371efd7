/*
 * Turns a notification button press into a ride request to the server. onReceive copies the ride
 * id and ridee id from the extras into fields and cancels the notification. It then maps the
 * intent action to an endpoint and runs ConfirmRide, which posts a JSON body built by
 * getJSonValues from those fields. goAsync keeps the broadcast alive until the reply arrives.
 */
package com.sellelor.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.RestApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderConfirmDecline extends BroadcastReceiver{

	String ride_id,ridee_id;
	Context context;
	/**
	 * 1 for Confirm and Decline, 2 for Confirm Pickup; getJSonValues reads it to decide which keys
	 * go in the request body.
	 */
	int rideAction=0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context=context;
		Bundle incoming=intent.getExtras();
		if(incoming!=null){
			if(incoming.containsKey("ride_id")){
				ride_id=incoming.getString("ride_id");
			}
			if(incoming.containsKey("rideeUserId")){
				ridee_id=incoming.getString("rideeUserId");
			}
			if(incoming.containsKey("notificationid")){
				int noti_id=incoming.getInt("notificationid");
				 NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(noti_id);
			}
		}
		
		// The fields above must be set before execute, because getJSonValues reads them on the
		// background thread; an unmatched action sends nothing.
		if("Confirm".equals(action)){
			rideAction=1;
			new ConfirmRide(context).execute(RestApiConstants.CONFIRMRIDE_URI);
		}else if("Decline".equals(action)){
			rideAction=1;
			new ConfirmRide(context).execute(RestApiConstants.DECLINERIDE_URI);
		}else if("Confirm Pickup".equals(action)){
			rideAction=2;
			new ConfirmRide(context).execute(RestApiConstants.CONFIRM_PICKUP_RIDE_URI);
		}
	}

	private class ConfirmRide extends AsyncTask<String, Void, String>{
		Context context;
		/**
		 * goAsync is only valid while onReceive runs, so ConfirmRide must be constructed inside
		 * onReceive, as it is above.
		 */
		PendingResult pendingResult = goAsync();
		
		public ConfirmRide(Context context) {
			this.context=context;
		}
		@Override
		protected String doInBackground(String... params) {
			String response = "",url="";
			 HttpProcess httpprocess = null;
				try {
					String requestJSon=getJSonValues();
					httpprocess = new HttpProcess();
					url=params[0];
					/* Get Input stream from server */
					response = httpprocess.getInputStreamFromServer(context, url, 
							 requestJSon,ConnectionConstants.REQUEST_POST, null,true);			
		         } catch (Exception e) {
					// On any failure the empty response is returned, and onPostExecute then skips
					// JSON parsing.
					e.printStackTrace();
				}
		         return response;
		}
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			JSONObject jb;
			if (result != null && result.length() > 0) {
				try {
					jb = new JSONObject(result);
					if(!jb.isNull("status")){
					JSONObject status=jb.getJSONObject("status");	
					status.optString("status").equals("SUCCESS");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			// Runs whether or not the reply parsed, releasing the broadcast held open by goAsync.
			pendingResult.finish();
		}
	}
	
	/**
	 * Builds the request body from the receiver's fields, for example
	 * {"rideId":"42","rideeUserId":"7"} when rideAction is 1, or just {"rideId":"42"} for Confirm
	 * Pickup. Putting a null value removes the key, so a missing extra leaves it out of the JSON.
	 */
	private String getJSonValues(){
		String result="";
		 
		try {
			JSONObject jb = new JSONObject();
			jb.put("rideId", ride_id);
			if(rideAction==1)
			jb.put("rideeUserId", ridee_id);
			result=jb.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
