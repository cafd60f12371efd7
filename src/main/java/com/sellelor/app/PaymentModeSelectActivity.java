/*
 * Collects the wallet email and mobile number needed to redeem the user's balance and sends them
 * to the server. onCreate builds the screen, prefills it from the logged-in user for either
 * recognised "next" extra, and wires the listeners. A REDEEM tap runs isFilled, then a network
 * check, then PaymentSave, which posts the JSON from getJSonValues. A SUCCESS reply refreshes the
 * stored user and balance and closes the screen with the server's message. Any other status shows
 * the message as an error and keeps the form open.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

public class PaymentModeSelectActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView adds the content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.payment_selection_activity);
			((TextView) findViewById(R.id.txt_header)).setText("Redeem Balance");
			((TextInputLayout) findViewById(R.id.phonenumWrap)).setAnimationCacheEnabled(false);
			((TextInputLayout) findViewById(R.id.emailWrap)).setAnimationCacheEnabled(false);
			Bundle incoming = getIntent().getExtras();
			// Both accepted values call fillData; any other value, or no extras, leaves the fields
			// and right-hand header text as the layout defines them, and setListener runs either
			// way.
			if(incoming != null && incoming.containsKey("next")){
				String next = incoming.getString("next");
				if(next.equals("REDEEM_WALLET_REGN"))
					fillData();
				else if(next.equals("CONFIRM_WALLET"))
					fillData();
			}
			setListener();
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	/**
	 * Reads SellelorApplication.loggedInUser, so that object must already be set; the right-hand
	 * header text becomes the REDEEM action wired in setListener.
	 */
	private void fillData(){
		((TextView) findViewById(R.id.txt_header_right)).setText("REDEEM");
		((EditText) findViewById(R.id.email)).setText(SellelorApplication.loggedInUser.getEmailID());
		((EditText) findViewById(R.id.phonenum)).setText(SellelorApplication.loggedInUser.getMobileNumber());
		((TextView) findViewById(R.id.txt_currentbal)).setText(getResources().getString(R.string.Rs)+"  "+SellelorApplication.loggedInUser.getBalanceAmount());
		((TextView) findViewById(R.id.information)).setText(Html.fromHtml("We currently support redemption of your balance amount through <font color='#12376B'>Paytm Cash Wallet</font>. " +
				"Please comfirm your Paytm details below."));
	}

	private void setListener(){

		findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless both fields validate, and the network check then decides
				// through httpConnect whether PaymentSave runs.
				if(isFilled()){ 
					NetworkConnection network = new NetworkConnection();
					network.setOnConnectedListener(new OnConnectedListener() {
						@Override
						public void httpConnect() {
							new PaymentSave().execute(new String[]{});
						}
					});
					network.isOnline(PaymentModeSelectActivity.this);
				}
			}
		});

		findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch(Exception e){
					ErrorUtil.handleError(getClass(), PaymentModeSelectActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
	}
	/**
	 * Checks both fields separately, so each can show its own error in one pass, and the result is
	 * false if either fails. The email must be non-blank and match Patterns.EMAIL_ADDRESS after
	 * trimming. The phone must be non-blank and pass AppUtil.validateMobileNO. When both fail, the
	 * phone field ends with focus because it is checked last.
	 */
	private boolean isFilled(){
		boolean ret = true;
		// setError with a Drawable draws the icon at its set bounds, so they are set here to the
		// icon's intrinsic size.
		Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
		EditText emailedit = (EditText) findViewById(R.id.email);
		EditText phoneedit = (EditText) findViewById(R.id.phonenum);

		if (emailedit.getText().toString().trim().length() <= 0 ){
			emailedit.requestFocus();
			emailedit.setError("Please enter an Email for your Paytm account", errorIcon);
			ret = false;
		}
		else if (!Patterns.EMAIL_ADDRESS.matcher(emailedit.getText().toString().trim()).matches()) {
			emailedit.requestFocus();
			emailedit.setError("Please enter a valid Email for your Paytm account", errorIcon);
			ret = false;
		}
		if (phoneedit.getText().toString().trim().length() <= 0 ) {
			phoneedit.requestFocus();
			phoneedit.setError("Please enter a Mobile No. for your "
					+ " Paytm account", errorIcon);
			ret = false;
		} else if (!AppUtil.validateMobileNO(phoneedit.getText().toString().trim())){
			phoneedit.requestFocus();
			phoneedit.setError("Please enter a valid Mobile No. for your Paytm account", errorIcon);
			ret = false;
		}
		// Watchers are attached on every call, whether validation passed or not, so the next edit
		// in either field clears that field's error.
		setTextWatcher(emailedit);
		setTextWatcher(phoneedit); 
		return ret;
	} 

	private void setTextWatcher(final EditText edittext){
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					edittext.setError(null);
				}catch(Exception e){
					LogUtil.logError(getClass(), e.getMessage(), e);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	private class PaymentSave extends AsyncTask<String, Void, String>{ 
		ProgressDialog pd;

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(PaymentModeSelectActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Submitting request..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpProcess httpprocess = null;  
			try{
				// A JSONException from building the body, or a failed POST, leaves response empty,
				// and onPostExecute then reports an empty server response.
				String requestJSon = getJSonValues();
				httpprocess = new HttpProcess(); 
				response = httpprocess.getInputStreamFromServer(PaymentModeSelectActivity.this, RestApiConstants.REDEEM_URI_CONFIRM, requestJSon, ConnectionConstants.REQUEST_POST, null, true);  

			}catch (Exception e) {
				ErrorUtil.handleError(getClass(), PaymentModeSelectActivity.this, ErrorSource.OPERATION_ERROR, e);
			} 
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				super.onPostExecute(result);

				JSONObject jb = null ;
				if(result != null && result.length()>0)
				{
					jb = new JSONObject(result);
					// Without a status object nothing is shown and the screen stays open; only the
					// dialog is dismissed.
					if(!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						String status = jjb.optString("status");
						if(status.equals("SUCCESS")) {
							// The user object is optional; when present, it replaces the
							// application-wide user JSON and balance, and the int cast stores
							// "250.9" as 250.
							if(!jb.isNull("result"))
							{
								JSONObject resobj = jb.getJSONObject("result");
								if(!resobj.isNull("user"))
								{
									JSONObject user = resobj.getJSONObject("user");
									SellelorApplication.jsonObject = user ;
									int balance = (int) Double.parseDouble(user.optString("balanceAmount"));
									SellelorApplication.loggedInUser.setBalanceAmount(balance);
								}
							}
							// The screen closes on SUCCESS even when no user object came back, and
							// the stored balance is then left unchanged.
							finish();
							Toaster.show(PaymentModeSelectActivity.this, jjb.optString("message"));
						}else{
							Toaster.showError(PaymentModeSelectActivity.this, jjb.optString("message"));
						}
					}
				}else{
					// An empty reply is reported with no exception attached.
					ErrorUtil.handleError(getClass(), PaymentModeSelectActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}

			}
			catch(Exception e)
			{
				ErrorUtil.handleError(getClass(), PaymentModeSelectActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			finally{
				try{
					if (pd != null) {
						pd.dismiss();
					}
				}catch(Exception e){

				}
			}
		}}

	/**
	 * Builds the POST body under the keys paytmEmail and paytmMobile from the same trimmed text
	 * that isFilled validated.
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();
		jb.put("paytmEmail", ((EditText) findViewById(R.id.email)).getText().toString().trim());
		jb.put("paytmMobile", ((EditText) findViewById(R.id.phonenum)).getText().toString().trim());
		return jb.toString();
	}

}
