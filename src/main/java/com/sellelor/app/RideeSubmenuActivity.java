/*
 * Hosts the ridee submenu as a fragment: it sets the host's header, hides the host's save button
 * and wires each menu row to a screen or action. The match and timeline rows open their screens
 * with a "direction" extra of OFFICE or HOME. The track row checks the network, then runs
 * TrackRide, which posts the session's rider id and opens the tracking screen unless the server
 * reports FAILURE. The setup row checks the logged-in user's addresses, then either lists what is
 * missing or routes by balance to reload or check-in; request code 220 ties that reload to
 * onActivityResult. State is shared through the cached activity field and the static globals in
 * SellelorApplication.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RideeSubmenuActivity extends Fragment{
	/**
	 * Static, so another screen can set it before this fragment resumes; onResume shows the
	 * matching dialog once and then resets it to null.
	 */
	public static InfoDialogType dialogType = null;
	/**
	 * Cached in onCreateView; every listener, TrackRide and getJSonValues use it, so they rely on
	 * onCreateView having run first.
	 */
	FragmentActivity activity;
	View view;
	GPSTracker gpstracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without attaching to the container, because the fragment manager attaches the
		// returned view itself.
		view = inflater.inflate(R.layout.ridee_submenu_activity,container, false);

		activity = getActivity();
		
		try {
			
			// The header and save button belong to the host activity's window, not this fragment's
			// layout, so they are looked up from the decor view.
			View rootview = activity.getWindow().getDecorView();
			((TextView) rootview.findViewById(R.id.txt_header)).setText("Ridee");
			((LinearLayout) rootview.findViewById(R.id.save_btn)).setVisibility(View.GONE);

			gpstracker = new GPSTracker(activity);
			
			//Show Matched Rides
			((LinearLayout) view.findViewById(R.id.show_matches_office)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent i = new Intent(activity,RideMatchActivity.class);
						// The "direction" extra selects which leg the match screen shows; the home
						// row below sends "HOME" with the same key.
						i.putExtra("direction", "OFFICE");
						startActivity(i);
					}
					catch(Exception e){
						// Inside the anonymous listener, getClass() is the listener's class, so
						// the error is attributed to it rather than to the fragment.
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			
			((LinearLayout) view.findViewById(R.id.show_matches_home)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent i = new Intent(activity,RideMatchActivity.class);
						i.putExtra("direction", "HOME");
						startActivity(i);
					}
					catch(Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			
			
			//Track Ride
			((LinearLayout) view.findViewById(R.id.trackride)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is registered before isOnline is called, so the callback that
					// starts TrackRide is in place when the connectivity check runs.
					NetworkConnection network = new NetworkConnection();
					network.setOnConnectedListener(new OnConnectedListener() {
						
						@Override
						public void httpConnect() {
							try {
								new TrackRide().execute();
							} catch (Exception e) {
								ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
							}
						}
					});
					network.isOnline(activity);
				}
			});
			
			
			//Reload Account
			((LinearLayout) view.findViewById(R.id.reload_account)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(activity, RideeReloadActivity.class).putExtra("value", "value");
						startActivity(intent);
					}
					catch(Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			//Ridee Setup
			((LinearLayout) view.findViewById(R.id.ridee_setup)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						showDialogForRideeSetup();
					}
					catch(Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			
			((LinearLayout) view.findViewById(R.id.timeline_office)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Timelines use the same OFFICE/HOME direction convention as the match
						// screens.
						Intent i = new Intent(activity,RideeMatchTimelineActivity.class);
						i.putExtra("direction", "OFFICE");
						startActivity(i);
					}
					catch(Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			
			((LinearLayout) view.findViewById(R.id.timeline_home)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent i = new Intent(activity,RideeMatchTimelineActivity.class);
						i.putExtra("direction", "HOME");
						startActivity(i);						
					}
					catch(Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}					
				}
			});
			
		} catch (Exception e) {
			// A failure partway through leaves later rows without listeners, but the inflated view
			// is still returned.
			ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
		}
        return view; 
	}

	/**
	 * Shows a progress dialog, posts the rider id off the UI thread, then routes on the server's
	 * status.
	 */
	private class TrackRide extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(activity);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Tracking Ride..");
				pd.show();
			}
			catch (Exception e) {
				 LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

			@Override
		protected String doInBackground(String... params) {
			// Starts empty, so a failed request returns "" and onPostExecute reports an empty
			// server response on top of the error already reported here.
			String response = "";
			HttpProcess httpprocess = null;
			String requestJSon = null;
			try {
				requestJSon = getJSonValues();
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(activity,RestApiConstants.RIDEE_TRACK_RIDER_URL, requestJSon,
						ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity,	ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Expected shape is {"status":{"status":...,"message":...}}; e.g.
				// {"status":{"status":"FAILURE","message":"No ride"}} toasts "No ride", any other
				// inner status opens tracking with the raw JSON as "result", and a null or missing
				// outer status does nothing.
				if (result != null && result.length() > 0) {
					
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");	
						if(jjb.optString("status").equals("FAILURE")){							
							String msg = jjb.optString("message");							
							Toaster.showError(activity, msg);
						}else{
							Bundle bund = new Bundle();
							bund.putString("result", result);
							startActivity(new Intent(activity,RideeTrackRideAfterConfirmActivity.class).putExtras(bund));
						}
					}
				} else {
					ErrorUtil.handleError(getClass(), activity,	ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity,ErrorSource.OPERATION_ERROR, e);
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
	
	/**
	 * Builds {"rideId": value of getRiderId()} from the session.
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();
		SessionManager sessionMgr = new SessionManager(activity);
		jb.put("rideId", sessionMgr.getRiderId());
		return jb.toString();
	}
	
	/**
	 * True only when the global jsonObject has a non-null "rideeSetup" object with at least one
	 * key; e.g. {} and {"rideeSetup":{}} both give false, and a non-object value throws to
	 * onResume's catch.
	 */
	private boolean isSetupComplete() throws JSONException {
		JSONObject jb = SellelorApplication.jsonObject;
		if(jb != null && jb.length()>0 && !jb.isNull("rideeSetup")){
			JSONObject rideesetup = jb.getJSONObject("rideeSetup");
			if(rideesetup != null && rideesetup.length()>0){
				return true;
			}
		}
		return false;
	}
	
	private void showDialogForRideeSetup(){
		// An address counts as set when it is non-null and its address ID is not empty; home is
		// the user's own address, office is the facility's, and both must be set to continue.
		if( (SellelorApplication.loggedInUser.getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())) 
				&& 
				(SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))){
			goToRideeSetup();
		}else{
			String messageHtml = "You have not set up some of the information required to proceed to Ridee Setup."
					+ "Please go to Profile and save below information:\n\n";
			// When both are missing, both lines are listed; otherwise exactly one is missing, e.g.
			// home set and office missing appends only "Office Address".
			if(!(SellelorApplication.loggedInUser.getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())) 
					&& !(SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))){
				messageHtml = messageHtml.concat("Home Address\n").concat("Office Address\n");
			}else{
				if(SellelorApplication.loggedInUser.getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())){
					if(!(SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))){
						messageHtml = messageHtml.concat("Office Address\n");
					}
				}else{
					messageHtml = messageHtml.concat("Home Address\n");
				}
			}
			messageHtml = messageHtml.concat("\nProceed to Profile?");
			DialogUtil.createRideSetupProfileDialog(getActivity(), getActivity(), "Address Setup",  messageHtml);
		}
	}
	
	private void goToRideeSetup(){
		// A low balance requires reloading the account before check-in
		if(SellelorApplication.loggedInUser.getBalanceAmount()<=20){
			Intent i = new Intent(activity, RideeReloadActivity.class );
			startActivityForResult(i, 220);
		}else{
			Intent i = new Intent(activity,RideeCheckInActivity.class);
			startActivity(i);
		}
	}
	@Override
	public void onResume() {
		try{
			super.onResume();
			// Runs on every resume, so the label is refreshed after returning from setup screens.
			if(isSetupComplete()){
				((TextView) view.findViewById(R.id.ridestatustxt)).setText("Update Ridee Setup");
			}else{
				((TextView) view.findViewById(R.id.ridestatustxt)).setText("Create Ridee Setup");
			}
			if(dialogType != null){
				switch(dialogType){
				case SAVE_RIDEE_SETUP:
					DialogUtil.createInfoDialog(getActivity(), getString(R.string.dialog_title_save_rideesetup),
							getString(R.string.dialog_message_save_rideesetup));
					dialogType = null;
					break;
				default:
					break;
				}
			}
		}catch(Exception e){
			LogUtil.logError(this.getClass(), e.getMessage(), e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful result for request 220 continues to check-in, adding a "step"
			// extra that the direct check-in path in goToRideeSetup does not send.
			if(resultCode == Activity.RESULT_OK && requestCode == 220) {
				Intent i = new Intent(activity,RideeCheckInActivity.class);
				Bundle bund = new Bundle();
				bund.putString("step", "step");
				i.putExtras(bund);
				startActivity(i);
			}
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
		}
	}
}
