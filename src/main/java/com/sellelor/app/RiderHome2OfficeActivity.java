/*
 * Drives the second of three rider setup screens. It shows a map, fetches driving routes from the
 * user's address to the facility address, lets the rider cycle through alternatives and pick a
 * usual start time, then either hands the chosen route to the next setup step or posts the whole
 * setup to the server. onCreate wires the buttons and asks for the map asynchronously. Once the
 * map is ready and the network check passes, GetRoute fetches and draws the routes, and
 * setRoutedData copies the shown route into the polyline, points, time and distance fields that
 * getJSonValues later reads. Whether SellelorApplication.jsonObject already holds a riderSetup
 * decides if the screen edits saved data (Save shown, saved time and polyline reused) or starts
 * fresh.
 */
package com.sellelor.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adodis.httputil.HttpUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.customviews.CustomTimePickerDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.model.MapLine;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderHome2OfficeActivity extends FragmentActivity {

	/**
	 * Assigned only in onMapReady and null until then, so setLocation, setMarker and route drawing
	 * must not run before that callback.
	 */
	GoogleMap googleMaps;
	/**
	 * Starts at -1 and is replaced in onCreate: 9:00 for a new setup, or the saved time parsed by
	 * fillVehicle. The time picker opens with these values.
	 */
	int hour = -1;
	int minute;
	private static final String TIMEPICKER = "TIMEPICK";
	/**
	 * Index of the route drawn on the next alternate-routes tap. setNextRoute advances it and
	 * wraps it back to 0.
	 */
	int selected_route_which = 0;
	/**
	 * points, time, polyline and distance are filled by setRoutedData from the route on screen.
	 * They keep these empty defaults if no route has loaded, and getJSonValues sends them as they
	 * are.
	 */
	JSONArray points = new JSONArray();
	String time = "";
	String polyline = "";
	String distance = "";
	String rider_usual_time_H_O;
	/**
	 * Vehicle JSON text from the "data" extra. getJSonValues parses it, so it must be present and
	 * valid JSON before Next or Save are used.
	 */
	String json_data;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.ride_home_office_activity);

			ViewGroup parent = (ViewGroup) findViewById(R.id.mapHost); // mapHost is the space created in the layout for the map
			parent.requestTransparentRegion(parent);

			TextView txt_section = (TextView) RiderHome2OfficeActivity.this
					.findViewById(R.id.txt_header);
			txt_section.setText("Rider Setup (Step 2 of 3)");
			
			// Extras may be absent, in which case json_data stays null.
			Bundle incoming = getIntent().getExtras();

			if (incoming != null) {

				if (incoming.containsKey("data")) {
					json_data = incoming.getString("data");
				}
			}
			
			findViewById(R.id.rider_home_office_help)
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// The help section is passed through a static field instead of an intent
						// extra, so it has to be set before startActivity.
						HelpActivity.helpUrlPart = "#ridersetup2of3";
						Intent i = new Intent(RiderHome2OfficeActivity.this,HelpActivity.class);
						startActivity(i);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
					}
				}
			});

			findViewById(R.id.rider_backbtn)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								onBackPressed();
							} catch (Exception e) {
								ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
							}
						}
					});
			
			findViewById(R.id.header_backarrow)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							try {
								Intent intent = new Intent();
								// RESULT_FIRST_USER is the same code that onActivityResult forwards when a
								// later step returns it.
								setResult(RESULT_FIRST_USER, intent);
								finish();
							} catch (Exception e) {
								ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
							}
						}
					});
			
			// Save is only visible for an existing setup (it is hidden at the end of onCreate
			// otherwise). UpdateRide is started from the listener registered before isOnline is
			// called.
			findViewById(R.id.txt_header_right)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							NetworkConnection network = new NetworkConnection();
							network.setOnConnectedListener(new OnConnectedListener() {

								@Override
								public void httpConnect() {
									try {
										new UpdateRide().execute();
									} catch (Exception e) {
										ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
									}
								}
							});
							network.isOnline(RiderHome2OfficeActivity.this);
						}
					});
			
			findViewById(R.id.rider_nextbtn)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								// Proceeds only once a time is chosen. It sends the route JSON
								// plus the numeric hour and minute, and the next step's result
								// comes back through onActivityResult.
								if (isValuesFilled()) {
									Intent intent = new Intent(
											RiderHome2OfficeActivity.this,
											RiderOffice2HomeActivity.class);
									Bundle bund = new Bundle();
									bund.putString("data",
											getJSonValues());
									bund.putInt("starthour", hour);
									bund.putInt("startmin", minute);
									intent.putExtras(bund);
									// Request code 21 is not checked on return; onActivityResult
									// acts on the result code alone.
									startActivityForResult(intent, 21);

								}
							} catch (Exception e) {
								ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
							}

						}
					});

			findViewById(R.id.rider_usual_H_O_time)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// TimePickerFragment reads and writes this activity's hour and
								// minute fields directly.
								DialogFragment newFragment = new TimePickerFragment();
								newFragment.show(getFragmentManager(),
										TIMEPICKER);
							} catch (Exception e) {
								ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
							}
						}
					});

			// getting the gps location coordinates
			GPSTracker gpstracker = new GPSTracker(this);

			// getting the map value
			MapFragment fragment = (MapFragment) getFragmentManager()
					.findFragmentById(R.id.map);
			
			fragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					try {
						googleMaps = googleMap;
						// With no usable location the camera centres on fixed fallback coordinates
						// instead. Route fetching starts only from this callback, so GetRoute
						// never runs before googleMaps is set.
						if (gpstracker.canGetLocation) {
							setLocation(gpstracker.getLatitude(),
									gpstracker.getLongitude());
						} else {
							setLocation(12.9667, 77.5667);
						}
						googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						googleMaps.getUiSettings().setZoomGesturesEnabled(true);
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {

							@Override
							public void httpConnect() {
								try {
									new GetRoute().execute();
								} catch (Exception e) {
									// If the route task cannot be started, the screen closes
									// before the error is reported.
									finish();
									ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
								}
							}
						});
						network.isOnline(RiderHome2OfficeActivity.this);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
					}
				}
			});

			// Runs synchronously in onCreate, before the map callback. It therefore sets the time
			// fields before any route is drawn or any dialog is opened.
			if (isSetupComplete()) {
				fillVehicle();
			} else {
				findViewById(R.id.txt_header_right)
						.setVisibility(View.INVISIBLE);
				// Default for a new setup, shown in the picker as 09:00.
				hour = 9;
				minute = 0;
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	/**
	 * moving the map camera to the given latitude and longitude values.
	 * 
	 * @param lat
	 * @param lan
	 */
	private void setLocation(double lat, double lan) {
		LatLng myloc = new LatLng(lat, lan);
		// Zoom 16 is a street-level view around the point.
		googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc, 16.0f));
	}

	/**
	 * filling the saved rider setup start time into the view fields.
	 * 
	 * @throws JSONException
	 */
	private void fillVehicle() throws JSONException {
		((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");
		// Only called after isSetupComplete returned true, so jsonObject is non-null here. The
		// saved time must look like "HH:mm": "08:30" gives hour 8 and minute 30 and is redisplayed
		// as "08:30". A value without a colon leaves hour at -1, because the 9:00 default is not
		// applied on this path. Non-numeric parts throw, and onCreate reports them as a page load
		// error.
		JSONObject jb = SellelorApplication.jsonObject;
		if (!jb.isNull("riderSetup")) {
			String[] sp = jb.getJSONObject("riderSetup")
					.optString("officeTripStartTime").split(":");
			if (sp.length > 1) {
				hour = Integer.parseInt(sp[0]);
				minute = Integer.parseInt(sp[1]);
				updateTimeDisplay();
			}
		}
	}

	/**
	 * getting the polyline value from the stored rider setup jsonObject.
	 * @return String 
	 * @throws JSONException
	 */
	private String getPolyline() throws JSONException {
		// Returns "" when there is no saved riderSetup or it has no officeTripPolyline. GetRoute
		// passes this value to MapsUtil together with index -1.
		String polyline = "";
		JSONObject jb = SellelorApplication.jsonObject;
		if (!jb.isNull("riderSetup")) {
			polyline = jb.getJSONObject("riderSetup").optString(
					"officeTripPolyline");
		}
		return polyline;
	}

	/**
	 * validating the values in the view fields.
	 * 
	 * @return boolean
	 */
	private boolean isValuesFilled() {
		boolean result = false;
		// The check relies on the label still holding its placeholder "Time" (compared
		// case-insensitively). Any other text, including a time restored by fillVehicle, counts as
		// chosen.
		if (!((TextView) findViewById(R.id.rider_usual_H_O_time)).getText()
				.toString().equalsIgnoreCase("Time")) {
			result = true;

		} else {
			Toaster.show(RiderHome2OfficeActivity.this,
					"Please select Usual Start Time.");
		}
		return result;
	}

	/**
	 * displaying the selected time in the view field.
	 */
	private void updateTimeDisplay() {
		((TextView) findViewById(R.id.rider_usual_H_O_time))
				.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour)
						.append(":")
						.append(minute < 10 ? "0" + minute : minute));
	}

	/**
	 * creating the JsonObject from the view fields and the routed data
	 * @return JsonObject String
	 * @throws JSONException
	 */
	private String getJSonValues() throws JSONException {
		// Builds the payload for both Next and Save: the displayed time text trimmed (for example
		// "09:00"), the route fields from setRoutedData, the parsed vehicle object and the route
		// points array. If json_data is missing or malformed the constructor throws, and the
		// calling click handler or task reports it.
		JSONObject jb = new JSONObject();

		jb.put("officeTripStartTime",
				((TextView) findViewById(R.id.rider_usual_H_O_time)).getText()
						.toString().trim());
		jb.put("officeTripPolyline", polyline);
		jb.put("officeTripDistMts", distance);
		jb.put("officeTripDurnMins", time);
		jb.put("vehicle", new JSONObject(json_data));
		jb.put("officeTripLeg0StepStarts", points);
		return jb.toString();
	}
	
	/**
	 * getting the Jsonformat for all the values for the inserting for the complete update set.
	 * @return JsonObject String
	 * @throws JSONException
	 */
	private String getAllJSonValues() throws JSONException {
		// Starts from the office-trip payload and, when a riderSetup is cached, adds the saved
		// home-trip values so the update carries both trips. homeTripLeg0StepStarts is stored as
		// text and re-parsed here, so a missing value (optString gives "") makes the JSONArray
		// constructor throw.
		JSONObject jbs = new JSONObject(getJSonValues());
		JSONObject jb = SellelorApplication.jsonObject;
		if (!jb.isNull("riderSetup")) {
			// Only the local reference moves to the nested object; the cached jsonObject is left
			// as it was.
			jb = jb.getJSONObject("riderSetup");
			jbs.put("homeTripStartTime", jb.optString("homeTripStartTime"));
			jbs.put("homeTripPolyline", jb.optString("homeTripPolyline"));
			jbs.put("homeTripDistMts", jb.optString("homeTripDistMts"));
			jbs.put("homeTripDurnMins", jb.optString("homeTripDurnMins"));
			jbs.put("homeTripLeg0StepStarts", new JSONArray(jb.optString("homeTripLeg0StepStarts")));
		}
		return jbs.toString();
	}


	/**
	 * Static, with no constructor arguments, so its state lives in the owning activity rather than
	 * in the fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@SuppressLint("InlinedApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Stays null if building the dialog throws, and that null is what gets returned.
			CustomTimePickerDialog dialog = null;
			// Static, so the system can re-create it after a rotation; the screen is its activity.
			RiderHome2OfficeActivity activity = (RiderHome2OfficeActivity) getActivity();
			try {
				// Above API 10 the dialog is wrapped in the Holo light dialog theme; older
				// versions use the activity's own theme. Both use 24-hour mode.
				if (Build.VERSION.SDK_INT > 10) {
					ContextThemeWrapper wrapper = new ContextThemeWrapper(
							getActivity(),
							android.R.style.Theme_Holo_Light_Dialog);
					dialog = new CustomTimePickerDialog(wrapper, this, activity.hour,
							activity.minute, true);
					dialog.setTitle("Select Time");
				} else {
					dialog = new CustomTimePickerDialog(getActivity(), this,
							activity.hour, activity.minute, true);
					dialog.setTitle("Select Time");
				}

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),activity,ErrorSource.OPERATION_ERROR,e);
			}
			return dialog;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			RiderHome2OfficeActivity activity = (RiderHome2OfficeActivity) getActivity();
			try {
				// The picked values replace the activity's fields before the label is redrawn, so
				// Next and UpdateRide see them. For example, 18 and 5 display as "18:05".
				activity.hour = hourOfDay;
				activity.minute = minuteOfHour;
				activity.updateTimeDisplay();
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),activity,ErrorSource.OPERATION_ERROR,e);
			}
		}
	}


	/**
	 * getting the routing information between home and office
	 */
	private class GetRoute extends AsyncTask<Void, Void, String> {
		/**
		 * Progress dialog shown for the route request and dismissed in onPostExecute.
		 */
		ProgressDialog pd;

		/**
		 * Routes returned by MapsUtil for the first draw. The last element supplies the data that
		 * is displayed and sent.
		 */
		List<MapLine> maplinelist;

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(RiderHome2OfficeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Routing..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(),e.getMessage(),e);
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The coordinates are turned into strings for MapsUtil.generateURL, and the
				// response body is fetched on the background thread. Any failure is reported and
				// null is returned, which onPostExecute treats as an empty server response.
				double homeLat =SellelorApplication.loggedInUser.getAddress().getLatitude();
				double homeLng = SellelorApplication.loggedInUser.getAddress().getLongitude();
				double officeLat = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLatitude();
				double officeLng = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLongitude();
				result = HttpUtils.doGet(MapsUtil.generateURL(homeLat + "", homeLng+ "", officeLat + "", officeLng + ""));
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {

					try {
						// For an existing setup the routes are drawn with index -1 and the saved
						// polyline. A new setup draws with index 0 and no polyline.
						if (isSetupComplete()) {
							String polyline = getPolyline();
							maplinelist = MapsUtil.drawPathOnTest(result,
									googleMaps, RiderHome2OfficeActivity.this,
									-1, polyline);
						} else {
							maplinelist = MapsUtil.drawPathOnTest(result,
									googleMaps, RiderHome2OfficeActivity.this,
									0, "");
						}
						// Markers are added after the route is drawn, and again after every redraw
						// below.
						setMarker();
						if (maplinelist.size() > 0) {
							setRoutedData(maplinelist.get(maplinelist.size() - 1));
						}
						// The alternate-routes button is shown only when more than one route came
						// back. setNextRoute is called first so that the first tap shows the route
						// after the current one.
						if (maplinelist.size() > 1) {
							setNextRoute(maplinelist.size());
							findViewById(R.id.alternate_routes).setVisibility(View.VISIBLE);
							findViewById(R.id.alternate_routes)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											try {
												// Redraws from the response string already held by
												// this callback, so cycling routes makes no new
												// network request.
												List<MapLine> maplinelist = MapsUtil
														.drawPathOnTest(
																result,
																googleMaps,
																RiderHome2OfficeActivity.this,
																selected_route_which,
																"");
												// The last element of the returned list becomes the
												// current route, exactly as in the first draw above.
												setRoutedData(maplinelist
														.get(maplinelist.size() - 1));
												setNextRoute(maplinelist.size());
												setMarker();
											} catch (Exception e) {
												ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
											}
										}
									});
						} else {
							findViewById(R.id.alternate_routes).setVisibility(View.GONE);
						}

					} catch (Exception e) {
						ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
					}

				} else {
					ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.EMPTY_SERVER_RESPONSE,null);
					// With no response the alternate-routes button is hidden, and the fields keep
					// their previous values.
					findViewById(R.id.alternate_routes).setVisibility(View.GONE);
				}

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
			} finally {
				try {
					// The dismissal sits in finally so the dialog closes on every path. Errors
					// from dismiss are ignored.
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * creating the Threshold values for the minutes to display in the hour formatting in textview
	 * @param timeinminute
	 * @return String Time in Hour format
	 */
	private String getInHour(String timeinminute) {
		// Converts a whole-minute string into readable text. "135" gives "2 Hours 15 Minutes",
		// "90" gives "1 Hour 30 Minutes", and "60" or less stays as "60 Minutes". Non-numeric
		// input throws NumberFormatException, which setRoutedData catches by hiding the label.
		String hournminute;
		String hr_str;
		String mins_str;
		hournminute = timeinminute + " Minutes";
		int minutes = Integer.parseInt(timeinminute);
		if (minutes > 60) {
			/**
			 * splitting the minutes into hours and remaining minutes.
			 */
			if ((minutes / 60) > 1) {
				hr_str = (minutes / 60) + " Hours ";
			} else {
				hr_str = (minutes / 60) + " Hour ";
			}

			if ((minutes % 60) > 1) {
				mins_str = (minutes % 60) + " Minutes";
			} else {
				mins_str = (minutes % 60) + " Minutes";
			}

			hournminute = hr_str + mins_str;

		}
		return hournminute;
	}

	/**
	 * setting the markers to the google map for source and destination
	 */
	private void setMarker() {
		// Home gets a green marker at the user's address and Office a red one at the facility
		// address. Both use the same coordinates that GetRoute sends in its request.
		BitmapDescriptor iconBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.marker_green);
		LatLng myloc = new LatLng(
				SellelorApplication.loggedInUser.getAddress().getLatitude(), SellelorApplication.loggedInUser.getAddress()
						.getLongitude());
		googleMaps.addMarker(new MarkerOptions().position(myloc).title("Home")
				.icon(iconBitmap));

		iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
		LatLng myloc1 = new LatLng(
				SellelorApplication.loggedInUser.getFacilityVO().getAddress()
						.getLatitude(), SellelorApplication.loggedInUser.getFacilityVO()
						.getAddress().getLongitude());
		googleMaps.addMarker(new MarkerOptions().position(myloc1)
				.title("Office").icon(iconBitmap));

	}

	/**
	 * Cycles the route index over 0..size-1. With 3 routes it goes 0→1→2→0; with one route it
	 * stays at 0.
	 */
	private void setNextRoute(int size) {
		if ((size - 1) > selected_route_which) {
			selected_route_which += 1;
		} else {
			selected_route_which = 0;
		}
	}

	/**
	 * displaying the routed information in the TextView
	 * @param mapline
	 */
	private void setRoutedData(MapLine mapline) {
		// These assignments are the only place the route fields change, and they happen before the
		// label is formatted. If formatting fails, the fields keep the new route's values.
		polyline = mapline.getPolyLine();
		points = mapline.getPoints();
		time = mapline.getTime();
		// Integer division by 60 stores a whole number of minutes as text, so "1830" becomes "30".
		// A non-numeric value throws here, outside the try, and the caller handles it.
		time = "" + ((Integer.parseInt(mapline.getTime())) / 60);
		distance = mapline.getDistance();
		String distance_str;
		try {
			// Metres to kilometres with one decimal place: "12345" displays as "12.3 Kms".
			float distancekms = Long.parseLong(distance) / 1000f;
			distance_str = String.format("%.1f", distancekms);
			findViewById(R.id.timendistance).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.timendistance))
					.setText(getInHour(time) + " Without Traffic" + "   "
							+ distance_str + " Kms");
		} catch (Exception e) {
			findViewById(R.id.timendistance).setVisibility(View.GONE);
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK or RESULT_FIRST_USER from the next step is passed straight back up and this screen
		// finishes, so the setup screens close as a chain. Any other result code keeps this screen
		// open.
		if(resultCode==RESULT_OK){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else if (resultCode == RESULT_FIRST_USER) {
			Intent intent = new Intent();
			setResult(RESULT_FIRST_USER, intent);
			finish();
		}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
		}
	}

	/**
	 * Checking the setup for the rider is completed or not.
	 * 
	 * @return isComplete
	 * @throws JSONException
	 */
	private boolean isSetupComplete() throws JSONException {
		// Returns true only when the cached jsonObject is non-null and non-empty and its
		// riderSetup is present and non-empty. The result decides between edit mode and new-setup
		// mode, and which route index and polyline GetRoute uses.
		boolean res = false;
		JSONObject jb = SellelorApplication.jsonObject;
		if (jb != null && jb.length() > 0) {
			if (!jb.isNull("riderSetup")) {
				JSONObject ridersetup = jb.getJSONObject("riderSetup");
				if (ridersetup != null && ridersetup.length() > 0) {
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * updating the rider setup data on the server
	 */
	private class UpdateRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(RiderHome2OfficeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Updating Rider Setup..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(),e.getMessage(),e);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// Posts the merged payload to the rider update endpoint. On failure the empty string
			// is returned, so onPostExecute reports an empty server response.
			String response = "";
			HttpProcess httpprocess = null;
			try {
				String requestJSon = getAllJSonValues();
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(
						RiderHome2OfficeActivity.this, RestApiConstants.UPDATE_RIDER_URI,
						requestJSon, ConnectionConstants.REQUEST_POST,
						null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
			}
			return response;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					// A response without a "status" object is ignored apart from dismissing the
					// progress dialog.
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						// On SUCCESS the chosen time is saved to the session and a notifier is
						// scheduled for it under "OFFICE" with id 111. The server's riderSetup
						// then replaces the cached copy, so later checks see the saved data. The
						// screen finishes with RESULT_OK, and the toast is still shown using this
						// activity as context.
						if (jjb.optString("status").equals("SUCCESS")) {	
							SessionManager sessionmanager = new SessionManager(RiderHome2OfficeActivity.this);
							sessionmanager.saveStartTime(hour, minute);
							AlarmUtil.setNotifier(hour, minute, RiderHome2OfficeActivity.this, "OFFICE", 111);
							if (!jb.isNull("result")) {
								JSONObject res = jb.getJSONObject("result");

								if (!res.isNull("riderSetup")) {
									JSONObject riderSetup = res
											.getJSONObject("riderSetup");

									SellelorApplication.jsonObject.put("riderSetup", riderSetup);
									}
								}
							Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							Toaster.show(RiderHome2OfficeActivity.this,jjb.optString("message"));
						} else {
							Toaster.showError(
									RiderHome2OfficeActivity.this,jjb.optString("message"));
						}
					}

				} else {
					ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.EMPTY_SERVER_RESPONSE,null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(),RiderHome2OfficeActivity.this,ErrorSource.OPERATION_ERROR,e);
			} finally {
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}

	}

}
