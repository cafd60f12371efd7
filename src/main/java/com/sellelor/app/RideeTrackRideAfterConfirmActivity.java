/*
 * Shows a ride being tracked on a map for the person riding, with the driver's details, the route,
 * the fare and the pickup point. onCreate wires up the header buttons and asks for the map
 * asynchronously. When the map is handed over, the ride id is read from the launch extras or the
 * session, and an optional pickup confirmation is sent. Once the map has rendered, a response
 * passed in through the extras is drawn, or a fresh one is fetched by TrackRide. setPostData turns
 * a response into views and markers on the shared googleMaps. Between onResume and onPause,
 * mReceiveLocation moves only the driver marker when a location broadcast arrives.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by the map callbacks, both AsyncTasks and the broadcast receiver; ride_id is
 * also read on the background thread by getJSonValues.
 */
public class RideeTrackRideAfterConfirmActivity extends FragmentActivity {
	/**
	 * Null until onMapReady runs; addRiderMarker checks for null, while setMarker does not.
	 */
	GoogleMap googleMaps;
	/**
	 * Shown from onCreate until the map is loaded with a passed-in result, or until
	 * TrackRide.onPreExecute replaces it with its own dialog.
	 */
	ProgressDialog mapLoading;
	GPSTracker gpsTracker;
	/**
	 * Set by setPostData from vehicleType before the driver marker is drawn, so addRiderMarker
	 * picks the matching icon.
	 */
	boolean isCar = true;
	/**
	 * Sent as rideId by getJSonValues and passed to the release screen as "rideid".
	 */
	String ride_id;
	SharedPreferences prefs;
	/**
	 * A response passed in the "result" extra; when non-empty, onMapLoaded draws it without a
	 * network call.
	 */
	String result;
	/**
	 * Kept so that setMarker can remove the previous pickup marker before adding a new one.
	 */
	private Marker currentMarker;
	/**
	 * Kept so that addRiderMarker and the receiver replace the driver marker instead of stacking
	 * copies.
	 */
	Marker mRider;
	LocalBroadcastManager localBroadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, or the window feature cannot be requested.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// setup splunkMint
			AppUtil.setupSplunk(RideeTrackRideAfterConfirmActivity.this);
			// layout
			setContentView(R.layout.ridee_trackride_after_confirm_activity);
			ViewGroup mapHost = (ViewGroup) findViewById(R.id.mapHost);
			mapHost.requestTransparentRegion(mapHost);

			TextView rightText = (TextView) findViewById(R.id.txt_header_right);
			// Stays hidden until setPostData finds at least one entry in rideActions.
			rightText.setVisibility(View.GONE);

			findViewById(R.id.imgview_ridee_trackride_help).setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// The help section is passed through a static field, so it must be set
						// before startActivity.
						HelpActivity.helpUrlPart = "#rideetrackride";
						Intent i = new Intent(RideeTrackRideAfterConfirmActivity.this, HelpActivity.class);
						startActivity(i);	
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
					}				
				}
			});

			gpsTracker = new GPSTracker(RideeTrackRideAfterConfirmActivity.this);
			localBroadcastManager = LocalBroadcastManager.getInstance(RideeTrackRideAfterConfirmActivity.this);
			// The dialog cannot be dismissed by tapping outside it, which blocks the screen until
			// map loading ends.
			mapLoading = new ProgressDialog(RideeTrackRideAfterConfirmActivity.this);
			mapLoading.setCanceledOnTouchOutside(false);
			mapLoading.setMessage("Loading map..");
			mapLoading.show();
			MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(com.sellelor.app.R.id.map);
			// All ride loading starts inside this callback, so googleMaps is already set when
			// those responses are drawn.
			fragment.getMapAsync(new OnMapReadyCallback() { 
				 
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						 googleMaps = googleMap;
						 googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						 googleMaps.getUiSettings().setZoomGesturesEnabled(true);
						 googleMaps.setMyLocationEnabled(false);
						 googleMaps.getUiSettings().setMyLocationButtonEnabled(false);

						 Bundle incoming = getIntent().getExtras();
						 if(incoming != null) {
							 // The session's id is used when the extras lack "ride_id".
							 if(incoming.containsKey("ride_id")) {
								 ride_id = incoming.getString("ride_id");
							 } else {
								 SessionManager sessionManager = new SessionManager(RideeTrackRideAfterConfirmActivity.this);
								 ride_id = sessionManager.getRiderId();
							 }
							 // Clears the notification that opened this screen, using the id it
							 // carried.
							 if(incoming.containsKey("notificationid")) {
								 int noti_id = incoming.getInt("notificationid");
								 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								 mNotificationManager.cancel(noti_id);
							 }
							 // Only the presence of the key matters; its value is never read.
							 if(incoming.containsKey("isChkAct")) {
								 NetworkConnection network = new NetworkConnection();
								 network.setOnConnectedListener(new OnConnectedListener() {
									 public void httpConnect() {
										 try {
											 // The endpoint is passed as params[0], which
											 // ConfirmPickUpRide uses as its URL.
											 new ConfirmPickUpRide(RideeTrackRideAfterConfirmActivity.this).execute(RestApiConstants.CONFIRM_PICKUP_RIDE_URI);
										 } catch (Exception e) {
											 ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
										 }
									 }
								 });
								 network.isOnline(RideeTrackRideAfterConfirmActivity.this);
							 }
							 // Read here but used only later, in onMapLoaded.
							 if(incoming.containsKey("result")) {
								 result = incoming.getString("result");
							 }
						 } else {
							 // Without extras, tracking is requested at once; onMapLoaded then
							 // finds result null and requests it again.
							 SessionManager sessionManager = new SessionManager(RideeTrackRideAfterConfirmActivity.this);
							 ride_id = sessionManager.getRiderId();
							 NetworkConnection network = new NetworkConnection();
							 network.setOnConnectedListener(new OnConnectedListener() {
								 public void httpConnect() {
									 try {
										 new TrackRide().execute();
									 } catch (Exception e) {
										 ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
									 }
								 }
							 });
							 network.isOnline(RideeTrackRideAfterConfirmActivity.this);
						 }
						 
						 // Runs after the map has rendered, so drawing waits for tiles as well as
						 // for the map object.
						 googleMaps.setOnMapLoadedCallback(new OnMapLoadedCallback() {

							@Override
							public void onMapLoaded() {
								try {
									 // This branch starts no TrackRide, so the loading dialog has
									 // to be dismissed here.
									 if(result != null && result.length() > 0) {
										if(mapLoading != null) {
											mapLoading.dismiss();
										}
										setPostData(result);
									 } else {
										 NetworkConnection network = new NetworkConnection();
										 network.setOnConnectedListener(new OnConnectedListener() {
											public void httpConnect() {
												new TrackRide().execute();
											}
										 });
										 network.isOnline(RideeTrackRideAfterConfirmActivity.this);
									}
								} catch (Exception e) {
								ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
								
							}
						 });
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			// Refresh fetches again; setPostData clears the map before redrawing, so nothing is
			// duplicated.
			findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {
							public void httpConnect() {
								new TrackRide().execute();
							}
						});
						network.isOnline(RideeTrackRideAfterConfirmActivity.this);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			TextView header=(TextView) findViewById(R.id.txt_header);
			header.setText("Track Ride");
			LinearLayout backarrow=(LinearLayout) findViewById(R.id.header_backarrow);
			
			backarrow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	
	
	
	  @Override
	  protected void onDestroy() {
			 try {
				 super.onDestroy();
				 if(localBroadcastManager == null) {
					 localBroadcastManager = LocalBroadcastManager.getInstance(RideeTrackRideAfterConfirmActivity.this);
				 }
				 // Errors here are only logged, because the activity is already being destroyed.
				 localBroadcastManager.unregisterReceiver(mReceiveLocation);
			 } catch (Exception e) {
				 LogUtil.logError(this.getClass(), e.getMessage(), e);
			 }
	  }
	  /**
	   * riderName becomes the marker title; callers pass the age text, for example "5 mins ago".
	   */
	  private void addRiderMarker(double latitude, double longitude, String riderName) {
		 if(googleMaps != null) {
			 BitmapDescriptor iconBitmap;
			 // isCar must already be set by setPostData for the icon to match the vehicle.
			 if(isCar) {
				 iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.rider_marker);
			 } else {
				 iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.rider_marker_bike);
			 }
			 if(mRider != null) {
				 mRider.remove();
			 }
			 mRider = googleMaps.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
	                  .title(riderName)
	                  .icon(iconBitmap));
		 }
	 }
	
	/**
	 * Assumes googleMaps is set; a null map throws into the caller's catch in setPostData.
	 */
	private void setMarker(double lat, double lon) {
		BitmapDescriptor iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ridee_marker);
		
		if(currentMarker != null) {
			currentMarker.remove();
		}
		
		final LatLng myloc = new LatLng(lat, lon);
		currentMarker = googleMaps.addMarker(new MarkerOptions().position(myloc)
                .title("My Pickup")
                .icon(iconBitmap));
	}
	/**
	 * Posts the ride id to the track endpoint and hands the reply to setPostData; execute() is
	 * called with no arguments and params is never read.
	 */
	private class TrackRide extends AsyncTask<String, Void, String>{
        ProgressDialog pd;
    	@Override
		protected void onPreExecute() {
    		try {
    			super.onPreExecute();
    			// Drops the map dialog so that only one progress dialog is on screen.
    			if(mapLoading != null) {
    				 mapLoading.dismiss();
    			 }
    			 pd = new ProgressDialog(RideeTrackRideAfterConfirmActivity.this);
    			 pd.setCanceledOnTouchOutside(false);
    			 pd.setMessage("Tracking Ride..");
    			 pd.show();
    		} catch (Exception e) {
    			LogUtil.logError(this.getClass(), e.getMessage(), e);
    		}
		}

	    @Override
	    protected String doInBackground(String... params) {
	    	// Stays empty when the request fails, and onPostExecute then draws nothing.
	    	String response = "";
	    	try {
	    		String requestJSon = getJSonValues();
	    		HttpProcess httpprocess = new HttpProcess();
	    		response = httpprocess.getInputStreamFromServer(RideeTrackRideAfterConfirmActivity.this, RestApiConstants.RIDEE_TRACK_RIDER_URL, requestJSon, ConnectionConstants.REQUEST_POST, null, true);
	    	} catch (Exception e) {
	    		ErrorUtil.handleError(this.getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
	    	}
	    	return response;
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	super.onPostExecute(result);
	            // An empty reply leaves the screen as it was, but the finally block still closes
	            // the dialog.
	            if (result != null && result.length() > 0) {
	            	setPostData(result);
	            }
	        } catch (Exception e) {
	            ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
	        } finally {
	        	 try {
		        	if(pd != null) {
		        		pd.dismiss();
		        	}
	        	} catch (Exception e) {}
	        }
	    }
	}
	
	/**
	 * Expects {"status":{"status","message"},"result":...}; any other status value, or a null
	 * status, does nothing.
	 */
	private void setPostData(String result) {
    	try {
			JSONObject jb = new JSONObject(result);
			if(!jb.isNull("status")) {
				JSONObject jjb = jb.getJSONObject("status");
				String status = jjb.optString("status");
				if(status.equals("SUCCESS")) {
					if(googleMaps != null) {
						// Removes the old polyline and markers so that a refresh redraws from
						// scratch.
						googleMaps.clear();
					}
					startService(new Intent(this, RideeLocationUpdateService.class)); // pings the ridee's position while the ride is tracked
					// result is read as text and parsed again, so either an embedded object or a
					// JSON-encoded string works.
					JSONObject res = new JSONObject(jb.getString("result"));
					// riderDetails, rideActions and route are required; a missing one throws
					// JSONException into the catch, and the later steps are skipped.
					final JSONObject riderDetails = res.getJSONObject("riderDetails");
					
					((TextView) findViewById(R.id.vehicleDetails)).setText(res.optString("vehicleDetails"));
					String vehicleType = res.optString("vehicleType");
					// The match ignores case, so "two_wheeler" also selects the bike icon; any
					// other value, empty included, means car.
					if(vehicleType.equalsIgnoreCase("TWO_WHEELER")) {
						isCar =  false;
					} else {
						isCar = true;
					}
					JSONArray rideActions = res.getJSONArray("rideActions");
					final String direction = res.optString("rideDirection");
					// Any non-empty action list shows Release Ride, and request code 414 leads to
					// onActivityResult.
					if(rideActions.length() > 0) {
						findViewById(R.id.txt_header_right).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.txt_header_right)).setText("Release Ride");
						findViewById(R.id.txt_header_right).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try { 
									Bundle bund = new Bundle();
									bund.putString("rideid", ride_id);
									Intent i = new Intent(RideeTrackRideAfterConfirmActivity.this, ReleaseRideReasonActivity.class).putExtras(bund);
									startActivityForResult(i, 414);
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
					}
					// An empty riderDetails object skips the name, photo, marker and call button.
					if(riderDetails.length() >  0) {
						((TextView) findViewById(R.id.username)).setText(riderDetails.optString("userName"));
						String imgUri = riderDetails.optString("photoUri");
						setImage(RideeTrackRideAfterConfirmActivity.this, (ImageView) findViewById(R.id.user_pic),imgUri);
						if(!riderDetails.isNull("currentLocation")) {
							JSONObject currentLocation = riderDetails.getJSONObject("currentLocation");
							// The coordinates sit in a nested currentLocation object, and the
							// minutes sit beside it; an absent lat or lng gives "", and
							// parseDouble then throws into the catch.
							if(!currentLocation.isNull("currentLocation")) {
								JSONObject position = currentLocation.getJSONObject("currentLocation");
								int recordedTime = currentLocation.optInt("timeLapsedSinceTrackMins");
								String recordedTimeStr = getTrackTimeAsString(recordedTime);
								addRiderMarker(Double.parseDouble(position.optString("lat")), Double.parseDouble(position.optString("lng")), recordedTimeStr);
							}
						}
						findViewById(R.id.call).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									// ACTION_CALL dials directly and needs the CALL_PHONE
									// permission; a missing number becomes "tel:".
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + riderDetails.optString("mobileNo")));
									startActivity(intent);
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
					}
					
					JSONObject route = res.getJSONObject("route");
					// An empty route object skips the polyline, fare, direction, pickup time and
					// pickup marker.
					if(route.length() > 0) {
						String polyline = route.optString("overviewPolyline");
						MapsUtil.drawAPoly(this, polyline, googleMaps, true, false, direction);
						((TextView) findViewById(R.id.ridee_ride_amount)).setText(getResources().getString(R.string.Rs) + route.optString("fare"));
						String pickup_time = route.optString("pickupTime");
						// An empty time shows as "N/A Pickup".
						if(Util.isEmpty(pickup_time))
							pickup_time="N/A";
						// Only "OFFICE", in any case, shows the office label; any other direction,
						// empty included, shows home.
						if(direction.equalsIgnoreCase("OFFICE"))
						{
							((ImageView) findViewById(R.id.imgview_ride_direction)).setImageResource(R.drawable.office);
							((TextView) findViewById(R.id.txtview_ride_direction)).setText(getString(R.string.to_office));
							findViewById(R.id.layout_ride_direction).setVisibility(View.VISIBLE);
						}
						else {
							((ImageView) findViewById(R.id.imgview_ride_direction)).setImageResource(R.drawable.home);
							((TextView) findViewById(R.id.txtview_ride_direction)).setText(getString(R.string.to_home));
							findViewById(R.id.layout_ride_direction).setVisibility(View.VISIBLE);	
						}
						((TextView) findViewById(R.id.pickup_time)).setText(pickup_time.concat(" Pickup"));
						if(!route.isNull("pickupLocation")) {
							JSONObject pickupLocation = route.getJSONObject("pickupLocation");
							setMarker(Double.parseDouble(pickupLocation.optString("lat")), Double.parseDouble(pickupLocation.optString("lng")));
						}
					}
				} else if(status.equals("FAILURE")) {
					// FAILURE closes the screen and shows the server's message.
					finish();
					String msg = jjb.optString("message");
					Toaster.show(RideeTrackRideAfterConfirmActivity.this, msg);
				}
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
		}
	}
	
	/**
	 * The ic_account placeholder covers loading, an empty uri and failure; RGB_565 uses 2 bytes
	 * per pixel instead of the 4 of ARGB_8888.
	 */
	private void setImage(Activity act, ImageView image, String url) {
		ImageLoader imageloader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(act).build();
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
     * Builds the body {"rideId": ...}. It falls back to the session's ride id of the joined ride
     * (getRiderId) when ride_id is null or empty.
     */
    private String getJSonValues() throws JSONException {
    	// For example, ride_id "R7" gives {"rideId":"R7"}.
    	JSONObject jb = new JSONObject();
    	if(ride_id != null && ride_id.length() > 0) {
    		jb.put("rideId", ride_id);
    	} else {
    		SessionManager sessionManager = new SessionManager(RideeTrackRideAfterConfirmActivity.this);
    		jb.put("rideId", sessionManager.getRiderId());
    	}
    	return jb.toString();
    }

    /**
     * Shares the response shape with setPostData but only moves the driver marker, without
     * clearing the map, so the route stays. A missing or malformed payload ends in the catch.
     */
    private BroadcastReceiver mReceiveLocation = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		try {
    			String result = intent.getStringExtra("result");
    			JSONObject jb = new JSONObject(result);
    			if(!jb.isNull("status")) {
    				String status = jb.getJSONObject("status").optString("status");
    				if(status.equals("SUCCESS")) {
    					JSONObject res = new JSONObject(jb.getString("result"));
    					JSONObject riderDetails = res.getJSONObject("riderDetails");
    					if(!riderDetails.isNull("currentLocation")) {
							JSONObject currentLocation = riderDetails.getJSONObject("currentLocation");
							if(!currentLocation.isNull("currentLocation")) {
								JSONObject position = currentLocation.getJSONObject("currentLocation");
								int recordedTime = currentLocation.optInt("timeLapsedSinceTrackMins");
								String recordedTimeStr = getTrackTimeAsString(recordedTime);
								addRiderMarker(Double.parseDouble(position.optString("lat")), Double.parseDouble(position.optString("lng")), recordedTimeStr);
							}
						}
    				}
    			}
    		} catch (Exception e) {
    			ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
    		}
    	}
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
    		super.onActivityResult(requestCode, resultCode, data);
    		// requestCode is not checked, so any child returning RESULT_OK closes this screen.
    		if(resultCode == RESULT_OK) {
    			finish();
    		}
    	} catch (Exception e) {
    		ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
    	}
    }
    
    /**
     * Posts the ride id to the URL in params[0] without a progress dialog and shows the server's
     * message as a toast.
     */
    private class ConfirmPickUpRide extends AsyncTask<String, Void, String> {
    	Context context;

    	public ConfirmPickUpRide(Context context) {
    		this.context = context;
    	}

    	@Override
    	protected String doInBackground(String... params) {
    		String response = "";
    		try {
    			String requestJSon = getJSonValues();
    			HttpProcess httpprocess = new HttpProcess();
    			// The context passed to the constructor is used for the request, not the activity
    			// reference.
    			response = httpprocess.getInputStreamFromServer(context, params[0], requestJSon, ConnectionConstants.REQUEST_POST, null, true);
    		} catch (Exception e) {
    			ErrorUtil.handleError(this.getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
    		}
    		return response;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		try {
    			super.onPostExecute(result);
    			if (result != null && result.length() > 0) {
    				JSONObject jb = new JSONObject(result);
    				if(!jb.isNull("status")) {
    					JSONObject jjb = jb.getJSONObject("status");
    					String status = jjb.optString("status");
    					if(status.equals("SUCCESS")) {
    						Toaster.show(RideeTrackRideAfterConfirmActivity.this, jjb.optString("message"));
    					} else {
    						Toaster.showError(RideeTrackRideAfterConfirmActivity.this, jjb.optString("message"));
    					}
    				}
    			} else {
    				// An empty reply, including one left by a failed request, is reported as an
    				// empty server response.
    				ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
    			}
    		} catch (Exception e) {
    			ErrorUtil.handleError(getClass(), RideeTrackRideAfterConfirmActivity.this, ErrorSource.OPERATION_ERROR, e);
    		}
    	}
    }

    /**
     * optInt gives 0 for a missing value, so 0 or below gives "few secs ago", and 12 gives "12
     * mins ago".
     */
    private  String getTrackTimeAsString(int trackTime) {
    	String trackTimeStr = "few secs ago";
    	if(trackTime > 0) {
    		trackTimeStr = String.valueOf(trackTime).concat(" mins ago");
    	}
    	return trackTimeStr;
    }
    
    @Override
    protected void onResume() {
    	 try {
			super.onResume();
			 if(localBroadcastManager == null) {
				 localBroadcastManager = LocalBroadcastManager.getInstance(RideeTrackRideAfterConfirmActivity.this);
			 }
			 // Receives only this action, and only while the screen is resumed; onPause removes
			 // it.
			 localBroadcastManager.registerReceiver(mReceiveLocation, new IntentFilter("com.sellelor.GET_RIDER_LOCATION"));
    	 } catch (Exception e) {
    		 LogUtil.logError(this.getClass(), e.getMessage(), e);
    	 }
	}
    
    @Override
    protected void onPause() {
    	 try {
    		 super.onPause();
    		 if(localBroadcastManager == null) {
				 localBroadcastManager = LocalBroadcastManager.getInstance(RideeTrackRideAfterConfirmActivity.this);
			 }
			 // Unregistering here stops location broadcasts from drawing while the screen is in
			 // the background.
			 localBroadcastManager.unregisterReceiver(mReceiveLocation);
    	 } catch (Exception e) {
    		 LogUtil.logError(this.getClass(), e.getMessage(), e);
    	 }
	}
}
