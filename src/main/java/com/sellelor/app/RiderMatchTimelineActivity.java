/*
 * Shows a rider's matched rides for one direction as a list, loaded from the server and then
 * narrowed by an hour range picked on a range bar. onCreate reads the optional "direction" extra,
 * wires the back button and range bar listener, then starts the fetch through a connectivity
 * check. The background task posts the direction, parses the result array into timelineItems,
 * keeping only rides that start between two hours taken from string resources, and shows either
 * the list or a no-data panel. Range bar moves filter timelineItems again without re-fetching, so
 * a move made before the fetch finishes finds an empty list and shows the no-data panel.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.TimelineItem;
import com.sellelor.app.adapter.TimelineListAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.RideRole;
import com.sellelor.app.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderMatchTimelineActivity extends FragmentActivity{
	
	private RangeBar mRangeBar;
	private ListView mListViewHistory;
	private TextView mTxtStartTime;
	private TextView mTxtEndTime;
	/**
	 * Unfiltered source shared by the fetch task, which fills it, and the range bar listener,
	 * which filters it on every change.
	 */
	private List<TimelineItem> timelineItems=new ArrayList<TimelineItem>();
	/**
	 * Stays null when the extra is absent; JSONObject.put then drops the key, so the request
	 * carries no rideDirection.
	 */
	private String rideDirection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_rider_matchtimeline);
	    
	    TextView txt = (TextView) findViewById(R.id.txt_header);
		txt.setText("Ridee Timeline");
		
	    mRangeBar =(RangeBar)findViewById(R.id.rangebar);
	    mTxtStartTime= (TextView)findViewById(R.id.text_view_time_start);
	    mTxtEndTime= (TextView)findViewById(R.id.text_view_time_end);
	    
	    mListViewHistory = (ListView)findViewById(R.id.list_view_location);
	    mListViewHistory.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	  
	    
	 // get the Bundle that stores the data of this activity
	    Bundle incoming = getIntent().getExtras();

	    // The direction label is only overwritten for a non-empty value; otherwise the layout's
	    // text remains.
	    if (incoming != null) {
	    	if(incoming.containsKey("direction")){
		    	rideDirection = incoming.getString("direction");
		    	if(!Util.isEmpty(rideDirection)){
		    		TextView txtDirection = (TextView)findViewById(R.id.txt_direction);
		    		txtDirection.setText(rideDirection);
		    	}
	    	}
	    } 
	    
		LinearLayout backButton = (LinearLayout)findViewById(R.id.header_backarrow);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					onBackPressed();
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(),RiderMatchTimelineActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
	/* Filter the timeline items by the selected hour range */
	mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
	          
	               // Pin values are hour strings, so pin "9" shows "9:00".
	               mTxtStartTime.setText(leftPinValue+":00");
	               mTxtEndTime.setText(rightPinValue+":00");
	               // Both ends become today's date at that hour in the zone named by the
	               // timezone_IST resource.
	               long startTime = getTimeInMillis(leftPinValue);
	               long endTime = getTimeInMillis(rightPinValue);
	               List<TimelineItem> matchedList = new ArrayList<TimelineItem>();
	               for(TimelineItem timelineItem: timelineItems){
	            	   	// Bounds are inclusive; with pins 9 and 17 a ride starting at 17:00:00.000
	            	   	// today is kept, one at 17:30 is not, and rides on other days never match.
	            	   	if(timelineItem.getRideStartTime()>=startTime && timelineItem.getRideStartTime()<=endTime){
	            	   		matchedList.add(timelineItem);
	            	   	}
	               }
	               // An empty range shows a range-specific message, distinct from the no-matches
	               // message used after loading.
	               if(matchedList.isEmpty()){
	            	   	findViewById(R.id.noData).setVisibility(View.VISIBLE);
	            	   	findViewById(R.id.list_view_location).setVisibility(View.GONE);
	       	        	((ImageView)findViewById(R.id.itemImage)).setImageResource(R.drawable.no_match);
	       	     		((TextView)findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.default_header_ridertimeline_nomatches));
	       	     		((TextView)findViewById(R.id.txtMessage)).setText(getResources().getString(R.string.message_ridertimeline_range_nomatches));
	            	    }
	               else{
	            	   		findViewById(R.id.list_view_location).setVisibility(View.VISIBLE); 
	            	   		findViewById(R.id.noData).setVisibility(View.GONE);
	            	   		// A fresh adapter is built on each change instead of updating the
	            	   		// existing one.
	            	   		TimelineListAdapter timelineListAdapter=new TimelineListAdapter(RiderMatchTimelineActivity.this,RideRole.RIDER,matchedList);
	            	   		((ListView)findViewById(R.id.list_view_location)).setAdapter(timelineListAdapter);
	               	 }
	               
               }
        	     
	    		});
		// Called last so the range listener is in place before any data arrives.
		getMatchTimeline();
	}
	
	private void getMatchTimeline(){
		NetworkConnection network = new NetworkConnection();
        OnConnectedListener onConnectedListener = new OnConnectedListener() {
            @Override
            public void httpConnect() {
            	new RiderMatchTimeline().execute();   //service call
            }
        };
        network.setOnConnectedListener(onConnectedListener);
        // The listener's httpConnect starts the task; whether and when it is called is up to
        // NetworkConnection.
        network.isOnline(this);
	}
	
	private class RiderMatchTimeline extends AsyncTask<String,Void,String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(RiderMatchTimelineActivity.this);
				// The dialog is dismissed in onPostExecute's finally block, whatever the outcome.
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Retrieving your matches..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess process = null;
			try{
				process = new HttpProcess();
				// getInputData runs here on the background thread; on failure the response stays
				// "" and onPostExecute reports a null response.
				response = process.getInputStreamFromServer(RiderMatchTimelineActivity.this, RestApiConstants.RIDER_MATCHTIMELINE_URI, getInputData(), ConnectionConstants.REQUEST_POST, null, true);
			} catch(Exception ee) {
				// The error handler is invoked from the background thread, not the UI thread.
				ErrorUtil.handleError(getClass(), RiderMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, ee);
			}
			return response;
		}

		private String getInputData() throws JSONException {
			JSONObject jb = new JSONObject();
			jb.put("rideDirection", rideDirection);
			return jb.toString();
		}

		@Override
		protected void onPostExecute(String response) { 
			try {
				super.onPostExecute(response);
				// Both null and "" take the "Null response" branch.
				if(response!= null && response.length()>0){
					JSONObject jb=new JSONObject(response);
					// A missing or null status shows neither list nor error; only the dialog is
					// dismissed.
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						String status = jjb.optString("status");
				
						// optString yields "" for a missing field, so this comparison cannot
						// throw.
						if (status.equals("SUCCESS")) {
							 // getString throws when "result" is absent, which lands in the outer
							 // catch as a page load error.
							 String data = jb.getString("result");
							 if (!Util.isEmpty(data)) {
									JSONArray jArray = new JSONArray(data);
									if (jArray != null && jArray.length() > 0) {
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject jObj = jArray.getJSONObject(i);
										String rideePickupTimeStr = jObj.optString("rideePickupTimeStr");
										// optLong gives 0 when the field is missing, which falls
										// outside the window below.
										Long rideePickupTime = jObj.optLong("rideePickupTime");
										String rideStartTimeStr = jObj.optString("rideStartTimeStr");
										Long rideStartTime = jObj.optLong("rideStartTime");
										String rideFare = jObj.optString("rideFare");
										// The fare is prefixed with the currency resource string,
										// e.g. that string followed by "250".
										rideFare = getResources().getString(R.string.Rs).concat(rideFare);
									    String time_start_value = getResources().getString(R.string.time_start_value);
									    // The window is recomputed for every element; both bounds
									    // are today's date at the resource hours.
									    Long time_start = getTimeInMillis(time_start_value);
									    String time_end_value = getResources().getString(R.string.time_end_value);
									    Long time_end = getTimeInMillis(time_end_value);
									   // Rides outside this window are dropped at load time, so no
									   // range bar position can show them.
									   if(rideStartTime>=time_start && rideStartTime<=time_end){
									    //getting JSON object values of rideePickupPoint
										JSONObject pickupPoint = jObj.getJSONObject("rideePickupPoint");
										double rideePickupLatitude = pickupPoint.getDouble("lat");
										double rideePickupLongitude=pickupPoint.getDouble("lng");	
										
										//getting JSON object of ridee
										JSONObject ridee=jObj.getJSONObject("ridee");
										String rideeMobile=ridee.optString("mobile");
										String rideeName=ridee.optString("firstName");
										String rideePicUrl = ridee.optString("photoUri");
										
										JSONObject rider=jObj.getJSONObject("rider");
										String riderMobile=rider.optString("mobile");
										String riderName=rider.optString("firstName");
										String riderPicUrl = rider.optString("photoUri");
								
										TimelineItem timelineItem=new TimelineItem(rideStartTimeStr, rideStartTime, riderName,
															rideeName, rideePickupTimeStr, rideePickupTime, rideFare,
															rideePickupLatitude, rideePickupLongitude,riderMobile,rideeMobile,rideePicUrl,riderPicUrl);
										timelineItems.add(timelineItem);
										
										}
									  }
									}
							 }
								 // The list appears only when at least one ride survived the
								 // window; otherwise the no-data panel is shown.
								 if (!Util.isEmpty(data) && !timelineItems.isEmpty()) {
						     		findViewById(R.id.list_view_location).setVisibility(View.VISIBLE);
		            	   		TimelineListAdapter timelineListAdapter=new TimelineListAdapter(RiderMatchTimelineActivity.this,RideRole.RIDER,timelineItems);
		            	   		((ListView)findViewById(R.id.list_view_location)).setAdapter(timelineListAdapter);
						     	}
								 else{
									 	findViewById(R.id.noData).setVisibility(View.VISIBLE);
									 	((ImageView)findViewById(R.id.itemImage)).setImageResource(R.drawable.no_match);
					       	     		// Header and detail come from the server's message object
					       	     		// when present, each falling back to its default string.
					       	     		if(jb.has("message")){
					       	     			JSONObject message = jb.getJSONObject("message");
					       	     			((TextView)findViewById(R.id.txtTitle)).setText(message.optString("header",getResources().getString(R.string.default_header_ridertimeline_nomatches)));
					       	     			((TextView)findViewById(R.id.txtMessage)).setText(message.optString("detail",getResources().getString(R.string.default_message_ridertimeline_nomatches)));
					       	     		}else{
					       	     			((TextView)findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.default_header_ridertimeline_nomatches));
		       	     						((TextView)findViewById(R.id.txtMessage)).setText(getResources().getString(R.string.default_message_ridertimeline_nomatches));
					       	     		}
								 	}						
							} else {
								// Any status other than SUCCESS is reported as a server error.
								ErrorUtil.handleError(getClass(), RiderMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Error response returned by Server."));
							}
				 }
				}else {
				ErrorUtil.handleError(getClass(),RiderMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Null response received from Server."));
			}
			} catch (Exception ee) {
				ErrorUtil.handleError(getClass(),RiderMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, ee);
			}  finally {
				try {
					// pd is null when onPreExecute failed before creating it.
					if(pd!=null) {
						pd.dismiss();
					}
				} catch(Exception ee) {
					//Ignore
				}
			}
		}
			
		
	} 
	
	/*convert hour in milliseconds for particular day*/
	private Long getTimeInMillis(String timeHourStr){
		// Keeps today's date in that zone and replaces the time, so "9" becomes today at
		// 09:00:00.000; a non-numeric value throws NumberFormatException.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getResources().getString(R.string.timezone_IST)));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeHourStr));
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

}
