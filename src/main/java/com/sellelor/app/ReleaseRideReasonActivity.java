/*
 * Lets the user pick or type a reason for releasing a ride and posts it with the ride id to the
 * server. onCreate reads the ride id from the launching intent, binds the views and shows the
 * free-text field only while the "others" option is checked. Submit goes through
 * NetworkConnection's connected callback, which builds the reason and starts the RelaseRide task.
 * On a SUCCESS status the task updates the logged-in user's balance, clears the stored rider ride
 * id, returns RESULT_OK to the caller and closes the screen.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseRideReasonActivity extends FragmentActivity {

	RadioButton rOne, rTwo, rThree, rFour,others;
	Button bSubmit;
	RadioGroup rRadioGroup;
	/**
	 * Stays null when the intent has no "rideid" extra; getReleaseJSonValues then omits rideId,
	 * because org.json's put drops a key whose value is null.
	 */
	String rideid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(ReleaseRideReasonActivity.this);
			setContentView(R.layout.release_ride);
			
			if (getIntent().getExtras() != null)
				if(getIntent().getExtras().containsKey("rideid"))
				rideid = getIntent().getExtras().getString("rideid");
		
			((TextView) findViewById(R.id.txt_header)).setText("Select Reason for Releasing Ride");

			initialization();
			addClickListeners();
			// Any option other than "others" hides the text field again, but text already typed in
			// it is kept.
			rRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try {
						switch (checkedId) {
							
						case R.id.others:
							findViewById(R.id.otherstxt).setVisibility(View.VISIBLE);
							break;
						default:
							findViewById(R.id.otherstxt).setVisibility(View.GONE);
							break;
							
						}
					} catch (Exception e) {
						LogUtil.logError(getClass(), e.getMessage(), e);
					}

				}
			});

		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), ReleaseRideReasonActivity.this,
					ErrorSource.PAGE_LOAD_ERROR, e);

		}
		
	
		
	}

	// Method to intialize the Radio Group and Buttons,Text field
	private void initialization() {
		rRadioGroup = (RadioGroup) findViewById(R.id.rg_cancelride);
		rOne = (RadioButton) findViewById(R.id.rb_one);
		rTwo = (RadioButton) findViewById(R.id.rb_two);
		rThree = (RadioButton) findViewById(R.id.rb_three);
		rFour = (RadioButton) findViewById(R.id.rb_four);
		others = (RadioButton) findViewById(R.id.others);
		bSubmit = (Button) findViewById(R.id.btn_submit);

	}

	private void addClickListeners() {

		bSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					NetworkConnection network = new NetworkConnection();
					network.setOnConnectedListener(new OnConnectedListener() {

						@Override
						public void httpConnect() {

							// The checks run in order and the first checked button wins; with
							// nothing checked the reason stays empty.
							String result = "";

								if (rOne.isChecked()) {
									result = rOne.getText().toString().trim();
								} else if (rTwo.isChecked()) {
									result = rTwo.getText().toString().trim();
								} else if (rThree.isChecked()) {
									result = rThree.getText().toString().trim();
								} else if (rFour.isChecked()) {
									result = rFour.getText().toString().trim();
								} else if (others.isChecked()) {
									result = ((EditText) findViewById(R.id.otherstxt))
											.getText().toString().trim();
						}

							// Trimming means an "others" entry of only spaces counts as empty, so
							// it gets the toast instead of a request.
							if (result.length() > 0) {
								
								
								new RelaseRide().execute(result);
						}

							else {

								Toaster.show(ReleaseRideReasonActivity.this,
										"Please provide a valid Reason for Releasing this Ride");
							}
						}

					});

					network.isOnline(ReleaseRideReasonActivity.this);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(),
							ReleaseRideReasonActivity.this,
							ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
	}


	/**
	 * balanceAmount is parsed as a double and truncated toward zero, so "12.75" becomes 12. A
	 * missing or non-numeric value makes parseDouble throw, and the exception reaches
	 * onPostExecute's catch as an operation error.
	 */
	private void saveUserData(JSONObject result) throws JSONException {
		if (!result.isNull("user")) {
			JSONObject user = result.getJSONObject("user");

			SellelorApplication.loggedInUser
					.setBalanceAmount((int) Double.parseDouble(user
							.optString("balanceAmount")));

	}
	}
	
	/**
	 * Takes the reason as its only parameter and yields the raw server response, or an empty
	 * string when the request failed.
	 */
	private class RelaseRide extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			try {
				super.onPreExecute();
				// Built on the UI thread before the request starts; the finally block in
				// onPostExecute is what closes it.
				pd = new ProgressDialog(ReleaseRideReasonActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Releasing Ride..");
				pd.show();

			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}// end of onPreExecute.

		@Override
		protected String doInBackground(String... params) {

			String resJSon = "";
			HttpProcess httpprocess = null;
			try {
				// Any failure here is reported, and the empty resJSon is still returned, so
				// onPostExecute also reports an empty server response.
				String requestJSon = getReleaseJSonValues(params[0]);
				httpprocess = new HttpProcess();
				resJSon = httpprocess.getInputStreamFromServer(
						ReleaseRideReasonActivity.this,
						RestApiConstants.RELEASERIDE_URI, requestJSon,
						ConnectionConstants.REQUEST_POST, null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), ReleaseRideReasonActivity.this,ErrorSource.OPERATION_ERROR, e);
			}
			return resJSon;

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				super.onPostExecute(result);
				// Expects an object with a "status" object holding "status" and "message", plus an
				// optional "result" holding "user".
				if ((result != null) && (result.length() > 0)) {

					JSONObject jb = new JSONObject(result);

					// Without a "status" object nothing happens beyond dismissing the dialog: no
					// toast and no result.
					if (!jb.isNull("status")) {

						JSONObject jjb = jb.getJSONObject("status");

						if (jjb.optString("status").equals("SUCCESS")) {
							if (!jb.isNull("result")) {
								JSONObject resobj = jb
										.getJSONObject("result");
								saveUserData(resobj);
							}
							// Clearing the saved ride id before finishing means the rest of the
							// app no longer sees this ride as the rider's current one.
							new SessionManager(ReleaseRideReasonActivity.this).saveRiderRideId("");
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
							Toaster.show(ReleaseRideReasonActivity.this,jjb.optString("message"));
						} else {

							Toaster.showError(ReleaseRideReasonActivity.this,jjb.optString("message"));

						}

					}

				} else {

					ErrorUtil.handleError(getClass(),
							ReleaseRideReasonActivity.this,
							ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), ReleaseRideReasonActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			} finally {

				// Dismissing in finally closes the dialog on success, server error and exception
				// alike; dismiss errors are ignored so they cannot mask the earlier handling.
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
	 * Produces a body like {"rideId":"<id>","releaseReason":"<reason>"} for the POST.
	 */
	private String getReleaseJSonValues(String reason) throws JSONException {

		JSONObject jb = new JSONObject();

		jb.put("rideId", rideid);
		jb.put("releaseReason",reason);

		return jb.toString();

	}
	

}
