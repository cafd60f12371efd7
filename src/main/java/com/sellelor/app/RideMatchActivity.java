/*
 * Loads the rides that match the user's travel direction, shows them in a tabbed pager with one
 * tab per time slot, and lets the user narrow them by vehicle type and by their own gender.
 * MatchingList posts the direction to the server. In the background it stores the result object in
 * `all` and picks a starting tab, then builds the pager on the UI thread. The filter dialog edits
 * the shared `filterCriteria`, and Apply filters the cached `all` locally, with no new request. A
 * result returned from another activity can replace `all` through UpdateList, which rebuilds the
 * pager the same way.
 */
package com.sellelor.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.sellelor.app.adapter.MatchingRidesPagerAdapter;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.FilterCriteria;
import com.sellelor.app.utils.Gender;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Util;
import com.sellelor.app.utils.VehicleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideMatchActivity extends FragmentActivity {
	Context context = this;
	AlertDialog levelDialog = null;
	/**
	 * Filled from the "message" object of the server response, whatever the status, and readable
	 * by other classes because they are static.
	 */
	public static String header;
	public static String detail;
	MatchingRidesPagerAdapter adapter;
	String direction;
	/**
	 * A null gender or vehicle type means that part of the filter is off. The object lives across
	 * dialog openings and is replaced only by Cancel.
	 */
	FilterCriteria filterCriteria = new FilterCriteria();
	Dialog dialog;
	/**
	 * Index of the page last chosen through the tab strip.
	 */
	int changeTab = 0 ;
	/**
	 * -1 means no tab has been chosen. Otherwise it is an index into KEYS, which setAdapter
	 * applies after every rebuild, including rebuilds after filtering.
	 */
	int tabToSelect = -1;
	/**
	 * The unfiltered rides result. Filtering always starts from this, and Cancel shows it again.
	 */
	JSONObject all = new JSONObject();
	/**
	 * Taken from the result's "previousAcceptedRideCount", or 0 when that is absent.
	 */
	public static int prevAcceptedRideCount;
	/**
	 * The order here is the tab order and the index space of tabToSelect. For example, if the
	 * 30-minute list is empty and the 1-hour list has 3 rides, tabToSelect becomes 1.
	 */
	private final String[] KEYS = {  "rides_Next30Mins" , "rides_Next1Hr" , "rides_Next2Hrs" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.fliter_activity);
			Bundle income = this.getIntent().getExtras();
			if (income != null){
				// Clears the notification that opened this screen, when its id was passed along.
				if (income.containsKey("notificationid")){
					int notificationId = income.getInt("notificationid");
					NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mNM.cancel(notificationId);
				}
				if(income.containsKey("direction")) {
					direction = income.getString("direction");
					if(!Util.isEmpty(direction))
						((TextView)findViewById(R.id.txt_direction)).setText(direction);
				}

				// When both extras are present, "flag" replaces the direction sent to the server,
				// while the header text still shows the "direction" value.
				if(income.containsKey("flag"))
					direction = income.getString("flag");
			}
			 
				findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try{
							// A fresh dialog is built on each click. Only filterCriteria carries
							// the earlier choices across.
							dialog = new Dialog(RideMatchActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.item_selection);
							dialog.setTitle("Select Vehicle Type");
							dialog.show();

							initializeDialogComponents();
							// Must follow initializeDialogComponents. That method sets the
							// default male icon, and this call then overwrites it with the saved
							// selection, because the dialog is rebuilt on every click.
							setAppliedFilter();
						} catch (Exception e) {
							ErrorUtil.handleError(getClass(), RideMatchActivity.this,
									ErrorSource.OPERATION_ERROR, e);
						}
					}
				});

			// Rides are requested only when this listener's httpConnect is called. The listener is
			// registered before isOnline so that it is in place for that check.
			NetworkConnection network = new NetworkConnection();
			network.setOnConnectedListener(new OnConnectedListener() {
				@Override
				public void httpConnect() {
					try{
						new MatchingList().execute();
					} catch(Exception e){
						ErrorUtil.handleError(this.getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
					}
				}
			});

			network.isOnline(this);
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        onBackPressed();
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
			
			PagerSlidingTabStrip tabStrip = ((PagerSlidingTabStrip)findViewById(R.id.pager_title_strip));
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageSelected(int arg0) {
					// Only records the page. Nothing in this class reads it.
					changeTab = arg0;
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	/**
	 * Builds the request body {"rideDirection": direction}. With org.json, putting a null value
	 * removes the key, so a missing direction sends "{}".
	 */
	private String getInputData() throws JSONException{
		JSONObject jb = new JSONObject();
		jb.put("rideDirection",direction);
		return jb.toString();
	}
	private void initializeDialogComponents(){
		final ImageView ivCar = (ImageView) dialog.findViewById(R.id.img_car);
		final ImageView ivBike = (ImageView) dialog.findViewById(R.id.img_bike);
		final ImageView ivGender = (ImageView) dialog.findViewById(R.id.img_gender);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		final Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);
		// Only a male user gets an icon set here. For other users the gender icon stays as the
		// layout provides it.
		if (SellelorApplication.loggedInUser.getGender().equalsIgnoreCase(Gender.MALE.toString()))
			ivGender.setImageResource(R.drawable.male_unselect);
		ivCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					// Tapping the car while the car is chosen clears the vehicle filter. Otherwise
					// it selects the car and shows the bike as unselected, since only one vehicle
					// type is held.
					if (filterCriteria != null && filterCriteria.getVehicleType() != null
							&& filterCriteria.getVehicleType() == VehicleType.FOUR_WHEELER) {
						ivCar.setImageResource(R.drawable.car_unselected);
						filterCriteria.setVehicleType(null);
					} else {
						ivCar.setImageResource(R.drawable.car_selected);
						ivBike.setImageResource(R.drawable.bike_unselected);
						filterCriteria.setVehicleType(VehicleType.FOUR_WHEELER);
					}
				}catch(Exception e){
					ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		ivBike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if (filterCriteria != null && filterCriteria.getVehicleType() != null
							&& filterCriteria.getVehicleType() == VehicleType.TWO_WHEELER) {
						ivBike.setImageResource(R.drawable.bike_unselected);
						filterCriteria.setVehicleType(null);
					} else {
						ivBike.setImageResource(R.drawable.bike_selected);
						ivCar.setImageResource(R.drawable.car_unselected);
						filterCriteria.setVehicleType(VehicleType.TWO_WHEELER);
					}
				}catch(Exception e){
					ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		ivGender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// The gender filter can only be the logged-in user's own gender, so this
					// toggles between "same gender as me" and no gender filter.
					if (filterCriteria != null && filterCriteria.getGender() != null) {
						if (SellelorApplication.loggedInUser.getGender().equalsIgnoreCase(Gender.MALE.toString())) {
							ivGender.setImageResource(R.drawable.male_unselect);
							filterCriteria.setGender(null);
						} else {
							ivGender.setImageResource(R.drawable.female_unselect);
							filterCriteria.setGender(null);
						}
					} else {
						if (SellelorApplication.loggedInUser.getGender().equalsIgnoreCase(Gender.MALE.toString())) {
							ivGender.setImageResource(R.drawable.male_select);
							filterCriteria.setGender(Gender.MALE);
						} else {
							ivGender.setImageResource(R.drawable.female_select);
							filterCriteria.setGender(Gender.FEMALE);
						}
					}
				}catch(Exception e ){
					ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);

				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// Drops every choice by replacing the criteria, shows the unfiltered rides,
					// and clears the highlight on the filter button.
					filterCriteria = new FilterCriteria();
					dialog.dismiss();
					setAdapter(all);
					findViewById(R.id.save_btn).setBackgroundColor(Color.TRANSPARENT);
				}catch(Exception e){
					ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);

				}
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// Applying with nothing chosen acts like Cancel, except that the empty
					// criteria object is kept.
					if (filterCriteria != null && (filterCriteria.getGender() != null || filterCriteria.getVehicleType() != null)){
						applyFilter(filterCriteria);
						LinearLayout llFilter = (LinearLayout) findViewById(R.id.save_btn);
						// The colored background marks that a filter is active. The other paths
						// reset it to transparent.
						llFilter.setBackgroundColor(getResources().getColor(R.color.subheader_color));
					}else{
						setAdapter(all);
						findViewById(R.id.save_btn).setBackgroundColor(Color.TRANSPARENT);
					}
					dialog.dismiss();	
				}catch(Exception e){
					ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.OPERATION_ERROR, e);
				}

			}
		});
	}

	private void setAppliedFilter(){

		final ImageView ivCar = (ImageView) dialog.findViewById(R.id.img_car);
		final ImageView ivBike = (ImageView) dialog.findViewById(R.id.img_bike);
		final ImageView ivGender = (ImageView) dialog.findViewById(R.id.img_gender);
		// Only sets icons for fields that have a value. Unset fields keep the icons that
		// initializeDialogComponents or the layout gave them.
		if (filterCriteria != null){
			if (filterCriteria.getGender() != null)
				switch (filterCriteria.getGender()) {
				case MALE:
					ivGender.setImageResource(R.drawable.male_select);
					break;
				case FEMALE:
					ivGender.setImageResource(R.drawable.female_select);
					break;
				}
			if (filterCriteria.getVehicleType() != null)
				switch (filterCriteria.getVehicleType()) {
				case FOUR_WHEELER:
					ivCar.setImageResource(R.drawable.car_selected);
					ivBike.setImageResource(R.drawable.bike_unselected);
					break;
				case TWO_WHEELER:
					ivBike.setImageResource(R.drawable.bike_selected);
					ivCar.setImageResource(R.drawable.car_unselected);
					break;
				}
		}

	}

	/**
	 * A new adapter is built on every call, so the tab strip is bound to the pager again to show
	 * the new pages.
	 */
	private void setAdapter(JSONObject obj){
		adapter = new MatchingRidesPagerAdapter(getSupportFragmentManager(), this, obj);
		((ViewPager)findViewById(R.id.pager)).setAdapter(adapter);
		PagerSlidingTabStrip tabStrip = ((PagerSlidingTabStrip)findViewById(R.id.pager_title_strip));
		tabStrip.setViewPager((ViewPager) findViewById(R.id.pager));
		if(tabToSelect != -1)
			((ViewPager)findViewById(R.id.pager)).setCurrentItem(tabToSelect);
	}
	// Stores the result and picks the first non-empty time slot as the tab to show.
	private void splitArray(JSONObject result) throws JSONException{ 
		// `all` is replaced even by an empty or null result. In that case tabToSelect is left as
		// it was.
		all = result;
		if (result != null && result.length() > 0){
			for (int c=0; c < KEYS.length; c++) {
				// getJSONArray throws JSONException when a slot key is missing. That ends the
				// scan, and the caller's handler receives the exception.
				JSONArray rides = result.getJSONArray(KEYS[c]);
				int rideCount = rides.length();
				if (rides != null && rideCount > 0) {
					if(rideCount <= 0 || tabToSelect != -1)
						continue;
					// MatchingList resets tabToSelect to -1 first, so the first non-empty slot
					// wins there. UpdateList does not reset it, so a tab chosen earlier is kept.
					tabToSelect = c;
					break;
				}
			}
		}
	}
	/**
	 * Runs the rides request and response parsing off the UI thread, then builds the pager and
	 * reports error statuses on the UI thread.
	 */
	private class MatchingList extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(RideMatchActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Retrieving your Matches..");
				pd.show();	
			}catch(Exception e){
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// If the request fails, "" is returned. onPostExecute then cannot parse it and reports
			// that through its catch.
			String response = "";
			try{
				HttpProcess httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(RideMatchActivity.this, RestApiConstants.LISTMATCHINGRIDE_URI, getInputData(), ConnectionConstants.REQUEST_POST,null ,true);
				JSONObject jb = new JSONObject(response);
				if(!jb.isNull("status")){
					JSONObject json = jb.getJSONObject("status");                                                 
					String status = json.optString("status");
					if (status.equalsIgnoreCase("SUCCESS")){
						// Cleared so that splitArray picks the starting tab from this response
						// alone.
						tabToSelect = -1;
						if(!jb.isNull("result")){
							try{
								// Its own try makes a failure here leave the previous count in
								// place without stopping splitArray.
								prevAcceptedRideCount = jb.getJSONObject("result").optInt("previousAcceptedRideCount", 0);
							}catch(Exception e){
							
							}
							splitArray(jb.getJSONObject("result"));
						}
					}
				}
				if(!jb.isNull("message")){
					JSONObject messageObj = jb.getJSONObject("message");
					header = messageObj.optString("header");
					detail = messageObj.optString("detail");
				}
			}catch(Exception e){
				ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				JSONObject jb = new JSONObject(result);
				if(!jb.isNull("status")){
					JSONObject json = jb.getJSONObject("status");
					String status = json.optString("status");

					// An error status is reported, but the pager is still built from `all`, which
					// then holds the previous result or the initial empty object.
					if (!status.equalsIgnoreCase("SUCCESS"))
						ErrorUtil.handleError(this.getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Error response returned by Server."));
				}
				else
					ErrorUtil.handleError(this.getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Null response returned by Server."));
				setAdapter(all);
			}catch(Exception e){
				ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
			}finally {
				// Dismissed in finally, so the progress dialog closes even when parsing or
				// building the pager fails.
				try{
					if(pd != null)
						pd.dismiss();
				}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Rebuilds the pager from a rides result passed in as a JSON string, with no network call.
	 */
	private class UpdateList extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(RideMatchActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Refreshing your Matches..");
				pd.show();	
			}catch(Exception e){
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Expected to be the bare result object holding the KEYS arrays, not the status/result
			// wrapper that MatchingList reads.
			String response = params[0];
			try{
				splitArray(new JSONObject(response));
			}catch(Exception e){
				ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				setAdapter(all);
			}catch(Exception e){
				ErrorUtil.handleError(getClass(), RideMatchActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
			}finally {
				try{
					if(pd != null)
						pd.dismiss();
				}catch(Exception e){}
			}
		}
	}

	/**
	 * Filters the cached `all` into a new object with the same slot keys and shows it. Each ride
	 * must have "ride.owner" and "ride.vehicle" objects, or getJSONObject throws and filtering
	 * stops.
	 */
	private void applyFilter(FilterCriteria filterCriteria) throws JSONException{
		JSONObject filtered = new JSONObject();
		if (filterCriteria != null && all != null && all.length() > 0){
			for (int c = 0;c < KEYS.length;c++) {
				JSONArray rides = all.getJSONArray(KEYS[c]);
				int rideCount = rides.length();
				// A slot with no rides never reaches the put below, so its key is absent from the
				// filtered object.
				if (rides != null && rideCount > 0) {
					JSONArray filteredArray = new JSONArray();
					for (int i = 0; i < rideCount; i++){
						JSONObject jobj = rides.getJSONObject(i);
						JSONObject rideObj = jobj.getJSONObject("ride");
						JSONObject ownerObj = rideObj.getJSONObject("owner");
						JSONObject vehicleObj = rideObj.getJSONObject("vehicle");
						String riderGender = ownerObj.optString("gender");
						String riderVehicleType = vehicleObj.optString("vehicleType");
						// With both parts set, a ride must match both. Criteria FEMALE plus
						// FOUR_WHEELER excludes a ride whose owner gender is "FEMALE" but whose
						// vehicleType is "TWO_WHEELER". The comparisons use case-sensitive equals
						// against the enum's toString.
						if (filterCriteria.getGender() != null && filterCriteria.getVehicleType() != null){
							if (filterCriteria.getGender().toString().equals(riderGender) &&
									filterCriteria.getVehicleType().toString().equals(riderVehicleType)){
								filteredArray.put(jobj);
							}
						}else if (filterCriteria.getGender() != null){
							if (filterCriteria.getGender().toString().equals(riderGender)){
								filteredArray.put(jobj);
							}
						}else if (filterCriteria.getVehicleType() != null){
							if (filterCriteria.getVehicleType().toString().equals(riderVehicleType)){
								filteredArray.put(jobj);
							}
						}
						filtered.put(KEYS[c], filteredArray);
					}
				}
			}
		}
		setAdapter(filtered);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// Other result codes leave the screen unchanged. An OK result without a "rideMatches"
			// extra closes this activity.
			if (resultCode == RESULT_OK){
				Bundle incoming = data.getExtras();
				if(incoming != null && incoming.containsKey("rideMatches"))
					new UpdateList().execute(incoming.getString("rideMatches"));
				else
					finish();
			}
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

}
