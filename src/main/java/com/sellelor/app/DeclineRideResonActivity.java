package com.sellelor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeclineRideResonActivity extends FragmentActivity {
	RadioGroup rRadioGroup;
	RadioButton rOne, rTwo,rThree,others;
	Button bSubmit;
	String ride_id;
	String ridee_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.cancel_ride);
			Bundle incoming=getIntent().getExtras();
			if(incoming != null){
				if(incoming.containsKey("rideid"))
					ride_id = incoming.getString("rideid");
				else if(incoming.containsKey("ride_id"))
					ride_id = incoming.getString("ride_id");

				if(incoming.containsKey("rideeid"))
					ridee_id = incoming.getString("rideeid");
				else if(incoming.containsKey("rideeUserId"))
					ridee_id = incoming.getString("rideeUserId");

				if(incoming.containsKey("notificationid")){
					int noti_id = incoming.getInt("notificationid");
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancel(noti_id);
				}
			}
			((TextView)findViewById(R.id.txt_header)).setText("Select Reason for Declining Ride");
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();

				}
			});
			initialization();
			addClickListeners();
			rRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId){
					// Show the free-text reason field only when "others" is selected
					if(R.id.others == checkedId){
						findViewById(R.id.otherstxt).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.otherstxt).setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	private void initialization() {
		rRadioGroup = (RadioGroup) findViewById(R.id.rg_cancelride);
		rOne = (RadioButton) findViewById(R.id.rb_one);
		rTwo = (RadioButton) findViewById(R.id.rb_two);
		rThree = (RadioButton) findViewById(R.id.rb_three);
		others =  (RadioButton) findViewById(R.id.others);
		bSubmit = (Button) findViewById(R.id.btn_submit);
	}
	private void addClickListeners() {
		bSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					NetworkConnection network = new NetworkConnection();
					network.setOnConnectedListener(new OnConnectedListener() {
						@Override
						public void httpConnect() {
							String reason = "";
							if(rOne.isChecked()){
								reason =rOne.getText().toString().trim();
							}else if(rTwo.isChecked()){
								reason = rTwo.getText().toString().trim();
							}else if(rThree.isChecked()){
								reason = rThree.getText().toString().trim();
							}else if(others.isChecked()){
								reason=((EditText)findViewById(R.id.otherstxt)).getText().toString().trim();
							}
							if(reason.length()>0){
								new DeclineRide().execute(reason);
							}else{
								Toaster.show(DeclineRideResonActivity.this, "Please provide a valid reason for Declining this Ride");
							}
						}
					});
					network.isOnline(DeclineRideResonActivity.this);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), DeclineRideResonActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
	}
	private String getJSonValues(String reason) throws JSONException {
		JSONObject jb = new JSONObject();
		jb.put("rideId", ride_id);
		jb.put("rideeUserId", ridee_id);
		jb.put("declineReason", reason);
		return jb.toString();
	}
	private class DeclineRide extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(DeclineRideResonActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Declining Ride..");
				pd.show();
			}catch(Exception e){
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess httpprocess = null;
			try {
				String requestJSon = getJSonValues(params[0]);
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(DeclineRideResonActivity.this, RestApiConstants.DECLINERIDE_URI, 
						requestJSon, ConnectionConstants.REQUEST_POST, null, true);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), DeclineRideResonActivity.this, ErrorSource.OPERATION_ERROR, e);
			} 
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if(result!=null && result.length()>0) {
					JSONObject jb = new JSONObject(result);
					if(!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if(jjb.optString("status").equals("SUCCESS")){
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							finish();
							Toaster.show(DeclineRideResonActivity.this, jjb.optString("message"));
						}else{
							Toaster.showError(DeclineRideResonActivity.this, jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(getClass(), DeclineRideResonActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), DeclineRideResonActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					if(pd != null)
						pd.dismiss();
				}catch(Exception e){}
			}
		}
	}	
}
