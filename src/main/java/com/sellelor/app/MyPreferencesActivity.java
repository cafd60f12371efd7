/*
 * Preferences fragment with two SMS checkboxes set from SellelorApplication.loggedInUser, where
 * "1" means checked. The save button and the right header text both start SaveOnServer.
 * SaveOnServer shows a progress dialog and builds JSON from the checkboxes through getJSonValues.
 * It POSTs that JSON to SAVEPREFERENCES_URI off the UI thread. On a SUCCESS status it copies the
 * sent values into the logged-in user and toasts the server message; any other status shows it as
 * an error toast.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class to show preferences information in the menu.
 * 
 */
public class MyPreferencesActivity extends Fragment {

	View view;
	FragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mypreferences_activity, container, false);
		activity = getActivity();
		View rootview = activity.getWindow().getDecorView();
		((TextView) rootview.findViewById(R.id.txt_header)).setText("My Preferences");
		((TextView) rootview.findViewById(R.id.txt_header_right)).setText("SAVE");
		// Any value other than "1", including "0", leaves the box unchecked; the stored value must
		// be non-null, since equals is called on it.
		if (SellelorApplication.loggedInUser.getPrefRideNotificationSMS().equals("1")) {
			((CheckBox) view.findViewById(R.id.smspref)).setChecked(true);
		} else {
			((CheckBox) view.findViewById(R.id.smspref)).setChecked(false);
		}
		if (SellelorApplication.loggedInUser.getPrefMatchingRideNotificationSMS().equals("1")) {
			((CheckBox) view.findViewById(R.id.matchingsmspreft)).setChecked(true);
		} else {
			((CheckBox) view.findViewById(R.id.matchingsmspreft)).setChecked(false);
		}
		rootview.findViewById(R.id.save_btn).setVisibility(View.VISIBLE);
		// The save button and the header text start the same task, and each tap starts a new one,
		// so two taps send two requests.
		rootview.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new SaveOnServer().execute();

			}
		});
		rootview.findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveOnServer().execute();
			}
		});
		return view;
	}

	private class SaveOnServer extends AsyncTask<String, Void, String> {

		ProgressDialog pd;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs those in that order, so
		 * the value written is the one read.
		 */
		String requestJSon = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(activity);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Saving Preferences..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess httpprocess = null;
			try {
				// The checkbox states are read when the task runs, and exactly that text is sent
				// and later applied.
				requestJSon = getJSonValues();
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(activity, RestApiConstants.SAVEPREFERENCES_URI,
						requestJSon, ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception ex) {
				// On failure the response stays "", so onPostExecute skips parsing and only
				// dismisses the dialog, with no message shown.
				ex.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.length() > 0) {
				try {
					JSONObject jb = new JSONObject(result);
					// A response without a status object shows no toast and changes nothing.
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {

							// The local user is updated only after the server reports SUCCESS, with
							// the values that were sent, not with changes made while the request ran.
							JSONObject sent = new JSONObject(requestJSon);
							SellelorApplication.loggedInUser.setPrefRideNotificationSMS(sent.optString("prefRideNotificationSMS"));
							SellelorApplication.loggedInUser.setPrefMatchingRideNotificationSMS(sent.optString("prefMatchingRideNotificationSMS"));
							Toaster.show(activity, jjb.optString("message"));
						} else {
							Toaster.showError(activity, jjb.optString("message"));
						}
					}
				} catch (JSONException e) {
					// The catch does not rethrow, so the dialog is still dismissed after a parse
					// error.
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
				}
			}
			if (pd != null)
				pd.dismiss();
		}
	}

	private String getJSonValues() {
		String result = "";
		try {
			JSONObject jb = new JSONObject();
			// Checked maps to "1" and unchecked to "0", matching the "1" test used when the screen
			// is filled.
			jb.put("prefRideNotificationSMS", ((CheckBox) view.findViewById(R.id.smspref)).isChecked() ? "1" : "0");
			jb.put("prefMatchingRideNotificationSMS",
					((CheckBox) view.findViewById(R.id.matchingsmspreft)).isChecked() ? "1" : "0");
			result = jb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
