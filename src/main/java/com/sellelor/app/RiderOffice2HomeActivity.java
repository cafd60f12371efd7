/*
 * Final step of rider setup: shows the usual start time for the trip home, draws a driving route
 * between the user's office and home addresses, and posts the combined setup to the server.
 * onCreate reads the earlier steps' JSON and the office start time from the intent extras, wires
 * the header buttons and time picker, and starts GetRoute once the map is ready. GetRoute fills
 * the route fields through setRoutedData; CreateRide later reads those fields and the shown time
 * through getJSonValues. isSetupComplete, based on the shared SellelorApplication.jsonObject,
 * decides save versus update, and a successful save writes the returned riderSetup back into that
 * object.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderOffice2HomeActivity extends FragmentActivity
{
	/**
	 * Assigned only in onMapReady; setLocation, setMarker and GetRoute draw on it, so they must
	 * run after the map is ready. GetRoute is started from that callback, which keeps this order.
	 */
	GoogleMap googleMaps;
	private int mMinute;
	/**
	 * Return-trip hour, -1 until fillVehicle, the 19:00 default in onCreate or the time picker
	 * sets it. On a successful save it is stored as the end time and used for the HOME alarm.
	 */
	private int mHour = -1;
	/**
	 * JSON text from the earlier setup steps; getJSonValues parses it as the base of the request
	 * body.
	 */
	String json_data;
	private static final String TIMEPICKER = "TIMEPICK";
	String rider_usual_time_O_H;
	/**
	 * Office start time from the extras, left at 0 when a key is absent. It is only used on a
	 * successful save, as the stored start time and the OFFICE alarm.
	 */
	private int mStartHour;
	private int mStartMinute;
	/**
	 * Index of the route drawn on the next tap of the alternate-routes view; setNextRoute cycles
	 * it.
	 */
	private int selected_route_which = 0;
	/**
	 * Set by setRoutedData and sent by getJSonValues. They keep these empty defaults if no route
	 * was ever loaded.
	 */
	String polyline = "";
	JSONArray points = new JSONArray();
	String time = "";
	String distance = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView adds the content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(RiderOffice2HomeActivity.this);
			setContentView(R.layout.rider_office_home_activity);
			ViewGroup mapHost=(ViewGroup)findViewById(R.id.mapHost);
			mapHost.requestTransparentRegion(mapHost);
			TextView headerview = (TextView) findViewById(R.id.txt_header);
			headerview.setText("Rider Setup (Step 3 of 3)");
			// Each extra is read only if its key is present, so a missing key leaves the field's
			// default.
			Bundle incoming = getIntent().getExtras();
			if (incoming != null) {
				if (incoming.containsKey("data")) {
					json_data = incoming.getString("data");
				}
				if (incoming.containsKey("starthour")) {
					mStartHour = incoming.getInt("starthour");
				}
				if (incoming.containsKey("startmin")) {
					mStartMinute = incoming.getInt("startmin");
				}
			}
			// The same header view gets the SAVE text here and the save click listener further
			// down.
			TextView viewsave = (TextView) findViewById(R.id.txt_header_right);
			viewsave.setText("SAVE");
			ImageView helpview = (ImageView) findViewById(R.id.rider_office_home_help);
			helpview.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						// The static URL fragment is set before the help screen starts, so
						// HelpActivity can read it.
						HelpActivity.helpUrlPart="#ridersetup3of3";
						Intent i = new Intent(RiderOffice2HomeActivity.this, HelpActivity.class);
						startActivity(i);
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			LinearLayout backbtn = (LinearLayout) findViewById(R.id.rider_backbtn);
			backbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						onBackPressed();
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			// Unlike the back button, which goes through onBackPressed, this arrow finishes with
			// an explicit result.
			LinearLayout headerarrowbtn = (LinearLayout) findViewById(R.id.header_backarrow);
			headerarrowbtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent();
						setResult(RESULT_FIRST_USER, intent);
						finish();
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			TextView rightbtnview = (TextView) findViewById(R.id.txt_header_right);
			rightbtnview.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						// CreateRide runs only when a time has been chosen and NetworkConnection
						// calls httpConnect after its isOnline check.
						if (isValuesFilled())
						{
							final NetworkConnection network = new NetworkConnection();
							network.setOnConnectedListener(new OnConnectedListener()
							{
								@Override
								public void httpConnect()
								{
									new CreateRide().execute();
								}
							});
							network.isOnline(RiderOffice2HomeActivity.this);
						}
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			TextView starttimetxt = (TextView) findViewById(R.id.rider_usual_H_O_time);
			starttimetxt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						DialogFragment newFragment = new TimePickerFragment();
						newFragment.show(getFragmentManager(), TIMEPICKER);
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			// Created before the map loads; its location is read only inside the map callback.
			final GPSTracker gpstracker = new GPSTracker(this);
			MapFragment fragment =(MapFragment)getFragmentManager().findFragmentById(R.id.map);
			fragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					try
					{
						googleMaps = googleMap;
						if (gpstracker.canGetLocation)
						{
							setLocation(gpstracker.getLatitude(), gpstracker.getLongitude());
						}
						else
						{
							// A fixed coordinate pair is used when the tracker reports no
							// location.
							setLocation(12.9667, 77.5667);
						}
						googleMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						googleMaps.getUiSettings().setZoomGesturesEnabled(true);
						// The route request is started only here, after googleMaps is assigned,
						// because GetRoute draws onto it.
						final NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener()
						{
							@Override
							public void httpConnect()
							{
								try
								{
									new GetRoute().execute();
								}
								catch (Exception e)
								{
									finish();
									ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
						network.isOnline(RiderOffice2HomeActivity.this);
					}
					catch (Exception e)
					{
						ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}

			});
			// An existing setup shows its saved time. Otherwise 19:00 is only held in the fields
			// for the picker: updateTimeDisplay is not called, so the label keeps its layout text
			// and isValuesFilled still blocks saving.
			if (isSetupComplete())
			{
				fillVehicle();
			}
			else
			{
				mHour = 19;
				mMinute = 0;
			}
		}
		catch (Exception e)
		{
			ErrorUtil.handleError(this.getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	private void setLocation(double lat, double lan)
	{
		LatLng myloc = new LatLng(lat, lan);
		// Centres the camera on the point at zoom level 16.
		googleMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(myloc, 16));
	}

	/**
	 * Called only when isSetupComplete is true, so the shared object is non-null. The saved value
	 * is split on ':'. For example, "18:30" gives 18 and 30, and "7:5" gives 7 and 5, shown as
	 * "07:05". An empty value splits into one part and changes nothing. Non-numeric parts throw
	 * NumberFormatException to onCreate's catch.
	 */
	private void fillVehicle() throws JSONException
	{
		JSONObject jb = SellelorApplication.jsonObject;
		if (!jb.isNull("riderSetup"))
		{
			JSONObject ridersetup = jb.getJSONObject("riderSetup");
			String[] sp = ridersetup.optString("homeTripStartTime").split(":");
			if (sp.length > 1)
			{
				mHour = Integer.parseInt(sp[0]);
				mMinute = Integer.parseInt(sp[1]);
				updateTimeDisplay();
			}
		}
	}

	/**
	 * Any label text other than "Time", compared case-insensitively, counts as a chosen time.
	 */
	private boolean isValuesFilled()
	{
		boolean result = false;
		TextView starttimetxt = (TextView) findViewById(R.id.rider_usual_H_O_time);
		if (!(starttimetxt.getText().toString().equalsIgnoreCase("Time")))
		{
			result = true;
		}
		else
		{
			Toaster.show(RiderOffice2HomeActivity.this, "Please select Usual Start Time.");
		}
		return result;
	}

	/**
	 * Posts the setup. setupComplete is captured once in onPreExecute on the UI thread, then
	 * reused to pick the URI and to decide the dialog type after success.
	 */
	private class CreateRide extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		boolean setupComplete = false;
		@Override
		protected void onPreExecute()
		{
			try
			{
				super.onPreExecute();
				pd = new ProgressDialog(RiderOffice2HomeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				setupComplete = isSetupComplete();
				if (setupComplete)
				{
					pd.setMessage("Updating Rider Setup..");
				}
				else
				{
					pd.setMessage("Saving Rider Setup..");
				}
				pd.show();
			}
			catch (Exception e)
			{
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Stays empty if building or sending the request throws. onPostExecute then reports an
			// empty server response after the operation error.
			String response = "";
			try
			{
				String requestJSon = getJSonValues();
				HttpProcess httpprocess = new HttpProcess();
				if (setupComplete)
				{
					response = httpprocess.getInputStreamFromServer(RiderOffice2HomeActivity.this, RestApiConstants.UPDATE_RIDER_URI, requestJSon, ConnectionConstants.REQUEST_POST,null,true);
				}
				else
				{
					response = httpprocess.getInputStreamFromServer(RiderOffice2HomeActivity.this, RestApiConstants.SAVE_RIDER_SETUP_URL, requestJSon, ConnectionConstants.REQUEST_POST,null,true);
				}

			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				super.onPostExecute(result);
				// Expected shape is
				// {"status":{"status":"SUCCESS","message":...},"result":{"riderSetup":{...}}}. If
				// the "status" object is absent, only the progress dialog is dismissed.
				if (result != null && result.length() > 0)
				{
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status"))
					{
						JSONObject jjb = jb.getJSONObject("status");
						String status = jjb.optString("status");
						if (status.equals("SUCCESS"))
						{
							SessionManager sessionmanager = new SessionManager(RiderOffice2HomeActivity.this);
							// Both times are stored, and alarms are set with ids 111 (OFFICE,
							// start time) and 222 (HOME, this screen's time).
							sessionmanager.saveStartTime(mStartHour, mStartMinute);
							sessionmanager.saveEndTime(mHour, mMinute);
							AlarmUtil.setNotifier(mStartHour, mStartMinute, RiderOffice2HomeActivity.this, "OFFICE", 111);
							AlarmUtil.setNotifier(mHour, mMinute, RiderOffice2HomeActivity.this, "HOME", 222);
							if (!jb.isNull("result"))
							{
								JSONObject res = jb.getJSONObject("result");
								if (!res.isNull("riderSetup"))
								{
									JSONObject riderSetup = res.getJSONObject("riderSetup");
									// Copying riderSetup into the shared object makes
									// isSetupComplete true on later visits, so they update rather
									// than save.
									SellelorApplication.jsonObject.put("riderSetup", riderSetup);
								}
							}
							if(!setupComplete)
							{
								// Only a first save sets the dialog type for RiderSubmenuActivity;
								// an update leaves it unchanged.
								RiderSubmenuActivity.dialogType =InfoDialogType.SAVE_RIDER_SETUP;
							}
							Intent intent = new Intent();
							// RESULT_OK is the result on a successful save. The header back arrow returns
							// RESULT_FIRST_USER instead.
							setResult(RESULT_OK, intent);
							finish();
							Toaster.show(RiderOffice2HomeActivity.this, jjb.optString("message"));
						}
						else
						{
							Toaster.showError(RiderOffice2HomeActivity.this, jjb.optString("message"));
						}
					}
				}
				else
				{
					ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			finally
			{
				try
				{
					// The finally block dismisses the dialog on every path, including parse
					// errors.
					if (pd != null)
					{
						pd.dismiss();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Static, so the system can re-create it after a rotation; it reads and writes mHour and
	 * mMinute of the activity it is attached to.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
	{
		@SuppressLint("InlinedApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// The dialog stays null and null is returned if construction throws. Both branches
			// open a 24-hour picker at the activity's current mHour and mMinute.
			CustomTimePickerDialog timedialog = null;
			RiderOffice2HomeActivity activity = (RiderOffice2HomeActivity) getActivity();
			try
			{
				// Above API level 10 the picker is wrapped in the Holo light dialog theme.
				if (Build.VERSION.SDK_INT > 10)
				{
					ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
					timedialog = new CustomTimePickerDialog(contextThemeWrapper, this, activity.mHour, activity.mMinute, true);
					// Line below sets the title
					timedialog.setTitle("Select Time");
				}
				else
				{
					timedialog = new CustomTimePickerDialog(getActivity(), this, activity.mHour, activity.mMinute, true);
					// Line below sets the title
					timedialog.setTitle("Select Time");
				}
			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), activity, ErrorSource.OPERATION_ERROR, e);
			}
			return timedialog;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			RiderOffice2HomeActivity activity = (RiderOffice2HomeActivity) getActivity();
			try
			{
				// The chosen time is written straight into the activity, and the label is
				// refreshed so isValuesFilled and getJSonValues see it.
				activity.mHour = hourOfDay;
				activity.mMinute = minute;
				activity.updateTimeDisplay();
			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), activity, ErrorSource.OPERATION_ERROR, e);
			}
		}
	}

	/**
	 * Zero-pads both parts, for example 9 and 5 give "09:05" and 19 and 0 give "19:00". This label
	 * text is what getJSonValues sends as homeTripStartTime.
	 */
	private void updateTimeDisplay()
	{
		((TextView) findViewById(R.id.rider_usual_H_O_time)).setText(new StringBuilder()
				.append((mHour < 10) ? "0" + mHour : mHour).append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	/**
	 * Red marker titled Home at the user's address, green marker titled Office at the facility
	 * address. It runs after each route draw, both in GetRoute and in the alternate-route tap.
	 */
	private void setMarker()
	{
		BitmapDescriptor image = null;
		LatLng myloc = null;
		image = BitmapDescriptorFactory.fromResource(R.drawable.marker_red);
		myloc = new LatLng(SellelorApplication.loggedInUser.getAddress().getLatitude(), SellelorApplication.loggedInUser.getAddress().getLongitude());
		googleMaps.addMarker(new MarkerOptions().position(myloc).title("Home").icon(image));
		image = BitmapDescriptorFactory.fromResource(R.drawable.marker_green);
		myloc = new LatLng(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLatitude(), SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLongitude());
		googleMaps.addMarker(new MarkerOptions().position(myloc).title("Office").icon(image));
	}

	/**
	 * Advances the index and wraps to 0 after the last route. With size 3 it goes 0, 1, 2, 0. With
	 * size 1 it stays 0.
	 */
	private void setNextRoute(int size)
	{
		if (size - 1 > selected_route_which)
		{
			selected_route_which = selected_route_which + 1;
		}
		else
		{
			selected_route_which = 0;
		}
	}

	/**
	 * The MapLine time is divided by 60 with integer division, for example 1830 becomes 30, and
	 * the result is treated as minutes. A non-numeric time throws from here to the caller, outside
	 * the local catch.
	 */
	private void setRoutedData(MapLine mapline)
	{
		polyline = mapline.getPolyLine();
		points = mapline.getPoints();
		time = mapline.getTime();
		time = "" + (Integer.parseInt(mapline.getTime()) / 60);
		distance = mapline.getDistance();
		try
		{
			// Integer division gives whole kilometres, for example 12500 gives 12. The label then
			// reads like "1 Hour 10 Minutes Without Traffic   12 Kms".
			int distancekms = (int) (Long.parseLong(distance) / 1000);
			findViewById(R.id.timendistance).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.timendistance)).setText(getInHour(time) + " " + "Without Traffic" + "   " + distancekms + " " + "Kms");
		}
		catch (NumberFormatException e)
		{
			// A non-numeric distance, or a failure inside getInHour, hides the label and only logs
			// the error.
			findViewById(R.id.timendistance).setVisibility(View.GONE);
			LogUtil.logError(this.getClass(), e.getMessage(), e);
		}
	}

	/**
	 * Returns the saved homeTripPolyline, or an empty string when the shared object has no
	 * riderSetup.
	 */
	private String getPolyline() throws JSONException
	{
		String polyline = "";
		JSONObject jb = SellelorApplication.jsonObject;
		if (!jb.isNull("riderSetup"))
		{
			JSONObject ridersetup = jb.getJSONObject("riderSetup");
			polyline = ridersetup.optString("homeTripPolyline");
		}
		return polyline;
	}

	/**
	 * Fetches directions once and keeps the raw response, so that taps on the alternate-routes
	 * view can redraw from it without another request.
	 */
	private class GetRoute extends AsyncTask<Void, Void, String>
	{
		List<MapLine> maplinelist;
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			try
			{
				super.onPreExecute();
				pd = new ProgressDialog(RiderOffice2HomeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Routing..");
				pd.show();
			}
			catch (Exception e)
			{
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String result = null;
			try
			{
				// Office coordinates are passed to generateURL before home coordinates.
				double officeLat = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLatitude();
				double officeLng = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLongitude();
				double homeLat = SellelorApplication.loggedInUser.getAddress().getLatitude();
				double homeLng = SellelorApplication.loggedInUser.getAddress().getLongitude();
				String url = MapsUtil.generateURL("" + officeLat, "" + officeLng, "" + homeLat, "" + homeLng);
				// result stays null if anything throws, and onPostExecute still passes it to
				// drawPathOnTest.
				result = HttpUtils.doGet(url);
			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			try
			{
				super.onPostExecute(result);
				// An existing setup draws with index -1 and the saved polyline; a new one draws
				// route 0 with no polyline.
				if (isSetupComplete())
				{
					String polyline = getPolyline();
					maplinelist = MapsUtil.drawPathOnTest(result, googleMaps, RiderOffice2HomeActivity.this, -1, polyline);

				}
				else
				{
					maplinelist = MapsUtil.drawPathOnTest(result, googleMaps, RiderOffice2HomeActivity.this, 0, "");
				}
				setMarker();
				if (maplinelist.size() > 0)
				{
					// The last MapLine in the returned list supplies the route data that is shown
					// and later saved.
					setRoutedData(maplinelist.get(maplinelist.size() - 1));
				}
				if (maplinelist.size() > 1)
				{
					// Advancing once now means the first tap draws the route after the one already
					// shown.
					setNextRoute(maplinelist.size());
					LinearLayout routelayout = (LinearLayout) findViewById(R.id.alternate_routes);
					routelayout.setVisibility(View.VISIBLE);
					routelayout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							try
							{
								// Redraws from the same response at the current index, then takes
								// the last element's data, advances the index and re-adds the
								// markers.
								List<MapLine> maplinelist = MapsUtil.drawPathOnTest(result, googleMaps, RiderOffice2HomeActivity.this, selected_route_which, "");
								setRoutedData(maplinelist.get(maplinelist.size() - 1));
								setNextRoute(maplinelist.size());
								setMarker();
							}
							catch (Exception e)
							{
								ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
							}
						}

					});
				}
				else
				{
					LinearLayout routelayout = (LinearLayout) findViewById(R.id.alternate_routes);
					routelayout.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				ErrorUtil.handleError(this.getClass(), RiderOffice2HomeActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			finally
			{
				try
				{
					if (pd != null)
					{
						pd.dismiss();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Only totals above 60 are split. For example, 60 stays "60 Minutes", 70 gives "1 Hour 10
	 * Minutes" and 130 gives "2 Hours 10 Minutes". Non-numeric input throws NumberFormatException.
	 */
	private String getInHour(String timeinminute)
	{
		String hr_str = "";
		String min_str = "";
		String hournminute = timeinminute + " " + "Minutes";
		int minutes = Integer.parseInt(timeinminute);
		if (minutes > 60)
		{
			if ((minutes / 60) > 1)
			{
				hr_str = (minutes / 60) + " " + "Hours ";
			}
			else
			{
				hr_str = (minutes / 60) + " " + "Hour ";
			}
			if ((minutes % 60) > 1)
			{
				min_str = (minutes % 60) + " " + "Minutes";
			}
			else
			{
				min_str = (minutes % 60) + " " + "Minutes";
			}
			hournminute = hr_str + min_str;
		}
		return hournminute;
	}

	/**
	 * Starts from the earlier steps' JSON and adds five home-trip keys, replacing any with the
	 * same names. The values come from the label and the last setRoutedData call.
	 */
	private String getJSonValues() throws JSONException
	{
		JSONObject jb = new JSONObject(json_data);
		String starttime = ((TextView) findViewById(R.id.rider_usual_H_O_time)).getText().toString().trim();
		jb.put("homeTripStartTime", starttime);
		jb.put("homeTripPolyline", polyline);
		jb.put("homeTripDistMts", distance);
		jb.put("homeTripDurnMins", time);
		jb.put("homeTripLeg0StepStarts", points);
		return jb.toString();
	}

	/**
	 * True only when the shared object is non-null and non-empty and holds a non-null riderSetup
	 * with at least one key. This flag chooses the save or update URL, the progress text, whether
	 * fillVehicle runs and how GetRoute draws.
	 */
	private boolean isSetupComplete() throws JSONException
	{
		boolean res = false;
		JSONObject jb = SellelorApplication.jsonObject;
		if (jb != null && jb.length() > 0 && (!jb.isNull("riderSetup")))
		{
			JSONObject ridersetup = jb.getJSONObject("riderSetup");
			if (ridersetup != null && ridersetup.length() > 0)
			{
				res = true;
			}
		}
		return res;
	}
}
