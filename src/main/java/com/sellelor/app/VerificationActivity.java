/*
 * Shows whether the logged-in user's mobile number and business email are verified and, for each
 * one still unverified, wires verify and resend buttons to background server calls. onCreate reads
 * SellelorApplication.loggedInUser to pick the panels to show and attaches the listeners. Each
 * verify click checks that a code was entered, then hands a VerifyCode task to a NetworkConnection
 * callback. Resend clicks do the same with ResendCode. A successful verify sets the user's flag to
 * "1", may replace SellelorApplication.jsonObject, and may move to another screen chosen by the
 * server.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MintUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;
import com.sellelor.app.utils.VerificationType;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows mobile and email verification state for the logged-in user and runs the verify and resend
 * calls for each. SellelorApplication.loggedInUser must be set before this screen opens.
 */
public class VerificationActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The no-title window feature has to be requested before setContentView, or Android
			// throws when the content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			
			setContentView(R.layout.activity_verification);
			
			((TextView)findViewById(R.id.txt_header)).setText("Profile Verification");
			
			
			// The mobile flag is a string, and only "0" counts as unverified; any other value
			// shows the verified panel. A null flag or a null loggedInUser throws here and lands
			// in the PAGE_LOAD_ERROR handler at the end, leaving the rest of the screen unset.
			if(SellelorApplication.loggedInUser.isMobileVerified().equalsIgnoreCase("0"))
			{
				String mobileVerfInstructionHtml = "Mobile No. used for verification: <b>".concat(SellelorApplication.loggedInUser.getMobileNumber()).concat("</b>.");
				
				((TextView)findViewById(R.id.ride_subheader_mobile_promo)).setText(getResources().getString(R.string.Rs).concat(" ").concat(String.valueOf(50).concat(" Credits")));
				// The promo amount 50 appears twice: once in the subheader ("Rs" resource, a
				// space, "50 Credits") and once here inside the HTML instruction rendered by
				// Html.fromHtml.
				mobileVerfInstructionHtml = mobileVerfInstructionHtml.concat("<br><br>Verify your Mobile No. and get <b>Free</b> Credits of <b>")
									.concat(getResources().getString(R.string.Rs)).concat(" ")
									.concat(String.valueOf(50).concat("</b> on your first time!"));
				
				((TextView)findViewById(R.id.tv_mobile_used)).setText(Html.fromHtml(mobileVerfInstructionHtml));
				
				findViewById(R.id.verify_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							// The code field must be non-blank before any network work; otherwise
							// the branch below puts an error on the field and no request is sent.
							if(isCodeValid(VerificationType.MOBILE))
							{
								hideKeyboard();
								NetworkConnection network = new NetworkConnection();
								// The task is created only inside this httpConnect callback, so it
								// runs only if NetworkConnection calls the callback after its
								// isOnline check.
								network.setOnConnectedListener(new OnConnectedListener() {
									@Override
									public void httpConnect() {
										try {
											new VerifyCode(VerificationType.MOBILE).execute();
										} catch (Exception e) {
											ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
										}
									}
								});
								network.isOnline(VerificationActivity.this);
								
							}else{
								// setError with an icon needs the drawable's bounds already set,
								// so they are sized to the icon's intrinsic width and height
								// first.
								Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
								errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
								((EditText)findViewById(R.id.verification_code)).setError(getString(R.string.enter_verification_code), errorIcon);
							}
						} catch (Exception e) {
							ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
						}
					}
				});
				// Resend neither validates the code field nor hides the keyboard; it only checks
				// connectivity and starts ResendCode for the mobile channel.
				findViewById(R.id.resend_btn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {
							@Override
							public void httpConnect() {
								try {
									new ResendCode(VerificationType.MOBILE).execute();
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
						network.isOnline(VerificationActivity.this);
					}
				});
				
			}else{
				// The mobile flag is not "0": swap the input panel for the verified one, and
				// attach no mobile button listeners.
				findViewById(R.id.unverified).setVisibility(View.GONE);
				findViewById(R.id.verfied).setVisibility(View.VISIBLE);
			}
		
			
			/*****************************************/
			/* ********* HANDLE EMAIL Verf.***********/
			if(Util.isEmpty(SellelorApplication.loggedInUser.getBusinessEmailID()))
			{
				
				// A blank business email shows the setup panel. Its text starts with the
				// no_email_setup string, and the promo is appended by setPromoOfferForEmail.
				findViewById(R.id.unverified_email).setVisibility(View.GONE);
				findViewById(R.id.no_email_setup).setVisibility(View.VISIBLE);

				setPromoOfferForEmail(getString(R.string.no_email_setup), true);
				
					
				
			}else if(SellelorApplication.loggedInUser.isEmailVerified().equalsIgnoreCase("0"))
			{
				
				// The email is present but its flag is "0": the instruction names the business
				// email and then follows the same verify/resend pattern as mobile, using the
				// email-specific views.
				String emailVerfInstructionHtml = "Company Email used for verification: <b>".concat(SellelorApplication.loggedInUser.getBusinessEmailID()).concat("</b>.");
				
				setPromoOfferForEmail(emailVerfInstructionHtml, false);
				
				findViewById(R.id.verify_btn_email).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							if(isCodeValid(VerificationType.EMAIL))
							{
								hideKeyboard();
								NetworkConnection network = new NetworkConnection();
								network.setOnConnectedListener(new OnConnectedListener() {
									@Override
									public void httpConnect() {
										try {
											new VerifyCode(VerificationType.EMAIL).execute();
										} catch (Exception e) {
											ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
										}
									}
								});
								network.isOnline(VerificationActivity.this);
								
							}else{
								Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
								errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
								((EditText)findViewById(R.id.verification_code_email)).setError(getString(R.string.enter_verification_code), errorIcon);
							}
						} catch (Exception e) {
							ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
						}
					}
				});
				
				findViewById(R.id.resend_btn_email).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener() {
							@Override
							public void httpConnect() {
								try {
									new ResendCode(VerificationType.EMAIL).execute();
								} catch (Exception e) {
									ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
								}
							}
						});
						network.isOnline(VerificationActivity.this);
					}
				});
						
			}else{
				// The email is present and its flag is not "0", so only the verified-email panel
				// is shown.
				findViewById(R.id.unverified_email).setVisibility(View.GONE);
				findViewById(R.id.verfied_email).setVisibility(View.VISIBLE);
			}
			
			// The header back arrow is hidden only while both flags are "0". The flags are read
			// once here, so verifying on this screen does not bring the arrow back until the
			// activity is recreated. With no business email, the email flag is still what decides.
			if(SellelorApplication.loggedInUser.isEmailVerified().equalsIgnoreCase("0") && SellelorApplication.loggedInUser.isMobileVerified().equalsIgnoreCase("0"))
			{
				findViewById(R.id.header_backarrow).setVisibility(View.GONE);
			}else{

				findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
				
			}
		} catch (Exception e) {
			// Any failure during setup is reported as a page-load error, and the views keep
			// whatever state they had reached.
			ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
		
	}
	
	/**
	 * Sets the 50-credit email subheader and appends the free-credit HTML to the given prefix.
	 * noEmail picks the target TextView: the no-email setup text when true, the email-used text
	 * when false.
	 */
	private void setPromoOfferForEmail(String emailVerfInstructionHtml, boolean noEmail)
	{
		((TextView)findViewById(R.id.ride_subheader_email_promo)).setText(getResources().getString(R.string.Rs).concat(" ").concat(String.valueOf(50).concat(" Credits")));
		
		emailVerfInstructionHtml = emailVerfInstructionHtml.concat("<br><br>Verify your Company Email and get <b>Free</b> Credits of <b>")
				.concat(getResources().getString(R.string.Rs)).concat(" ")
				.concat(String.valueOf(50).concat("</b> on your first time!"));
		
		if(noEmail)
			((TextView)findViewById(R.id.tv_no_email_setup)).setText(Html.fromHtml(emailVerfInstructionHtml));
		else
			((TextView)findViewById(R.id.tv_email_used)).setText(Html.fromHtml(emailVerfInstructionHtml));
	}
	
	/**
	 * Reads the field for the given channel and accepts it only if it is non-empty after trimming.
	 * For example, "  1234 " gives length 4 and passes, while "   " gives 0 and fails. Any type
	 * other than MOBILE reads the email field.
	 */
	private boolean isCodeValid(VerificationType verificationType)
	{
		if(verificationType == VerificationType.MOBILE){
			if(((EditText)findViewById(R.id.verification_code)).getText().toString().trim().length() > 0)
				return true;
		}else
		{
			if(((EditText)findViewById(R.id.verification_code_email)).getText().toString().trim().length() > 0)
				return true;
		}
		return false;
	}
	
	private void hideKeyboard() {   
	    // If no view has focus there is no window token to use, so nothing is hidden.
	    View view = getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	
	/********************************************************************************/
	/********************** Async Task *************************/

	private class VerifyCode extends AsyncTask<String, Void, String> {
		/**
		 * pd is created in onPreExecute and dismissed in onPostExecute. verificationType picks
		 * both the code field and the header value sent.
		 */
		ProgressDialog pd; VerificationType verificationType;
		
		public VerifyCode(VerificationType verificationType) {
			this.verificationType = verificationType;
		}
		
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(VerificationActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Verifying Code..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		/**
		 * Sends a POST with an empty body, and all data travels in headers. principal is the login
		 * email (getEmailID, not the business email), verificationcode is the trimmed field text,
		 * and Verification-Type is the enum's string form. On an exception the error is reported
		 * and "" is returned.
		 */
		protected String doInBackground(String... arg0) {
			String response = ""; HttpProcess httpprocess = null;
			try {
				httpprocess = new HttpProcess();
				HashMap<String, String> reqHeader = new HashMap<String, String>();
				reqHeader.put("principal", SellelorApplication.loggedInUser.getEmailID());
				
				if(verificationType == VerificationType.MOBILE)
					reqHeader.put("verificationcode", ((EditText)findViewById(R.id.verification_code)).getText().toString().trim());
				else
					reqHeader.put("verificationcode", ((EditText)findViewById(R.id.verification_code_email)).getText().toString().trim());
				
				reqHeader.put("Verification-Type", verificationType.toString());
				
				response = httpprocess.getInputStreamFromServer(VerificationActivity.this, RestApiConstants.VERIFY_CODE_URL, "", ConnectionConstants.REQUEST_POST, reqHeader, false);
			} catch (Exception ex) {
				ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, ex);
			}
			return response;
		}

		/**
		 * Expects JSON shaped like
		 * {"status":{"status":"SUCCESS","message":...},"result":{"user":{...},"next":"..."}}. An
		 * empty result, or one without a status object, does nothing here beyond dismissing the
		 * dialog.
		 */
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
							// The local flag is set to "1" before result is read, so a missing
							// result object throws afterwards, but the user stays marked verified
							// and no success toast appears.
							if(verificationType == VerificationType.MOBILE)
								SellelorApplication.loggedInUser.setMobileVerified("1");
							else
								SellelorApplication.loggedInUser.setEmailVerified("1");
							
							JSONObject resultObj = jb.getJSONObject("result");
							
							if(!resultObj.isNull("user"))
							{
								// The stored user JSON is replaced first, and
								// MintUtil.setClientIdentifier is called only after that.
								SellelorApplication.jsonObject = resultObj.getJSONObject("user");
								MintUtil.setClientIdentifier();
							}
							
							if(!resultObj.isNull("next"))
							{
								String next = resultObj.optString("next");
								if(next.length() > 0)
								{
									// next must exactly match a Preferences.Type constant name, or
									// valueOf throws IllegalArgumentException and the catch
									// reports an operation error. Ordinal 1 keeps the user here;
									// any other ordinal, for example 0 or 2, finishes this
									// activity and calls Util.flyToNextActivity with that ordinal.
									int pref = Preferences.Type.valueOf(next).ordinal();
									
									if(pref != 1)
									{
										VerificationActivity.this.finish();
										Util.flyToNextActivity(VerificationActivity.this, pref);
									}
								}
							}
							
							Toaster.show(VerificationActivity.this, jjb.optString("message"));
							
						} else {
							Toaster.showError(VerificationActivity.this, jjb.optString("message"));
						}
					}
				}
				
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Dismissal runs in finally so the dialog closes on every path; an exception from
				// dismiss is swallowed.
				try{if(pd!=null)pd.dismiss();}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Asks the server to send a fresh code for one channel and shows the server's message as a
	 * normal or an error toast.
	 */
	private class ResendCode extends AsyncTask<String, Void, String> {
		ProgressDialog pd; VerificationType verificationType;
		
		public ResendCode(VerificationType verificationType) {
			this.verificationType = verificationType;
		}
		
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(VerificationActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Resending Verification Code..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		protected String doInBackground(String... arg0) {
			String response = ""; HttpProcess httpprocess = null;
			try {
				httpprocess = new HttpProcess();
				HashMap<String, String> reqHeader = new HashMap<String, String>();
				// Only the channel header is sent; unlike VerifyCode, no principal or code goes
				// with the request.
				reqHeader.put("Verification-Type", verificationType.toString());
				response = httpprocess.getInputStreamFromServer(VerificationActivity.this, RestApiConstants.RESEND_VERIFY_CODE_URL, "", ConnectionConstants.REQUEST_POST, reqHeader, false);
			} catch (Exception ex) {
				ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, ex);
			}
			return response;
		}

		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
							Toaster.show(VerificationActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(VerificationActivity.this, jjb.optString("message"));
						}
					}
				} else {
					// Unlike VerifyCode, an empty or null response is reported explicitly as
					// EMPTY_SERVER_RESPONSE.
					ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE,  null);
				}
				
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), VerificationActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try{if(pd!=null)pd.dismiss();}catch(Exception e){}
			}
		}
	}
	
}
