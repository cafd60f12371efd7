/*
 * Shows a screen where the user picks a reason for cancelling a ride and posts it to the server.
 * onCreate reads the ride id from the "rideid" extra, dismisses the notification named by a
 * "notificationid" extra if one is present, binds the views and wires the listeners. Submit goes
 * through NetworkConnection, whose callback reads the chosen reason and starts DeclineRide.
 * DeclineRide posts the JSON built by getJSonValues off the main thread. On a SUCCESS status it
 * clears the stored ride id and direction in SessionManager and finishes with RESULT_OK. The
 * ride_id field links onCreate to getJSonValues.
 */
package com.sellelor.app;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class CancelRideResonActivity extends FragmentActivity{

	RadioGroup rRadioGroup;
	RadioButton rOne,rTwo,rThree,others;
	Button bSubmit;

	/**
	 * ride_id is set only from the "rideid" extra, so without that extra it stays null when the
	 * request is built.
	 */
	String ridee_id,ride_id;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is reported as a page-load error rather than propagating out of
		// onCreate.
		try{
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, because Android rejects
			// window features requested after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.cancel_ride);
			final Bundle incoming = getIntent().getExtras(); 
			if(incoming != null){
				if(incoming.containsKey("rideid")){
					ride_id = incoming.getString("rideid");
				}
			}
			TextView tvHeader = (TextView) findViewById(R.id.txt_header);
			tvHeader.setText("Select Reason for Canceling this Ride");

			if(incoming != null && incoming.containsKey("notificationid")){

				int noti_id = incoming.getInt("notificationid");
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(noti_id);
			}

			// initialization has to run before addClickListeners and the checked-change listener
			// below, because both read the view fields it assigns.
			initialization();

			addClickListeners();

			rRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{

				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					try{
						// The free-text box is visible only while "others" is checked, and any
						// other choice hides it again. Its typed text stays but is ignored,
						// because the submit handler reads it only when "others" is checked.
						if(R.id.others==checkedId)
						{	
							EditText et=(EditText)findViewById(R.id.otherstxt);
							et.setVisibility(View.VISIBLE);
						}else{

							EditText et=(EditText)findViewById(R.id.otherstxt);
							et.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(),CancelRideResonActivity.this,ErrorSource.OPERATION_ERROR,e);
					}
				}
			});

			LinearLayout backarrow = (LinearLayout)findViewById(R.id.header_backarrow);
			backarrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						CancelRideResonActivity.this.onBackPressed();
					}catch (Exception e) {
					ErrorUtil.handleError(getClass(),CancelRideResonActivity.this,ErrorSource.OPERATION_ERROR,e);
					}
				}
			});

		}catch(Exception e){
			ErrorUtil.handleError(getClass(),CancelRideResonActivity.this,ErrorSource.PAGE_LOAD_ERROR,e);
		}
	}



	private void initialization(){

		rRadioGroup=(RadioGroup)findViewById(R.id.rg_cancelride);
		rOne=(RadioButton)findViewById(R.id.rb_one);
		rTwo=(RadioButton)findViewById(R.id.rb_two);
		rThree=(RadioButton)findViewById(R.id.rb_three);
		others=(RadioButton)findViewById(R.id.others);
		bSubmit=(Button)findViewById(R.id.btn_submit);


	}



	private void addClickListeners(){
		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					NetworkConnection net=new NetworkConnection();
					net.setOnConnectedListener(new OnConnectedListener() {
						@Override
						public void httpConnect() {

							// The reason is the trimmed label of the checked button, or the
							// trimmed free text for "others". If nothing is checked, or the free
							// text is blank, the reason stays empty and a toast is shown instead
							// of sending a request.
							String reason="";

							if(rOne.isChecked()){
								reason=rOne.getText().toString().trim();
							}else if(rTwo.isChecked()){
								reason=rTwo.getText().toString().trim();
							}else if(rThree.isChecked()){
								reason=rThree.getText().toString().trim();
							}else if(others.isChecked()){
								reason=((EditText)findViewById(R.id.otherstxt)).getText().toString().trim();
							}

							if(reason.length()>0){
								new DeclineRide().execute(reason);
							}else{
								Toaster.show(CancelRideResonActivity.this, "Please provide a valid Reason for Canceling this Ride");
							}
						}
					});
					// Nothing is read or sent here directly. All the work happens in httpConnect,
					// and only if NetworkConnection calls it back.
					net.isOnline(CancelRideResonActivity.this);
				}catch (Exception e) {
					ErrorUtil.handleError(getClass(),CancelRideResonActivity.this,ErrorSource.OPERATION_ERROR,e);
				}
			}
		});
	}


	/**
	 * The progress dialog created in onPreExecute is dismissed in the finally block of
	 * onPostExecute, so it closes whatever the response was.
	 */
	private class DeclineRide extends AsyncTask<String, Void, String> {

		ProgressDialog pd;

		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(CancelRideResonActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Canceling Ride..");
				pd.show();
			}catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		/**
		 * params[0] is the reason text. If building or sending the request throws, the response
		 * stays "", and onPostExecute then reports it as an empty server response.
		 */
		protected String doInBackground(String... params) {
			String response ="";
			HttpProcess httpprocess = null;
			try {

				String requestJSon = getJSonValues(params[0]); 
				httpprocess = new HttpProcess();
				response = httpprocess.getInputStreamFromServer(CancelRideResonActivity.this, RestApiConstants.CANCELRIDE_URI,
							requestJSon, ConnectionConstants.REQUEST_POST,null,true);

			}catch (Exception e) {
				ErrorUtil.handleError(getClass(), CancelRideResonActivity.this, ErrorSource.OPERATION_ERROR, e);
			}

			return response ;
		}

		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);

				// The expected reply nests the result as
				// {"status":{"status":"SUCCESS","message":...}}. If the outer "status" is missing
				// or null, nothing is shown and only the dialog is closed.
				if(result!=null&&result.length()>0){

					JSONObject jb = new JSONObject(result);
					if(!jb.isNull("status")){
					JSONObject jjb = jb.getJSONObject("status");

					if(jjb.optString("status").equals("SUCCESS")){
						final SessionManager sessionManager=new SessionManager(CancelRideResonActivity.this);
						// Storing empty strings clears the active ride so later screens no longer
						// treat it as current.
						sessionManager.saveRideeRideId("");
						sessionManager.saveRideDirection("");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
						// The toast still shows after finish, since the activity's context remains
						// valid until it is destroyed.
						Toaster.show(CancelRideResonActivity.this, jjb.optString("message"));
						
					}else{
						Toaster.showError(CancelRideResonActivity.this, jjb.optString("message"));
					}
					}
				}else{
					ErrorUtil.handleError(getClass(), CancelRideResonActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE,null);
				}
			}catch (Exception e) {
				ErrorUtil.handleError(getClass(), CancelRideResonActivity.this, ErrorSource.OPERATION_ERROR, e);
			}finally {
				try{
					if(pd != null){
						pd.dismiss();
					}	
				}catch(Exception e){

				}
			}
		}

	}

	/**
	 * Builds the body {"rideId": ride_id, "cancelReason": reason} for the cancel request.
	 */
	private String getJSonValues(String reason)throws JSONException
	{
		JSONObject jb =new JSONObject();
		jb.put("rideId", ride_id);
		jb.put("cancelReason", reason);
		return jb.toString();

	}
}
