/*
 * Collects two usual trip start times, one for the office trip and one for the home trip, and
 * saves them with the JSON handed over from an earlier setup step. On create, it sends the user to
 * the splash screen when nobody is logged in. Otherwise it wires the buttons and seeds the times
 * either from the cached setup or from defaults of 9:00 and 19:00. The two time labels set hr, mm
 * and isStartTime just before opening the picker fragment, which reads those fields and writes the
 * chosen time back into the activity. SAVE checks connectivity and that both labels hold a time,
 * then runs JoinRide, which posts the label text and, on success, stores the times, schedules
 * alarms, caches the returned setup and finishes with RESULT_OK.
 */
package com.sellelor.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.customviews.CustomTimePickerDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class RideeStartTimeActivity extends FragmentActivity {

	/**
	 * Office trip hour; stays -1 until onCreate seeds a default or fillStartTimes reads the saved
	 * setup.
	 */
	private int mStartHour = -1;

	/**
	 * Home trip hour, with the same -1 starting value and the same two ways of being set.
	 */
	private int mEndHour = -1;

	/**
	 * The hour and minute fields are what onPostExecute stores and schedules alarms from, while
	 * the request body is built from the label text.
	 */
	private int mStartMinute;

	private int mEndMinute;

	/**
	 * JSON passed in from the previous setup step; the trip start times are
	 * added to it before saving.
	 */
	String json_data;

	/**
	 * Chooses which field pair and which label onTimeSet writes to: true for the office trip,
	 * false for the home trip.
	 */
	boolean isStartTime = true;

	private static final String TIMEPICKER = "TIMEPICK";

	/**
	 * Together with mm, the hour and minute the picker opens at; copied from the chosen trip's
	 * fields right before the fragment is shown.
	 */
	private int hr;

	private int mm;

	String ridee_usual_time_H_O;

	String ridee_usual_time_O_H;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception while building the page is reported as a page-load error.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.ridee_start_timing_activity);
			// With no logged-in user, the splash screen starts in a new task that clears this one,
			// and none of the views below are wired.
			if (SellelorApplication.loggedInUser == null) {
				Intent splash = new Intent(this, SplashActivity.class);
				splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(splash);
			} else {
				Bundle incoming = getIntent().getExtras();
				if (incoming != null) {
					// Without a "data" extra json_data stays null, and getJSonValues then fails
					// when it parses it.
					if (incoming.containsKey("data"))
						json_data = incoming.getString("data");
					// Only the presence of the "step" key matters, not its value; with no extras
					// at all the header keeps its layout text.
					if (incoming.containsKey("step")) {
						((TextView) findViewById(R.id.txt_header))
								.setText("Ridee Setup (Step 3 of 3)");

					} else
						((TextView) findViewById(R.id.txt_header))
								.setText("Ridee Setup (Step 2 of 2)");

				}
				((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");
				((TextView) findViewById(R.id.txt_button)).setText("BACK");
				findViewById(R.id.ridee_start_time_help)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								try {
									// The help anchor goes into a static field before the help
									// screen starts.
									HelpActivity.helpUrlPart = "#rideesetup2of2";
									Intent intent = new Intent(
											RideeStartTimeActivity.this,
											HelpActivity.class);
									startActivity(intent);
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(),
											RideeStartTimeActivity.this,
											ErrorSource.OPERATION_ERROR, e);
								}
							}
						});

				findViewById(R.id.txt_button)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								try {
									// Uses the system back handling, so no RESULT_FIRST_USER is
									// set here, unlike the header arrow.
									onBackPressed();
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(),
											RideeStartTimeActivity.this,
											ErrorSource.OPERATION_ERROR, e);
								}
							}
						});

				findViewById(R.id.txt_header_right)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// JoinRide starts only from the inner listener, which is
								// registered only after isValuesFilled returned true.
								final NetworkConnection network = new NetworkConnection();
								network.setOnConnectedListener(new OnConnectedListener() {
									@Override
									public void httpConnect() {
										try {
											// When validation fails it has already shown a toast,
											// so nothing more happens here.
											if(isValuesFilled()) {
												NetworkConnection network = new NetworkConnection();
												network.setOnConnectedListener(new OnConnectedListener() {
													@Override
													public void httpConnect() {
														new JoinRide().execute();
													}
												});
												network.isOnline(RideeStartTimeActivity.this);
											}
										} catch (Exception e) {
											ErrorUtil.handleError(getClass(),
													RideeStartTimeActivity.this,
													ErrorSource.OPERATION_ERROR, e);
										}
									}
								});
								network.isOnline(RideeStartTimeActivity.this);
							}
						});

				findViewById(R.id.ridee_start_time_H_O)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {

									// hr and mm must be set before show(), because the fragment
									// reads them in onCreateDialog to place the picker at the
									// current office time.
									isStartTime = true;
									hr = mStartHour;
									mm = mStartMinute;
									DialogFragment newFragment = new TimePickerFragment();
									newFragment.show(getFragmentManager(),
											TIMEPICKER);
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(),
											RideeStartTimeActivity.this,
											ErrorSource.OPERATION_ERROR, e);
								}
							}
						});

				findViewById(R.id.ridee_start_time_O_H)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {

									// With isStartTime false, the picked time goes to the home
									// trip fields and label.
									isStartTime = false;
									hr = mEndHour;
									mm = mEndMinute;
									DialogFragment newFragment = new TimePickerFragment();
									newFragment.show(getFragmentManager(),
											TIMEPICKER);

								} catch (Exception e) {
									ErrorUtil.handleError(getClass(),
											RideeStartTimeActivity.this,
											ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
				findViewById(R.id.header_backarrow)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {

									Intent intent = new Intent();
									// RESULT_FIRST_USER lets the caller tell a back-arrow exit from a
									// successful save, which returns RESULT_OK.
									setResult(Activity.RESULT_FIRST_USER, intent);
									finish();

								} catch (Exception e) {
									ErrorUtil.handleError(getClass(),
											RideeStartTimeActivity.this,
											ErrorSource.OPERATION_ERROR, e);
								}
							}
						});

				/**
				 * filling all values if already completed the setup.
				 */
				if (isSetupComplete())
					fillStartTimes();
				else {
					// The labels are not written here, so they keep their layout text, which
					// isValuesFilled tests for, until a time is picked. hr and mm are primed with
					// the office time.
					mStartHour = 9;
					mStartMinute = 00;
					mEndHour = 19;
					mEndMinute = 00;
					hr = mStartHour;
					mm = mStartMinute;
				}
			}

		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR,
					e);
		}
	}

	/**
	 * A label whose text equals "Time" in any letter case counts as unset. Both labels are tested
	 * first, so one toast names either both trips or the single missing one. Example: office
	 * "09:00" and home "Time" reach the third branch, show the HOME message and return false.
	 */
	private boolean isValuesFilled() {
		boolean result = false;
		if (((TextView) findViewById(R.id.ridee_start_time_H_O)).getText()
				.toString().equalsIgnoreCase("Time")
				&& ((TextView) findViewById(R.id.ridee_start_time_O_H))
						.getText().toString().equalsIgnoreCase("Time"))
			Toaster.show(RideeStartTimeActivity.this,
					"Please select Usual Start Time for your trips");
		else if (((TextView) findViewById(R.id.ridee_start_time_H_O)).getText()
				.toString().equalsIgnoreCase("Time"))
			Toaster.show(RideeStartTimeActivity.this,
					"Please select Usual Start Time for your OFFICE trip");
		else if (((TextView) findViewById(R.id.ridee_start_time_O_H)).getText()
				.toString().equalsIgnoreCase("Time"))
			Toaster.show(RideeStartTimeActivity.this,
					"Please select Usual Start Time for your HOME trip");
		else
			result = true;

		return result;
	}
	
	/**
	 * Only called after isSetupComplete confirmed the cached object and its "rideeSetup" entry
	 * exist. A non-numeric part throws NumberFormatException, which lands in onCreate's handler.
	 */
	private void fillStartTimes() throws JSONException {

		/**
		 * geting in memory Json object.
		 */
		JSONObject jb = SellelorApplication.jsonObject;

		if (!jb.isNull("rideeSetup")) {

			jb = jb.getJSONObject("rideeSetup");
			// "08:30" splits into ["08", "30"], giving hour 8 and minute 30. A missing value or
			// one without a colon yields a single part and leaves that trip's fields and label
			// unchanged.
			String[] sp = jb.optString("officeTripStartTime").split(":");
			if (sp.length > 1) {
				mStartHour = Integer.parseInt(sp[0]);
				mStartMinute = Integer.parseInt(sp[1]);
				updateTimeStartDisplay();
			}
			
			sp = jb.optString("homeTripStartTime").split(":");
			if (sp.length > 1) {
				mEndHour = Integer.parseInt(sp[0]);
				mEndMinute = Integer.parseInt(sp[1]);
				updateTimeEndDisplay();
			}

		}

	}
	
	/**
	 * Zero-pads both parts, so 9 and 5 display as "09:05". This is the same format fillStartTimes
	 * parses and getJSonValues sends.
	 */
	private void updateTimeStartDisplay() {
		((TextView) findViewById(R.id.ridee_start_time_H_O))
				.setText(new StringBuilder()
						.append(mStartHour < 10 ? "0" + mStartHour : mStartHour)
						.append(":")
						.append(mStartMinute < 10 ? "0" + mStartMinute
								: mStartMinute).toString());
	}

	/**
	 * Same zero-padded format as the office label; for example, 19 and 0 display "19:00".
	 */
	private void updateTimeEndDisplay() {
		((TextView) findViewById(R.id.ridee_start_time_O_H))
				.setText(new StringBuilder().append(
						mEndHour < 10 ? "0" + mEndHour : mEndHour).append(":")
						.append(mEndMinute < 10 ? "0" + mEndMinute : mEndMinute).toString());
	}

	/**
	 * Parses json_data afresh on each call and adds the two labels' trimmed text, so the displayed
	 * time is what gets sent, e.g. "09:00". put replaces any key of the same name already in
	 * json_data.
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject(json_data);
		jb.put("officeTripStartTime",
				((TextView) findViewById(R.id.ridee_start_time_H_O)).getText()
						.toString().trim());

		jb.put("homeTripStartTime",
				((TextView) findViewById(R.id.ridee_start_time_O_H)).getText()
						.toString().trim());

		return jb.toString();
	}

	/**
	 * onPreExecute shows progress and samples the setup state on the UI thread, doInBackground
	 * posts the request, and onPostExecute applies the response and always dismisses the dialog.
	 */
	private class JoinRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		boolean setupComplete = false;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();

				pd = new ProgressDialog(RideeStartTimeActivity.this);
				pd.setCanceledOnTouchOutside(false);
				// Sampled before the background work, so the URL choice and the later dialog-type
				// decision use the same value even though onPostExecute rewrites the cached setup.
				setupComplete = isSetupComplete();
				pd.setMessage("Setting up..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// If building or sending the request throws, the empty string is returned and
			// onPostExecute reports an empty server response.
			String response = "";
			String requestJSon;
			HttpProcess httpprocess = null;
			try {
				requestJSon = getJSonValues();

				httpprocess = new HttpProcess();

				// An existing setup goes to the update URL and a new one to the save URL; both
				// send the same POST body.
				if (setupComplete)
					response = httpprocess.getInputStreamFromServer(
							RideeStartTimeActivity.this,
							RestApiConstants.UPDATE_RIDEE_SETUP_URL,
							requestJSon, ConnectionConstants.REQUEST_POST,
							null, true);
				else
					response = httpprocess.getInputStreamFromServer(
							RideeStartTimeActivity.this,
							RestApiConstants.SAVE_RIDEE_SETUP_URL,
							requestJSon, ConnectionConstants.REQUEST_POST,
							null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RideeStartTimeActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				// A response without a "status" object changes nothing beyond dismissing the
				// progress dialog.
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);

					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");

						// Only an exact "SUCCESS" counts; any other status shows the server's
						// message as an error and keeps the screen open.
						if (jjb.optString("status").equals("SUCCESS")) {

							SessionManager sessionmanager = new SessionManager(
									RideeStartTimeActivity.this);
							// Saved from the fields rather than the labels; the two agree because
							// the labels are only ever written from these fields.
							sessionmanager.saveStartTime(mStartHour,
									mStartMinute);
							sessionmanager.saveEndTime(mEndHour, mEndMinute);

							// Schedules one notifier per trip, each with its own label and number.
							AlarmUtil.setNotifier(mStartHour, mStartMinute,
									RideeStartTimeActivity.this, "OFFICE", 333);
							AlarmUtil.setNotifier(mEndHour, mEndMinute,
									RideeStartTimeActivity.this, "HOME", 444);

							if (!jb.isNull("result")) {
								JSONObject res = jb.getJSONObject("result");

								if (!res.isNull("rideeSetup")) {
									JSONObject rideeSetup = res
											.getJSONObject("rideeSetup");

									// Replacing the cached setup makes isSetupComplete and
									// fillStartTimes see the new times the next time this screen
									// opens.
									SellelorApplication.jsonObject.put("rideeSetup", rideeSetup);
								}
							}
							// Only a first-time save sets the dialog type for the submenu screen;
							// updates leave it as it was.
							if (!setupComplete)
								RideeSubmenuActivity.dialogType = InfoDialogType.SAVE_RIDEE_SETUP;

							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							// finish() does not stop this method, so the toast still shows the
							// server's message.
							finish();
							Toaster.show(RideeStartTimeActivity.this,
									jjb.optString("message"));

						} else
							Toaster.showError(RideeStartTimeActivity.this,
									jjb.optString("message"));
					}
				} else
					ErrorUtil.handleError(getClass(),
							RideeStartTimeActivity.this,
							ErrorSource.EMPTY_SERVER_RESPONSE, null);

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RideeStartTimeActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Sits in finally, so the progress dialog closes on success, on a server error and
				// on a parse failure alike; errors from dismissing are ignored.
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Static, so the system can re-create it after a rotation; it reads hr, mm and isStartTime of
	 * the activity it is attached to and writes the chosen time back there. It keeps isStartTime
	 * in its saved state, so a re-created picker still sets the label it was opened for.
	 */
	@SuppressLint("ValidFragment")
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		@SuppressLint("InlinedApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			CustomTimePickerDialog customTimePickDialog=null;
			// The cast requires the fragment to be attached to this activity type.
			RideeStartTimeActivity activity = (RideeStartTimeActivity) getActivity();
			// A re-created picker restores which trip it belongs to before onTimeSet can use
			// isStartTime.
			if (savedInstanceState != null)
				activity.isStartTime = savedInstanceState.getBoolean("isStartTime");
			// Start the picker at the currently selected hour and minute
			try {				
				
				// Create a new instance of CustomTimePickerDialog and return it
				
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					
					// Above GINGERBREAD_MR1 the dialog is wrapped in the Holo light dialog theme;
					// older builds pass the activity directly.
					ContextThemeWrapper conTheme= new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
					
					customTimePickDialog= new CustomTimePickerDialog(conTheme , this, activity.hr, activity.mm, true);
					customTimePickDialog.setTitle("Select Time");
				
				}							
				else {
					 //Created for 2.3 devices
					customTimePickDialog = new CustomTimePickerDialog(getActivity(),
							this, activity.hr,activity.mm, true);
					customTimePickDialog.setTitle("Select Time");
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
			}

			// Returns null if building the dialog threw.
			return customTimePickDialog;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Saved so that the restore in onCreateDialog gets the same trip choice back.
			outState.putBoolean("isStartTime", ((RideeStartTimeActivity) getActivity()).isStartTime);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			RideeStartTimeActivity activity = (RideeStartTimeActivity) getActivity();
			try {
				// Writes the picked time to the trip chosen when the picker opened, then refreshes
				// only that label.
				if (activity.isStartTime) {
					activity.mStartHour = hourOfDay;
					activity.mStartMinute = minuteOfHour;
					activity.updateTimeStartDisplay();
				} else {
					activity.mEndHour = hourOfDay;
					activity.mEndMinute = minuteOfHour;
					activity.updateTimeEndDisplay();
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
			}
		}

	}

	/**
	 * to check whether the ridee setup has already been completed.
	 * 
	 * @return completed or not.
	 * @throws JSONException
	 */
	private boolean isSetupComplete() throws JSONException {
		boolean res = false;
		JSONObject jb = SellelorApplication.jsonObject;
		// A null or empty cached object, or a missing, null or empty "rideeSetup" entry, all count
		// as not complete.
		if (jb != null && jb.length() > 0) {
			if (!jb.isNull("rideeSetup")) {
				JSONObject rideesetup = jb.getJSONObject("rideeSetup");
				if (rideesetup != null && rideesetup.length() > 0)
					res = true;
			}
		}

		return res;
	}

}
