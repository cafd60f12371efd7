/*
 * Builds the rider menu screen as a fragment whose buttons start an OFFICE or HOME ride, track the
 * current ride, check the redeemable balance, or open the vehicle, setup and timeline screens.
 * Each network action follows one path: a confirm dialog where needed, then a connectivity check,
 * then a GPS check for starts, then an AsyncTask that posts JSON and handles the reply on the UI
 * thread. The tasks share the fragment's activity, gpstracker and the isStartRideRunning flag. A
 * successful start stores the ride id and direction in SessionManager, and a later track request
 * reads the ride id back from it.
 */
package com.sellelor.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.sellelor.app.adapter.OnEnabledListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.GPSConnection;
import com.sellelor.app.utils.GPSTracker;
import com.sellelor.app.utils.InfoDialogType;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RiderSubmenuActivity extends Fragment {
	/**
	 * Host activity captured in onCreateView; every dialog, task and intent here uses it as its
	 * Context, so it must be set before any button is tapped.
	 */
	FragmentActivity activity;

	/**
	 * Guards against two StartRide tasks at once; it is set in StartRide.onPreExecute and cleared
	 * in the finally block of its onPostExecute.
	 */
	boolean isStartRideRunning = false;

	// gps tracker class
	GPSTracker gpstracker;

	View view;

	/**
	 * Setup id of the rider, or "" when the application-wide JSON has no riderSetup; it is
	 * refreshed in onResume.
	 */
	String rideid;

	/**
	 * Static so another screen can ask for a one-time info dialog before this fragment resumes;
	 * onResume shows it and resets it to null.
	 */
	public static InfoDialogType dialogType = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ride_submenu_activity, container,
				false);

		activity = getActivity();

		try {

			// The header text and save button belong to the host activity's decor view, not to
			// this fragment's layout, so they are looked up there.
			View rootview = activity.getWindow().getDecorView();
			((TextView) rootview.findViewById(R.id.txt_header)).setText("Rider");
			((LinearLayout) rootview.findViewById(R.id.save_btn))
					.setVisibility(View.GONE);
			// Created once per view; getJSonValues(String) reads the current latitude and
			// longitude from it when a ride is started.
			gpstracker = new GPSTracker(activity);

			rideid = this.getRideId();

			// onclick listener for starting the office trip
			((LinearLayout) view.findViewById(R.id.show_matches_office))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								// The dialog is not cancelable, so only Yes or No closes it, and
								// only Yes starts the checks.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);

								// set title
								alertDialogBuilder.setTitle("Start Ride");

								// set dialog message
								alertDialogBuilder
										.setMessage(
												"You are about to start your OFFICE trip. Continue?")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														NetworkConnection network = new NetworkConnection();

														// The listener is registered before isOnline is
														// called, so the GPS check and the ride start run
														// only through the httpConnect callback.
														network.setOnConnectedListener(new OnConnectedListener() {

															@Override
															public void httpConnect() {
																// /gps connect
																// check for
																// rider and
																// ridee
																GPSConnection gpsConnect = new GPSConnection();

																gpsConnect
																		.setOnEnabledListener(new OnEnabledListener() {

																			@Override
																			public void onEnabled() {
																				try {
																					// A second confirmation while a start is still in
																					// flight does nothing, because the flag stays true
																					// until StartRide's onPostExecute finishes.
																					if (!isStartRideRunning)
																						new StartRide()
																								.execute("OFFICE");
																				} catch (Exception e) {
																					// Inside this listener, this.getClass() is the
																					// anonymous OnEnabledListener, so errors are
																					// reported under that class rather than the
																					// fragment.
																					ErrorUtil
																							.handleError(
																									this.getClass(),
																									activity,
																									ErrorSource.OPERATION_ERROR,
																									e);
																				}
																			}

																			// Declining GPS leaves the ride unstarted, with no
																			// message.
																			@Override
																			public void onDeclined() {
																			}
																		});
																gpsConnect
																		.isConnected(activity);

															}
														});
														network.isOnline(activity);

													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.create();

								// show it
								alertDialog.show();

							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}

						}
					});

			// onclick listener for starting the home trip
			((LinearLayout) view.findViewById(R.id.show_matches_home))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								// Mirrors the OFFICE handler above; only the dialog text and the
								// "HOME" direction passed to StartRide differ.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);

								// set title
								alertDialogBuilder.setTitle("Start Ride");

								// set dialog message
								alertDialogBuilder
										.setMessage(
												"You are about to start your HOME trip. Continue?")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														NetworkConnection network = new NetworkConnection();

														network.setOnConnectedListener(new OnConnectedListener() {

															@Override
															public void httpConnect() {
																// /gps connect
																// check for
																// rider and
																// ridee
																GPSConnection gpsConnect = new GPSConnection();

																gpsConnect
																		.setOnEnabledListener(new OnEnabledListener() {

																			@Override
																			public void onEnabled() {
																				try {
																					// Same duplicate-start guard as the OFFICE path,
																					// sharing the one flag, so an OFFICE start in flight
																					// also blocks a HOME start.
																					if (!isStartRideRunning)
																						new StartRide()
																								.execute("HOME");
																				} catch (Exception e) {
																					ErrorUtil
																							.handleError(
																									this.getClass(),
																									activity,
																									ErrorSource.OPERATION_ERROR,
																									e);
																				}
																			}

																			@Override
																			public void onDeclined() {
																			}
																		});
																gpsConnect
																		.isConnected(activity);

															}
														});
														network.isOnline(activity);

													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});

								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.create();

								// show it
								alertDialog.show();

							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}

						}
					});

			// onclick listener for track ride
			((LinearLayout) view.findViewById(R.id.trackride))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Tracking needs only connectivity, not GPS, because the request sends
							// just the stored ride id.
							NetworkConnection network = new NetworkConnection();

							network.setOnConnectedListener(new OnConnectedListener() {

								@Override
								public void httpConnect() {
									try {

										new TrackRide().execute();
									} catch (Exception e) {
										ErrorUtil.handleError(this.getClass(),
												activity,
												ErrorSource.OPERATION_ERROR, e);
									}

								}

							});

							network.isOnline(activity);

						}
					});

			// onclick listener for you vehicle
			((LinearLayout) view.findViewById(R.id.myvehicle))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								Intent i = new Intent(activity,
										MyVehicleActivity.class);
								// With CLEAR_TOP, if MyVehicleActivity is already on the back
								// stack, the activities above it are cleared instead of a second
								// copy being stacked.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}

						}
					});

			// onclick listener for redeem balance
			((LinearLayout) view.findViewById(R.id.redeem_bal))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								NetworkConnection network = new NetworkConnection();

								network.setOnConnectedListener(new OnConnectedListener() {

									@Override
									public void httpConnect() {

										// The redeem request has no body; the server reply decides
										// which screen follows, see ReedemCheck.onPostExecute.
										new ReedemCheck().execute();
									}

								});

								network.isOnline(activity);
							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}
						}
					});

			// onclick listener for setup
			((LinearLayout) view.findViewById(R.id.setup))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {
								// Opens the address dialog or the setup screen depending on
								// whether the home and office addresses are saved.
								showDialogForRiderSetup();
							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}
						}
					});

			// onclick listener for timeline office
			((LinearLayout) view.findViewById(R.id.timeline_office))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								Intent i = new Intent(activity,
										RiderMatchTimelineActivity.class);
								// The timeline screen receives the direction as an extra; OFFICE
								// and HOME use the same activity.
								i.putExtra("direction", "OFFICE");
								startActivity(i);
							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}
						}
					});

			// onclick listener for timeline home
			((LinearLayout) view.findViewById(R.id.timeline_home))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							try {

								Intent i = new Intent(activity,
										RiderMatchTimelineActivity.class);
								i.putExtra("direction", "HOME");
								startActivity(i);
							} catch (Exception e) {
								ErrorUtil.handleError(this.getClass(),
										activity, ErrorSource.OPERATION_ERROR,
										e);
							}
						}
					});

		} catch (Exception e) {
			// Any failure while wiring the view is reported as a page-load error, and the inflated
			// view is still returned.
			ErrorUtil.handleError(this.getClass(), activity,
					ErrorSource.PAGE_LOAD_ERROR, e);
		}

		return view;
	}

	/**
	 * Records the day a ride was started as day-of-month, a dash, then Calendar's zero-based
	 * month; on 5 March this saves "5-2". Any direction other than OFFICE, case ignored, is saved
	 * as a HOME start.
	 */
	private void setStartedStatus(SessionManager sessionManager,
			String direction) {
		Calendar calendar = Calendar.getInstance();
		if (direction.equalsIgnoreCase("OFFICE"))
			sessionManager.saveRiderOffStarted(String.valueOf(calendar
					.get(Calendar.DAY_OF_MONTH))
					+ "-" + calendar.get(Calendar.MONTH));
		else
			sessionManager.saveRiderHomeStarted(String.valueOf(calendar
					.get(Calendar.DAY_OF_MONTH))
					+ "-" + calendar.get(Calendar.MONTH));

	}

	/**
	 * process track ride response
	 */
	private void processTrackRide(String result, boolean isNotify)
			throws JSONException {

		// Expects an object with a "status" object holding its own "status" and "message"; a reply
		// without "status" is silently ignored.
		JSONObject jb = new JSONObject(result);
		if (!jb.isNull("status")) {
			JSONObject jjb = jb.getJSONObject("status");

			// response failed
			if (jjb.optString("status").equals("FAILURE")) {
				// isNotify lets StartRide reuse this method without showing a second error toast.
				if (isNotify) {
					String msg = jjb.optString("message");
					Toaster.showError(activity, msg);

				}
			} else {
				// open the track ride screen with the response
				Bundle bund = new Bundle();
				// The whole raw response is handed to the tracking screen, which parses it itself.
				bund.putString("result", result);
				startActivity(new Intent(activity,
						RiderTrackRideeActivity.class).putExtras(bund));
			}
		}
	}

	/**
	 * async task for track ride
	 * 
	 */
	private class TrackRide extends AsyncTask<String, Void, String> {

		/**
		 * Progress dialog shown while the request runs and dismissed in onPostExecute's finally
		 * block, whatever the outcome.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(activity);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Fetching Ride..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		// get response from server.
		@Override
		protected String doInBackground(String... params) {

			// Stays "" if the request throws, which onPostExecute treats as nothing to process.
			String response = "";
			HttpProcess httpprocess = null;
			try {

				// The request body carries only the ride id from the session, which StartRide
				// saves on a successful start.
				String requestJSon = getJSonValues();

				httpprocess = new HttpProcess();

				// request for server data
				response = httpprocess.getInputStreamFromServer(activity,
						RestApiConstants.RIDER_TRACK_RIDER_URL, requestJSon,
						ConnectionConstants.REQUEST_POST, null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				super.onPostExecute(result);

				// if get response success
				if (result != null && result.length() > 0) {
					processTrackRide(result, true);
				}

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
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

	// start ride http request
	private class StartRide extends AsyncTask<String, Void, String> {
		/**
		 * direction is copied from params[0] in doInBackground and read in onPostExecute to store
		 * it and to set the started status.
		 */
		ProgressDialog pd;
		String direction;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();

				// Set before the dialog is shown, on the UI thread, so the check in onEnabled sees
				// it on any tap that follows.
				isStartRideRunning = true;

				pd = new ProgressDialog(activity);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Starting Ride..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		// get response
		@Override
		protected String doInBackground(String... params) {

			String response = "";
			HttpProcess httpprocess = null;
			try {

				// params[0] is "OFFICE" or "HOME" from the two start buttons; with no argument
				// this throws and the error handler reports it.
				direction = params[0];

				httpprocess = new HttpProcess();
				// The body holds the current GPS position and the direction; see
				// getJSonValues(String).
				response = httpprocess.getInputStreamFromServer(activity,
						RestApiConstants.START_RIDE_URL,
						getJSonValues(params[0]),
						ConnectionConstants.REQUEST_POST, null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				// If response on server success

				if (result != null && result.length() > 0) {

					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");

						// Only an exact "SUCCESS" status counts; any other value, including a
						// missing one, takes the error-toast branch.
						if (jjb.optString("status").equals("SUCCESS")) {
							// Unlike the "status" lookup, this getJSONObject throws if "result" is
							// absent, and the catch below reports it.
							JSONObject res = jb.getJSONObject("result");

							// fall back to the host activity if not set yet
							if (activity == null) {
								// The fragment may have no activity here if it was detached while
								// the request ran, in which case getActivity also returns null.
								activity = getActivity();
							}
							// save ride id and direction for ridee
							SessionManager sessionManager = new SessionManager(
									activity);
							// The ride id saved here is the one getJSonValues() later sends when
							// tracking the ride.
							sessionManager.saveRideeRideId(res
									.optString("rideId"));

							sessionManager.saveRideDirection(direction);

							// start rider location update service
							activity.startService(new Intent(activity,
									RiderLocationUpdateService.class).putExtra(
									"type", "RIDER"));

							setStartedStatus(sessionManager, direction);
							// process track ride. if success
							processTrackRide(result, false);

							Toaster.show(activity, jjb.optString("message"));
						} else {
							Toaster.showError(activity,
									jjb.optString("message"));
						}

					}
				}

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Cleared in finally so a failed or thrown start never leaves the start buttons
				// blocked.
				isStartRideRunning = false;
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
	 * JSON
	 * 
	 * @throws JSONException
	 */
	private String getJSonValues(String direction) throws JSONException {
		JSONObject jb = new JSONObject();

		JSONObject currentLocation = new JSONObject();
		// Coordinates are sent as strings by concatenating with ""; for 12.97 the value becomes
		// "12.97".
		currentLocation.put("lat", "" + gpstracker
				.getLatitude());
		currentLocation.put("lng", "" + gpstracker
				.getLongitude());
		jb.put("currentLocation", currentLocation);

		// direction
		jb.put("rideDirection", direction);

		return jb.toString();
	}

	/**
	 * JSON track ride
	 * 
	 * @throws JSONException
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();

		SessionManager sessionManager = new SessionManager(activity);

		// Sends the session's ride id, possibly empty if no ride was started; the server's FAILURE
		// message then reaches the user through processTrackRide.
		jb.put("rideId", sessionManager.getRideeId());

		return jb.toString();
	}

	/**
	 * get the ride setup id
	 * 
	 * @throws JSONException
	 */
	private String getRideId() throws JSONException {
		String res = "";

		// Reads the application-wide JSON; any of null, empty, or no riderSetup key yields "".
		JSONObject jb = SellelorApplication.jsonObject;
		if (jb != null && jb.length() > 0 && !jb.isNull("riderSetup")) {
			JSONObject ridersetup = jb.getJSONObject("riderSetup");
			if (ridersetup != null && ridersetup.length() > 0) {
				// optString gives "" when setupId is missing, so callers only need to compare with
				// "".
				res = ridersetup.optString("setupId");
			}
		}

		return res;
	}

	private void showDialogForRiderSetup() {

		// Setup is allowed only when both the user's own address and the facility address exist
		// with a non-empty id; otherwise a dialog lists what is missing.
		if (SellelorApplication.loggedInUser.getAddress() == null
				|| Util.isEmpty(SellelorApplication.loggedInUser.getAddress()
						.getAddressID())
				|| SellelorApplication.loggedInUser.getFacilityVO().getAddress() == null
				|| Util.isEmpty(SellelorApplication.loggedInUser
						.getFacilityVO().getAddress().getAddressID())) {
			String messageHtml = "You have not set up some of the information required to proceed to Rider Setup."
					+ "Please go to Profile and save below information:\n\n";

			// Exactly one branch adds lines: both missing lists Home and Office, only the user
			// address missing lists Home, only the facility address missing lists Office.
			if ((SellelorApplication.loggedInUser.getAddress() == null
					|| Util.isEmpty(SellelorApplication.loggedInUser
							.getAddress().getAddressID()))
					&& (SellelorApplication.loggedInUser.getFacilityVO()
							.getAddress() == null
					|| Util.isEmpty(SellelorApplication.loggedInUser
							.getFacilityVO().getAddress().getAddressID()))) {
				messageHtml = messageHtml.concat("Home Address\n").concat(
						"Office Address\n");
			} else if (SellelorApplication.loggedInUser.getAddress() == null
					|| Util.isEmpty(SellelorApplication.loggedInUser
							.getAddress().getAddressID())) {
				messageHtml = messageHtml.concat("Home Address\n");
			} else if (SellelorApplication.loggedInUser.getFacilityVO()
					.getAddress() == null
					|| Util.isEmpty(SellelorApplication.loggedInUser
							.getFacilityVO().getAddress().getAddressID())) {
				messageHtml = messageHtml.concat("Office Address\n");
			}

			messageHtml = messageHtml.concat("\nProceed to Profile?");

			// The dialog helper takes the activity twice; what it does on confirm lives in
			// DialogUtil.
			DialogUtil.createRideSetupProfileDialog(getActivity(), getActivity(),
					"Address Setup", messageHtml);
		} else {
			goToRiderSetup();
		}
	}

	private void goToRiderSetup() {
		Intent i = new Intent(activity, RiderRegisterVehicleActivity.class);
		// CLEAR_TOP keeps a single setup screen on the back stack when the user returns here and
		// opens it again.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			// Recomputed on every resume so the label reflects a setup saved on another screen
			// since onCreateView.
			rideid = this.getRideId();

			// An empty id means no setup exists yet, so the label offers to create one; otherwise
			// it offers to update.
			if (rideid.equals("")) {
				((TextView) view.findViewById(R.id.ridestatustxt))
						.setText("Create Rider Setup");
			} else {
				((TextView) view.findViewById(R.id.ridestatustxt))
						.setText("Update Rider Setup");
			}

			if (dialogType != null) {
				switch (dialogType) {
				case SAVE_RIDER_SETUP:
					DialogUtil.createInfoDialog(getActivity(), getString(R.string.dialog_title_save_ridersetup),
							getString(R.string.dialog_message_save_ridersetup));
					// Reset after showing so the same info dialog does not appear again on the
					// next resume.
					dialogType = null;
					break;
				// Other dialog types are left set and ignored here.
				default:
					break;
				}

			}
		} catch (Exception e) {
			ErrorUtil.handleError(this.getClass(), activity,
					ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * Async task to check redeemable balance
	 */
	private class ReedemCheck extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();

				pd = new ProgressDialog(activity);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Loading..");
				pd.show();

			} catch (Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays "" if the request throws, which onPostExecute reports as an empty server
			// response.
			String response = "";
			HttpProcess httpprocess = null;
			try {

				httpprocess = new HttpProcess();

				// The redeem call posts no body; the caller's identity must come from HttpProcess
				// itself.
				response = httpprocess.getInputStreamFromServer(activity,
						RestApiConstants.REDEEM_URI_SAVE, null,
						ConnectionConstants.REQUEST_POST, null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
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

						if (jjb.optString("status").equals("SUCCESS")) {
							// A SUCCESS reply takes one of three routes: a result with "next" goes
							// to payment mode selection, a result without it shows the status
							// message, and no result opens the balance screen with a message.
							if (!jb.isNull("result")) {
								JSONObject res = jb.getJSONObject("result");

								if (!res.isNull("next")) {
									// The "next" value is passed on unchanged to
									// PaymentModeSelectActivity.
									String next = res.optString("next");
									startActivity(new Intent(activity,
											PaymentModeSelectActivity.class)
											.putExtra("next", next));
								} else {
									Toaster.show(activity,
											jjb.optString("message"));
								}

							} else {

								// Without a result, the top-level "message" object must exist, or
								// getJSONObject throws and the catch reports it; its "detail" and
								// "header" become the balance screen's msg and title.
								JSONObject message = jb.getJSONObject("message");
								Bundle bund = new Bundle();
								bund.putString("msg", message
										.optString("detail"));
								bund.putString("title", message
										.optString("header"));
								startActivity(new Intent(activity,
										RedeemBalanceActivity.class)
										.putExtras(bund));
							}
						} else {
							Toaster.showError(activity,
									jjb.optString("message"));
						}

					}
				} else {
					// An empty reply is reported as EMPTY_SERVER_RESPONSE with no exception
					// attached.
					ErrorUtil.handleError(this.getClass(), activity, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}

			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), activity,
						ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					// Dismissed in finally so the loading dialog never stays on screen after a
					// failure.
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
