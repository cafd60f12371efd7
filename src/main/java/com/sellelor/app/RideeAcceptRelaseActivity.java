/*
 * Shows one ride match to a ridee on a Google map and lets them accept it, possibly with a moved
 * pickup point, or release it. onCreate reads the ride id and the list of matches from the intent.
 * Once the map is ready, setMatch picks the match to show, and setData fills the fare, status,
 * route and markers and wires the header button for that match. Panning the map records its center
 * and flags a changed check-in point, which getJSonValues adds to the accept request. AcceptRide
 * posts that request, asks the user to confirm a new fare when the pickup moved, and closes the
 * activity with RESULT_OK on success.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideeAcceptRelaseActivity extends FragmentActivity {
	GoogleMap googleMaps;
	/**
	 * Holds the latest map center under the keys "lat" and "lng" as strings; getJSonValues sends
	 * these as the new pickup point.
	 */
	HashMap<String, String> mAddressMap = new HashMap<String, String>();
	JSONObject rideesetup;
	/**
	 * Set to true by checkChange once the camera center differs from the check-in point, and set
	 * back to false when the user confirms the new fare, so the confirm post takes the plain
	 * success path.
	 */
	boolean isCheckinChanged =false;
	/**
	 * The fixed pickup marker from setLocation, kept so the next call can remove it before adding
	 * a new one.
	 */
	Marker activeMarker;
	/**
	 * Starts as the intent's ride id, and setData replaces it with the id of each match it shows.
	 */
	String rideid;
	/**
	 * Parsed from the "array" intent extra only after the map is ready and setup is complete.
	 */
	JSONArray array;
	/**
	 * Check-in point of the shown match, kept as the raw strings so checkChange can compare them
	 * by prefix against the camera center.
	 */
	String defaultLat, defaultLon;
	PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	/**
	 * -1 means setMatch has not yet located the intent's ride in array; otherwise it is the index
	 * of the match on screen.
	 */
	int currentPos = -1;
	String rideActions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.ridee_accept_release_activity);
			// Cleared below when more than two rides were accepted before, so the accept-ride info
			// dialog shown at the end of onCreate is skipped.
			boolean showInfoDialog = true;
			ViewGroup mapHost = (ViewGroup) findViewById(R.id.mapHost);
			mapHost.requestTransparentRegion(mapHost);
			findViewById(R.id.imgview_acceptride_help)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								// The help screen reads this static anchor, so it must be set
								// before the activity starts.
								HelpActivity.helpUrlPart = "#rideeacceptride";
								Intent i = new Intent(
										RideeAcceptRelaseActivity.this,
										HelpActivity.class);
								startActivity(i);
							} catch (Exception e) {
								ErrorUtil
										.handleError(
												this.getClass(),
												RideeAcceptRelaseActivity.this,
												ErrorSource.OPERATION_ERROR, e);
							}

						}
					});
			((TextView) findViewById(R.id.txt_header))
					.setText("Ridee Setup (Step 2 of 3)");
			findViewById(R.id.txt_header_right)
					.setVisibility(View.GONE);
			// The header button label chosen here is provisional; setData sets it again from the
			// shown match's rideActions.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("rideid")) {
				rideid = getIntent().getExtras().getString("rideid");
				if (getIntent().getExtras().containsKey("rideActions")) 
				 {
					rideActions=getIntent().getExtras().getString("rideActions");
					if(rideActions.equalsIgnoreCase("ReleaseRide"))
					{
						findViewById(R.id.txt_header_right)
						.setVisibility(View.VISIBLE);
				      ((TextView) findViewById(R.id.txt_header_right)).setText("Release Ride");
					}
					else
					{
						if(RideMatchActivity.prevAcceptedRideCount > 2)
							showInfoDialog= false;
						findViewById(R.id.txt_header_right)
						.setVisibility(View.VISIBLE);
				      ((TextView) findViewById(R.id.txt_header_right)).setText("Accept Ride");
					}			
				}
			}

			findViewById(R.id.header_backarrow)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								onBackPressed();
							} catch (Exception e) {
								ErrorUtil
										.handleError(
												this.getClass(),
												RideeAcceptRelaseActivity.this,
												ErrorSource.OPERATION_ERROR, e);
							}
						}
					});

			findViewById(R.id.next_match)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								setMatch();
							} catch (Exception e) {
								ErrorUtil
										.handleError(
												this.getClass(),
												RideeAcceptRelaseActivity.this,
												ErrorSource.OPERATION_ERROR, e);
							}
						}
					});

			// The map arrives asynchronously, so all drawing that needs googleMaps waits for
			// onMapReady.
			MapFragment fragment = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map);
			fragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						googleMaps = googleMap;
						// Matches are shown only when the shared user JSON has a non-empty
						// rideeSetup; otherwise the map stays blank apart from the settings below.
						if (isSetupComplete()) {
							JSONObject jb = SellelorApplication.jsonObject;
							if (jb != null && jb.length() > 0
									&& !jb.isNull("rideeSetup")) {
								rideesetup = jb.getJSONObject("rideeSetup");
								if (rideesetup != null
										&& rideesetup.length() > 0) {
									if (getIntent().getExtras().containsKey(
											"array")) {
										array = new JSONArray(getIntent()
												.getExtras().getString("array"));
										if (array != null && array.length() > 0) {
											setMatch();

											// With a single match, stepping would only redraw the
											// same one, so the next button is hidden.
											if (array.length() == 1) {
												findViewById(R.id.next_match)
														.setVisibility(View.GONE);
											} else {
												findViewById(R.id.next_match)
														.setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}
						}
						googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						googleMaps.getUiSettings().setZoomGesturesEnabled(true);
						// Every camera move, including the moveCamera done by setLocation, lands
						// here and records the visible center as the candidate pickup point.
						googleMaps
								.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
									@Override
									public void onCameraChange(
											CameraPosition cameraPosition) {
										try {
											LatLngBounds bounds = googleMaps
													.getProjection()
													.getVisibleRegion().latLngBounds;
											double lat = bounds.getCenter().latitude;
											double lon = bounds.getCenter().longitude;
											mAddressMap.put("lat", "" + lat);
											mAddressMap.put("lng", "" + lon);
											// The coordinates are passed as the default decimal
											// text of the doubles, which is what checkChange
											// compares by prefix.
											checkChange(""+lat, ""+lon);
										} catch (Exception e) {
											ErrorUtil
													.handleError(
															this.getClass(),
															RideeAcceptRelaseActivity.this,
															ErrorSource.OPERATION_ERROR,
															e);
										}
									}

								});
					} catch (Exception e) {
						ErrorUtil
								.handleError(this.getClass(),
										RideeAcceptRelaseActivity.this,
										ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			// The dialog is created while the map is still loading, since it does not wait for
			// onMapReady.
			if(showInfoDialog)
			DialogUtil.createInfoDialog(this, getString(R.string.dialog_title_ridee_setup), getString(R.string.dialog_message_accept_ride));
		} catch (Exception e) {
			ErrorUtil.handleError(this.getClass(),
					RideeAcceptRelaseActivity.this, ErrorSource.PAGE_LOAD_ERROR,
					e);
		}
	}

	/**
	 * The first call finds the match whose ride.rideId equals rideid and remembers its index. If
	 * none matches, currentPos stays -1 and nothing is shown, so the next click searches again. If
	 * several match, the last one is displayed. Later calls step forward with wraparound. With 3
	 * matches, index 2 goes to 3, which is out of range, so it becomes 0.
	 */
	private void setMatch() throws JSONException {
		if (currentPos == -1) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jb = array.getJSONObject(i);
				if (jb != null && jb.length() > 0 && !jb.isNull("ride")) {
					JSONObject ride = jb.getJSONObject("ride");
					if (rideid.equals(ride.optString("rideId"))) {
						currentPos = i;
						setData(jb);
					}
				}
			}
		} else {
			currentPos++;
			// wrap around to the first match after the last one
			if (array.length() > currentPos) {
			} else {
				currentPos = 0;
			}
			JSONObject jb = array.getJSONObject(currentPos);
			setData(jb);
		}
	}

	/**
	 * Fills every view for one match and rebinds the header button to act on that match.
	 * googleMaps must already be set, because the route and markers are drawn onto it.
	 */
	private void setData(JSONObject jb) throws JSONException {
		((TextView) findViewById(R.id.ridee_ride_amount)).setText(getResources()
                .getString(R.string.Rs)+jb.optString("fare"));
		// The button is hidden first, so if reading rideActions below throws, it stays hidden
		// instead of showing the previous match's label.
		findViewById(R.id.txt_header_right).setVisibility(View.GONE);
		JSONArray rideActionArray = jb.getJSONArray("rideActions");
		// Only the first entry of rideActions is read; any value other than "ReleaseRide" is
		// labeled Accept Ride.
		if(rideActionArray.getString(0).equalsIgnoreCase("ReleaseRide")) 
		{
			findViewById(R.id.txt_header_right)
			.setVisibility(View.VISIBLE);
	      ((TextView) findViewById(R.id.txt_header_right)).setText("Release Ride");
		}
		else
		{
			findViewById(R.id.txt_header_right)
			.setVisibility(View.VISIBLE);
	      ((TextView) findViewById(R.id.txt_header_right)).setText("Accept Ride");
		}
		
		((TextView) findViewById(R.id.txt_header)).setText(jb
				.optString("riderName"));
		if (!jb.isNull("ride")) {
			JSONObject ride = jb.getJSONObject("ride");
			rideid = ride.optString("rideId"); // Accept and Release act on the match shown
			String overviewpoly = ride.optString("overviewPolyline");
			String startStatus = ride.optString("isStarted");

			// Only the exact string "0" counts as not started; an empty or missing isStarted is
			// shown as STARTED.
			if (startStatus.equals("0")) {
				((TextView) findViewById(R.id.started_status))
						.setText("NOT STARTED");
				findViewById(R.id.started_status)
						.setBackgroundColor(Color.parseColor("#B6B6B6"));
			} else {
				((TextView) findViewById(R.id.started_status))
						.setText("STARTED");
				findViewById(R.id.started_status)
						.setBackgroundColor(Color.parseColor("#209C5D"));
			}

			// Draws the ride's encoded route and direction on the shared map.
			MapsUtil.drawAPoly(RideeAcceptRelaseActivity.this, overviewpoly,
					googleMaps, false, true, ride.optString("rideDirection"));
			boolean isCar;
			if (!ride.isNull("owner")) {
				JSONObject owner = ride.getJSONObject("owner");
				setImage(RideeAcceptRelaseActivity.this,
						((ImageView) findViewById(R.id.userpic)),
						owner.optString("photoUri"));
				if (!owner.isNull("address")) {
					JSONObject address = owner.getJSONObject("address");
					// Defaults to a car icon when the ride has no vehicle object; a vehicle is a
					// car only when its vehicleType is FOUR_WHEELER, ignoring case.
					isCar = true;
					if (!ride.isNull("vehicle")) {
						JSONObject vehicle = ride.getJSONObject("vehicle");
						if (vehicle.optString("vehicleType").equalsIgnoreCase(
								"FOUR_WHEELER")) {
							isCar = true;
						} else {
							isCar = false;
						}
					}

					// The rider's home marker is drawn only for started rides. The coordinates
					// must parse as doubles, and an empty latitude throws NumberFormatException,
					// which ends setData early.
					if (!startStatus.equals("0")) {
						setMarker(
								Double.parseDouble(address.optString("latitude")),
								Double.parseDouble(address
										.optString("longitude")), isCar);
					}
				}
			}
		}

		if (!jb.isNull("rideeCheckinPoint")) {
			JSONObject rideeCheckinPoint = jb.getJSONObject("rideeCheckinPoint");
			defaultLat = rideeCheckinPoint.optString("lat");
			defaultLon = rideeCheckinPoint.optString("lng");
			// Captured as a final value, so the click handler below acts on the action of this
			// match even after another match is shown.
			final String rideAct = rideActionArray.getString(0);
			// For AcceptRide, no fixed marker is placed; the center overlay is shown instead, so
			// the user picks the pickup point by panning the map. Other actions place a fixed "My
			// Pickup" marker.
			if(rideAct.equalsIgnoreCase("AcceptRide")) 
			setLocation(Double.parseDouble(defaultLat),
					Double.parseDouble(defaultLon), false);
			else
				setLocation(Double.parseDouble(defaultLat),
						Double.parseDouble(defaultLon), true);
				
			// Each call replaces the header button's listener. A match without rideeCheckinPoint
			// leaves the listener from an earlier match in place.
			findViewById(R.id.txt_header_right).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// The outer online check gates both actions; accepting also passes a second
					// online check before the task starts.
					NetworkConnection network = new NetworkConnection();
					network.setOnConnectedListener(new OnConnectedListener() {
						
						@Override
						public void httpConnect() 
						{
							try
							{
								if(rideAct.equalsIgnoreCase("AcceptRide")) 
								{	
								NetworkConnection network = new NetworkConnection();
								network.setOnConnectedListener(new OnConnectedListener() {
									
									@Override
									public void httpConnect() 
									{
										new AcceptRide().execute(RestApiConstants.ACCEPT_RIDE_URL);												
									}
								});
								network.isOnline(RideeAcceptRelaseActivity.this);
								}
								else
								{
									// Request code 547 opens the release-reason screen;
									// onActivityResult finishes this screen on any RESULT_OK,
									// whatever the request code.
									startActivityForResult(new Intent(RideeAcceptRelaseActivity.this, ReleaseRideReasonActivity.class).putExtra("rideid", rideid), 547);
								}
								
							}
							catch(Exception e)
							{
								ErrorUtil.handleError(this.getClass(), RideeAcceptRelaseActivity.this, ErrorSource.OPERATION_ERROR, e);
							}
						}
					});
					network.isOnline(RideeAcceptRelaseActivity.this);	
				}
			});
		}

		((TextView) findViewById(R.id.pickup_time)).setText(jb
                .optString("rideePickupTimeStr").concat(" Pickup"));
	}

	/**
	 * A new default ImageLoader configuration is built and passed to init on every call before the
	 * owner photo is loaded. The account icon stands in while the image loads, and when the URL is
	 * empty or loading fails.
	 */
	private void setImage(Activity act, ImageView image, String url) {
		ImageLoader imageloader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				act).build();

		imageloader.init(config);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_account)
				.showImageForEmptyUri(R.drawable.ic_account)
				.showImageOnFail(R.drawable.ic_account).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader.getInstance().displayImage(url, image, options);
	}
	
	/**
	 * Marks the check-in point as changed when the first seven characters of either coordinate
	 * differ. For example, "12.97160" and "12.97165" share "12.9716" and count as unchanged, while
	 * "12.97260" differs and sets the flag. A null default or a string shorter than seven
	 * characters throws, and the catch also counts that as changed. The flag is only ever set true
	 * here.
	 */
	private void checkChange(String lat, String lon)
	{
		try
		{
           if(!defaultLat.substring(0, 7).equals(lat.substring(0, 7)) || !defaultLon.substring(0, 7).equals(lon.substring(0, 7)))
        	   isCheckinChanged=true;
		}
		catch(Exception e)
		{
          isCheckinChanged=true;
		}
	}

	/**
	 * Each call adds one more untracked marker to the map, with a car or bike icon for the rider's
	 * home location.
	 */
	private void setMarker(Double lat, Double lon, boolean isCar) {
		BitmapDescriptor iconBitmap;
		if (isCar) {
			iconBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.rider_marker);
		} else {
			iconBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.rider_marker_bike);
		}
		LatLng myloc = new LatLng(lat, lon);
		googleMaps.addMarker(new MarkerOptions()
				.position(myloc)
				.title("Rider Home Location")
				.icon(iconBitmap));
	}

	/**
	 * Builds the accept request body: always rideId, plus a newLocation holding the last camera
	 * center as strings when isCheckinChanged is set. If the camera never moved, the map values
	 * are null.
	 */
	private String getJSonValues() throws JSONException {

		JSONObject jb = new JSONObject();
		jb.put("rideId", rideid);
		if (isCheckinChanged) {
			JSONObject newLocation = new JSONObject();
			newLocation.put("lat", mAddressMap.get("lat"));
			newLocation.put("lng", mAddressMap.get("lng"));
			jb.put("newLocation", newLocation);
		}
       
		return jb.toString();
	}
	
    /**
     * Centers the map at zoom 16 on the given point. When showMarker is true, the draggable center
     * overlay is hidden and the previous fixed marker is swapped for a new one.
     */
    private void setLocation(double lat, double lon, boolean showMarker) {
    	
		LatLng myloc = new LatLng(lat, lon);
		if (showMarker) {
			findViewById(R.id.center_marker)
					.setVisibility(View.GONE);
			if (activeMarker != null) {
				activeMarker.remove();
			}
			BitmapDescriptor iconBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ridee_marker);
			activeMarker = googleMaps.addMarker(new MarkerOptions()
					.position(myloc).title("My Pickup").icon(iconBitmap));
		} else {
			findViewById(R.id.center_marker)
					.setVisibility(View.VISIBLE);
		}
		googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc, 16));
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try 
		{
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == RESULT_OK)
			{
				// Passes success back to the opener with an empty intent.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		} 
		catch (Exception e) 
		{
			ErrorUtil.handleError(this.getClass(), RideeAcceptRelaseActivity.this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * Posts an accept request and handles the reply. params[0] is the URL. For
	 * ACCEPT_RIDE_CONFIRM_URL, params[1] is the body to send; for any other URL the body comes
	 * from getJSonValues.
	 */
	private class AcceptRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try{
			super.onPreExecute();
			pd = new ProgressDialog(RideeAcceptRelaseActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Accepting Ride..");
			pd.show();
			} catch (Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Stays empty when the request throws, so onPostExecute reports an empty server
			// response.
			String response = "";
			HttpProcess httpprocess = null;
			try 
			{
				String requestJSon;
				if(params[0].equals(RestApiConstants.ACCEPT_RIDE_CONFIRM_URL))
					requestJSon = params[1];
				else
					requestJSon = getJSonValues();
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(
						RideeAcceptRelaseActivity.this, params[0],
						requestJSon, ConnectionConstants.REQUEST_POST, null,
						true);
			} 
			catch (Exception e) 
			{								
				ErrorUtil.handleError(this.getClass(),
						RideeAcceptRelaseActivity.this, ErrorSource.OPERATION_ERROR,
						e);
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
						// Only a status.status of exactly "SUCCESS" counts; anything else shows
						// the server message as an error. A SUCCESS without a result object does
						// nothing further and leaves the screen open.
						if (jjb.optString("status").equals("SUCCESS")) {
							Intent intent = new Intent();
							if (!jb.isNull("result")) {
								JSONObject resobj = jb.getJSONObject("result");
								// A moved pickup point makes the server return a rideAcceptForm
								// with a new fare, which must be confirmed before the ride is
								// accepted.
								if (isCheckinChanged) {
									final JSONObject rideAcceptForm= resobj.getJSONObject("rideAcceptForm");
									String msg= jjb.optString("message");
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											RideeAcceptRelaseActivity.this);

									alertDialogBuilder.setTitle("Change in Fare");
									alertDialogBuilder
											.setMessage(
													Html.fromHtml(msg+"<br><b><font size =\"18\"> New fare is "+getResources()
									                .getString(R.string.Rs)+" "+rideAcceptForm.optString("fare")+"/-"+"</b></font> <br> Note: Your Pickup Point will be adjusted to coincide with Rider's route")).setCancelable(false)
											.setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															// Cleared before the confirm post, so its SUCCESS
															// reply takes the else branch below and finishes the
															// activity instead of asking again.
															isCheckinChanged = false;
									
									NetworkConnection network = new NetworkConnection();
									network.setOnConnectedListener(new OnConnectedListener() {
										
										@Override
										public void httpConnect() {
											try
											{
														// Sends the server's own rideAcceptForm back
														// unchanged as the confirm body.
														new AcceptRide()
																.execute(
																		RestApiConstants.ACCEPT_RIDE_CONFIRM_URL,
																		rideAcceptForm
																				.toString());	
													}
											catch(Exception e)
											{
												ErrorUtil.handleError(this.getClass(), RideeAcceptRelaseActivity.this, ErrorSource.OPERATION_ERROR, e);
											}
										}
									});
									network.isOnline(RideeAcceptRelaseActivity.this);
									
							}
							})
							.setNegativeButton(
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// Declining only closes the dialog; the ride is not
											// accepted, and isCheckinChanged stays set, so the
											// next accept asks again.
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
								}
								else
								{
									if (!resobj.isNull("user")) {
										JSONObject user = resobj
												.getJSONObject("user");
										// Replaces the shared user JSON that isSetupComplete and
										// onCreate read from.
										SellelorApplication.jsonObject = user;
										// The balance is parsed as a double and truncated toward
										// zero, so "152.75" becomes 152. An empty value throws,
										// which skips the rest of this branch, including finish.
										int balance = (int)Double.parseDouble(user
												.optString("balanceAmount"));
										SellelorApplication.loggedInUser
												.setBalanceAmount(balance);
									}
									// Passes the refreshed matches back to the opener as a JSON
									// string under "rideMatches".
									if (!resobj.isNull("rideMatches"))
										intent.putExtra("rideMatches", resobj
												.getJSONObject("rideMatches")
												.toString());
									
									setResult(RESULT_OK, intent);
									finish();
									// The toast uses this activity as its context after finish has
									// already been called.
									Toaster.show(
											RideeAcceptRelaseActivity.this,
											jjb.optString("message"));
								}
							}
						} 
						else 
						{
							Toaster.showError(
									RideeAcceptRelaseActivity.this,
									jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(this.getClass(),
							RideeAcceptRelaseActivity.this,
							ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(),
						RideeAcceptRelaseActivity.this, ErrorSource.OPERATION_ERROR,
						e);
			} finally {
				// The progress dialog is dismissed on every path, including parse errors, and any
				// failure while dismissing is ignored.
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e2) {
				}
			}
		}
	}
	
	/**
	 * Returns true only when the shared user JSON is non-null, non-empty and has a non-empty
	 * rideeSetup object. A JSONException from the shared object propagates to the caller.
	 */
	private boolean isSetupComplete() throws JSONException
	{
		boolean res = false;
		JSONObject jb = SellelorApplication.jsonObject;
		if (jb != null && jb.length() > 0 && !jb.isNull("rideeSetup"))
		{
			JSONObject rideesetup = jb.getJSONObject("rideeSetup");
			if (rideesetup != null && rideesetup.length() > 0) 
				res = true;
		}
		return res;
	}
}
