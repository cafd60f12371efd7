/*
 * Shows the rider's active ride on a Google map: the direction, the route line, and a marker and a
 * list row for each ridee, with refresh, call and cancel actions. Once the map is ready it either
 * draws the reply passed in the "result" extra or posts the ride id to the track endpoint through
 * TrackRide. Both paths end in setPostData, which rebuilds the map and the list from scratch.
 * ride_id is shared by the fetch, the cancel screen and setPostData, which may replace it with the
 * id in the reply. Cancelling goes through CancelRideResonActivity, and a RESULT_OK from it closes
 * this screen.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Track Ride" screen of the rider's active ride: its direction, route and ridees, with refresh,
 * call and cancel. It draws the "result" extra (a start-ride or track reply) or fetches the ride.
 */
public class RiderTrackRideeActivity extends Activity
{
	/**
	 * Null until onMapReady runs; setPostData and getRideeRow draw on it.
	 */
	GoogleMap googleMaps;
	/**
	 * Starts from the extra or the session and is overwritten by each successful reply that
	 * carries a rideId.
	 */
	String ride_id;
	/**
	 * The reply handed over in the "result" extra; when null or empty the ride is fetched instead.
	 */
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, otherwise the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.rider_track_ride);
			((TextView) findViewById(R.id.txt_header)).setText("Track Ride");
			Bundle incoming = getIntent().getExtras();
			// A pushed ride id is used as is; otherwise the rider's own ride id from the session.
			if (incoming != null && incoming.containsKey("ride_id")) {
				ride_id = incoming.getString("ride_id");
			} else {
				ride_id = new SessionManager(this).getRideeId();
			}
			// Removes the status bar notification whose id was passed with the extras.
			if (incoming != null && incoming.containsKey("notificationid")) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(incoming.getInt("notificationid"));
			}
			if (incoming != null && incoming.containsKey("result")) {
				result = incoming.getString("result");
			}
			MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
			// The ride is drawn (or fetched) only once the map exists.
			fragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						googleMaps = googleMap;
						googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						googleMaps.getUiSettings().setZoomGesturesEnabled(true);
						if (result != null && result.length() > 0) {
							setPostData(result);
						} else {
							trackRide();
						}
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.refresh).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						trackRide();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			TextView cancel = (TextView) findViewById(R.id.txt_header_right);
			cancel.setText("Cancel Ride");
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A successful cancel returns RESULT_OK, and onActivityResult closes this screen.
						startActivityForResult(new Intent(RiderTrackRideeActivity.this, CancelRideResonActivity.class).putExtra("rideid", ride_id), 415);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.PAGE_LOAD_ERROR, e); 
		}
	}

	/**
	 * Starts TrackRide only through the NetworkConnection listener's httpConnect callback; a new
	 * task is built each time because an AsyncTask runs once.
	 */
	private void trackRide() {
		NetworkConnection network = new NetworkConnection();
		network.setOnConnectedListener(new OnConnectedListener() {
			public void httpConnect() {
				new TrackRide().execute();
			}
		});
		network.isOnline(RiderTrackRideeActivity.this);
	}

	private class TrackRide extends AsyncTask<String, Void, String> {
		/**
		 * Shown before the request and dismissed in onPostExecute's finally, whatever setPostData
		 * does.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(RiderTrackRideeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Tracking Ride..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				JSONObject jb = new JSONObject();
				jb.put("rideId", ride_id);
				// Posts {"rideId": ride_id}; on an exception the empty string is returned and
				// reported as an empty server response.
				response = new HttpProcess().getInputStreamFromServer(RiderTrackRideeActivity.this, RestApiConstants.RIDER_TRACK_RIDER_URL, jb.toString(), ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					setPostData(result);
				} else {
					ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Expects {"status":{"status","message"},"result":{rideId, rideDirection, route{overviewPolyline},
	 * ridees[{userName, mobileNo, pickupAddress, pickupTime, pickupLocation{lat,lng}, rideUserStatus}]}};
	 * "result" may be an object or its JSON text. FAILURE closes the screen with the message.
	 */
	private void setPostData(String result) {
		try {
			// A string that is not JSON throws here and is reported as OPERATION_ERROR, with
			// nothing redrawn.
			JSONObject jb = new JSONObject(result);
			if (!jb.isNull("status")) {
				JSONObject jjb = jb.getJSONObject("status");
				String status = jjb.optString("status");
				// Only SUCCESS and FAILURE are handled; any other status changes nothing on
				// screen.
				if (status.equals("SUCCESS")) {
					// getString turns an object value into its JSON text, so parsing it again
					// handles both forms of result; a missing result throws and nothing is drawn.
					JSONObject res = new JSONObject(jb.getString("result"));
					// Keeps the current id when the reply has no rideId, so later refreshes and
					// the cancel screen use the latest known id.
					ride_id = res.optString("rideId", ride_id);
					String direction = res.optString("rideDirection");
					// Only "OFFICE" in any case, such as "office", shows the office icon; any
					// other value, empty included, shows home.
					if (direction.equalsIgnoreCase("OFFICE")) {
						((ImageView) findViewById(R.id.imgview_ride_direction)).setImageResource(R.drawable.office);
						((TextView) findViewById(R.id.txtview_ride_direction)).setText(getString(R.string.to_office));
					} else {
						((ImageView) findViewById(R.id.imgview_ride_direction)).setImageResource(R.drawable.home);
						((TextView) findViewById(R.id.txtview_ride_direction)).setText(getString(R.string.to_home));
					}
					// Markers and route are drawn again from this reply.
					googleMaps.clear();
					// A reply without a route draws no line but still gets the ridee markers and
					// rows.
					if (!res.isNull("route")) {
						MapsUtil.drawAPoly(this, res.getJSONObject("route").optString("overviewPolyline"), googleMaps, true, true, direction);
					}
					LinearLayout rideeList = (LinearLayout) findViewById(R.id.ridee_list);
					// Emptying the list first keeps a refresh from adding a second row per ridee.
					rideeList.removeAllViews();
					JSONArray ridees = res.optJSONArray("ridees");
					// A missing ridees array leaves the list and map without ridees; a row that
					// throws stops the loop, and the rows already added stay.
					for (int i = 0; ridees != null && i < ridees.length(); i++) {
						rideeList.addView(getRideeRow(rideeList, ridees.getJSONObject(i)));
					}
				} else if (status.equals("FAILURE")) {
					finish();
					Toaster.show(RiderTrackRideeActivity.this, jjb.optString("message"));
				}
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * One ridee row (name, pickup point and time, status, call) and the ridee's pickup marker.
	 */
	private View getRideeRow(LinearLayout parent, final JSONObject ridee) throws JSONException {
		// Inflated against the list with attachToRoot false; the caller adds it, so the row is
		// attached once.
		View row = getLayoutInflater().inflate(R.layout.rider_track_ridee_item, parent, false);
		((TextView) row.findViewById(R.id.username)).setText(ridee.optString("userName"));
		((TextView) row.findViewById(R.id.pickup_point)).setText(ridee.optString("pickupAddress"));
		((TextView) row.findViewById(R.id.pickup_time)).setText(ridee.optString("pickupTime").concat(" Pickup"));
		((TextView) row.findViewById(R.id.ride_status)).setText(ridee.optString("rideUserStatus"));
		// Without pickupLocation the row is shown but no marker is placed. lat and lng are read as
		// text, so "12.97" parses to 12.97; a missing value gives "" and throws
		// NumberFormatException, which reaches setPostData's handler and stops the remaining rows.
		if (!ridee.isNull("pickupLocation")) {
			JSONObject pickupLocation = ridee.getJSONObject("pickupLocation");
			googleMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(pickupLocation.optString("lat")), Double.parseDouble(pickupLocation.optString("lng"))))
					.title(ridee.optString("userName"))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ridee_marker)));
		}
		((ImageView) row.findViewById(R.id.call)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ridee is final so the click reads this ridee's own number; ACTION_CALL dials
					// directly, and if the call cannot start the exception is reported as
					// OPERATION_ERROR.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ridee.optString("mobileNo"))));
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
		return row;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// The only screen started for a result is the cancel screen.
			if (resultCode == RESULT_OK) {
				// Any RESULT_OK closes the screen, whatever the request code; leaving the cancel
				// screen with back gives RESULT_CANCELED and keeps this one open.
				finish();
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RiderTrackRideeActivity.this, ErrorSource.OPERATION_ERROR, e);
		}
	}
}
