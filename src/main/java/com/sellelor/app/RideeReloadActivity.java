/*
 * Shows the logged-in ridee's balance, lets them pick a reload amount, and on PAY posts that
 * amount to the server in a background task. The PAY click reads the amount from the checked radio
 * button's tag. It starts ReloadBalance only from the NetworkConnection listener's httpConnect
 * callback. On a paid reply the task writes the new balance into the shared
 * SellelorApplication.loggedInUser, sets RESULT_OK and finishes; any other reply leaves the screen
 * open with the server's message.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONObject;

/**
 * Reloads the ridee's balance with a chosen amount. A paid reload updates the balance and returns
 * RESULT_OK (RideSetUpActivity and RideeSubmenuActivity then go on to check-in).
 */
public class RideeReloadActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup sits in one try, so a failure at any step reports PAGE_LOAD_ERROR and skips
		// the remaining wiring, such as the click listeners.
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.ridee_reload_activity);
			((TextView) findViewById(R.id.txt_header)).setText("Reload Account");
			((TextView) findViewById(R.id.txt_currentbal)).setText(getResources().getString(R.string.Rs) + "  " + SellelorApplication.loggedInUser.getBalanceAmount());
			((TextView) findViewById(R.id.txt_header_right)).setText("PAY");
			findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The amount is the tag of the checked choice (100 is checked at start).
						int checkedId = ((RadioGroup) findViewById(R.id.radiogrp_amount)).getCheckedRadioButtonId();
						// The tag holds the amount as text, so "500" parses to 500; a tag that is
						// not an integer throws NumberFormatException, which the handler below
						// reports.
						final int amount = Integer.parseInt(findViewById(checkedId).getTag().toString());
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {
							@Override
							public void httpConnect() {
								// amount is final so the callback can capture it; each connect
								// builds a fresh task, since an AsyncTask can run only once.
								new ReloadBalance().execute(amount);
							}
						});
						network.isOnline(RideeReloadActivity.this);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeReloadActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeReloadActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	/**
	 * Posts {"amount": n}. Expects result {"paid":true,"balanceAmount":...} when paid; an unpaid
	 * reload comes as FAILURE ("Payment not completed") and only its message is shown.
	 */
	private class ReloadBalance extends AsyncTask<Integer, Void, String> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute's finally block,
		 * so it closes whatever the reply handling does.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(RideeReloadActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Reloading Account..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			String response = "";
			try {
				JSONObject jb = new JSONObject();
				jb.put("amount", params[0]);
				// On an exception response stays the empty string, which onPostExecute reports as
				// an empty server response.
				response = new HttpProcess().getInputStreamFromServer(RideeReloadActivity.this, RestApiConstants.RELOAD_BALANCE_URL, jb.toString(), ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RideeReloadActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					// A reply without a status object shows nothing; the dialog is still dismissed
					// in finally.
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						JSONObject res = jb.optJSONObject("result");
						if (jjb.optString("status").equals("SUCCESS") && res != null && res.optBoolean("paid")) {
							// balanceAmount is read as text and truncated toward zero, so "250.75"
							// becomes 250; a missing value gives "" and throws, which skips
							// setResult and finish and reports OPERATION_ERROR.
							SellelorApplication.loggedInUser.setBalanceAmount((int) Double.parseDouble(res.optString("balanceAmount")));
							setResult(RESULT_OK);
							finish();
							Toaster.show(RideeReloadActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(RideeReloadActivity.this, jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(getClass(), RideeReloadActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RideeReloadActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
}
