/*
 * Lets a user submit a new company email together with a company address picked from place
 * suggestions. Picking a suggestion records its text and starts GetLocation, which fills
 * newCompanyHashMap with "city", "lat" and "lng". Save builds a ChangeCompanyEmailID from the
 * fields and that map, validates it, checks connectivity and asks for confirmation before
 * ChangeEmail posts it as JSON. On a SUCCESS status the cached logged-in user gets the new email
 * and coordinates, and the activity finishes with the server's "next" value.
 */
package com.sellelor.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.model.AddressVO;
import com.sellelor.app.model.ChangeCompanyEmailID;
import com.sellelor.app.model.FacilityVO;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeCompanyEmailActivity extends FragmentActivity {
	
	EditText new_company_email;
	AutoCompleteTextView newcompanyAddress;
	ChangeCompanyEmailActivity changeCompanyEmailActivity = this;
	PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	/**
	 * Text of the last suggestion the user picked, reset by the clear icon; isValid requires the
	 * field text to equal it exactly, so an address typed without picking is rejected.
	 */
	String addresscompany = "";
	/**
	 * Components from the latest GetLocation lookup, keyed "city", "lat" and "lng";
	 * getCompanyEmailID reads them, so they stay null until a lookup completes.
	 */
	HashMap<String,String> newCompanyHashMap = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why the title bar
			// is removed first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.change_company_email_activity);
			((TextView) findViewById(R.id.txt_header)).setText("Change Company Email");
			((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");
			newcompanyAddress = (AutoCompleteTextView) findViewById(R.id.new_company_address);
			new_company_email = (EditText) findViewById(R.id.new_company_email);
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						onBackPressed();
					} catch(Exception e) {
						ErrorUtil.handleError(this.getClass(),ChangeCompanyEmailActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						validateRun();
					} catch (Exception e) {
						ErrorUtil.handleError(this.getClass(), ChangeCompanyEmailActivity.this,ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			// Tapping the right-hand clear icon empties the address field
			newcompanyAddress.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Hit test for the right-hand drawable: with a right edge of 1000 and
							// a 48-wide icon, a release at raw X 952 or more clears the field. If
							// no right drawable is set, the null entry throws, the error is logged
							// and the touch falls through as unhandled.
							if (event.getRawX() >= (newcompanyAddress.getRight() - newcompanyAddress.getCompoundDrawables()[2]
									.getBounds().width())) {
								newcompanyAddress.setText("");
								// Clearing the picked text too keeps isValid from accepting a
								// stale selection.
								addresscompany = "";
								newcompanyAddress.requestFocus();
								InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
								imm.showSoftInput(newcompanyAddress, InputMethodManager.SHOW_FORCED);
								return true;
							}
						}
					} catch (Exception e) {
						LogUtil.logError(getClass(), e.getMessage(), e);
					}
					return false;
				}
			});
			
			// Suggestions are requested from the first typed character.
			newcompanyAddress.setThreshold(1);
			placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(
					changeCompanyEmailActivity, R.layout.list_autocomplete_item);
			newcompanyAddress.setAdapter(placesAutoCompleteAdapter);
			newcompanyAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					try {
						// The adapter's resultList holds the suggestion strings, so position maps
						// directly to the picked text.
						placesAutoCompleteAdapter = (PlacesAutoCompleteAdapter) newcompanyAddress.getAdapter();
						addresscompany = placesAutoCompleteAdapter.resultList.get(position);
						// Emptying the map before the lookup means isValid rejects the address
						// until GetLocation delivers the new components, so the previous pick's
						// city and coordinates can't be submitted with this text.
						newCompanyHashMap = new HashMap<String,String>();
						new GetLocation(addresscompany,(byte)1).execute();
					} catch (final Exception ex) {
						ErrorUtil.handleError(this.getClass(), ChangeCompanyEmailActivity.this ,ErrorSource.OPERATION_ERROR, ex);
					}
				}
			});
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						onBackPressed();
					}
					catch(Exception e){
						ErrorUtil.handleError(this.getClass(),ChangeCompanyEmailActivity.this, ErrorSource.OPERATION_ERROR, e);	
					}
					
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(this.getClass(), this,ErrorSource.PAGE_LOAD_ERROR, e);
		}

	}
	
	/**
	 * Nothing is sent unless isValid passes; the keyboard is hidden and connectivity is checked
	 * before the confirmation dialog appears.
	 */
	private void validateRun() {
		ChangeCompanyEmailID changecompanyid = getCompanyEmailID();
		if (isValid(changecompanyid)) {
			hideKeyboard();
			NetworkConnection network = new NetworkConnection();
			network.setOnConnectedListener(new OnConnectedListener() {

				@Override
				public void httpConnect() {
						// Runs only when NetworkConnection calls back through this listener; the
						// dialog is not cancelable, so the user must answer Yes or No.
						android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ChangeCompanyEmailActivity.this);
					alertDialogBuilder.setTitle(getString(R.string.dialog_title_change_companyemail));
					alertDialogBuilder.setMessage(getString(R.string.dialog_message_change_companyemail))
							.setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
									// Yes is the only path that starts the request.
									new ChangeEmail().execute();
	   						   } })
							.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
							}
							});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
						
				}
			});
			network.isOnline(this);
		}
	}
	/**
	 * Sends the change request off the main thread, holding a progress dialog open from
	 * onPreExecute until onPostExecute's finally block dismisses it.
	 */
	private class ChangeEmail extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(ChangeCompanyEmailActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Submitting request..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(),
						e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if building or sending fails, which onPostExecute reports as an empty
			// server response.
			String response = "";
			HttpProcess httpprocess = null;
			try {
				// The request is rebuilt from the current field contents and map rather than from
				// execute arguments.
				ChangeCompanyEmailID changecompanyid = getCompanyEmailID();
				JSONObject jb = new JSONObject();
				jb.put("newCompanyEmail",changecompanyid.getNewCompanyEmailId());
				jb.put("newCompanyAddress", changecompanyid.getNewCompanyAddress());
				jb.put("newCompanyLocality", changecompanyid.getNewCompanyLocality());
				jb.put("newCompanyCity", changecompanyid.getNewCompanyCity());
				jb.put("newCompanyLat", changecompanyid.getNewCompanyLat());
				jb.put("newCompanyLng", changecompanyid.getNewCompanyLon());
				httpprocess = new HttpProcess();

				response = httpprocess.getInputStreamFromServer(
						ChangeCompanyEmailActivity.this,RestApiConstants.CHANGECOMPANYEMAILID_URI,jb.toString(),
						ConnectionConstants.REQUEST_POST, null,true);
				
			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), ChangeCompanyEmailActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Expects a body like
				// {"status":{"status":"SUCCESS","message":...},"result":{"user":...,"next":...}};
				// a non-empty body without "status" shows nothing.
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						// Any status other than SUCCESS shows the server's message as an error and
						// leaves the screen open.
						if (jjb.optString("status").equals("SUCCESS")) {
							SellelorApplication.loggedInUser.setBusinessEmailID(new_company_email.getText().toString().trim());
							SellelorApplication.loggedInUser.setMobileVerified("0");							
							FacilityVO facility = SellelorApplication.loggedInUser.getFacilityVO();
							AddressVO address = facility.getAddress();
							address.setAbsoluteAddress(addresscompany);
							// isValid required "lat" and "lng" to be non-empty before the request
							// could be confirmed, so parsing runs on the lookup's values.
							address.setLatitude(Double.parseDouble(newCompanyHashMap.get("lat")));
							address.setLongitude(Double.parseDouble(newCompanyHashMap.get("lng")));
							facility.setAddress(address);
							SellelorApplication.loggedInUser.setFacilityVO(facility);
							JSONObject resultObj = jb.getJSONObject("result");
							
							// The cached user JSON is replaced only when the result carries a
							// "user" object.
							if(!resultObj.isNull("user")){
								SellelorApplication.jsonObject =resultObj.getJSONObject("user");					
							}						
							// The caller receives RESULT_OK with the server's "next" value.
							Intent intent = new Intent();
							intent.putExtra("next", resultObj.optString("next"));	
							setResult(RESULT_OK, intent);
							finish();							
							Toaster.show(ChangeCompanyEmailActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(ChangeCompanyEmailActivity.this,jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(this.getClass(),ChangeCompanyEmailActivity.this,ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), ChangeCompanyEmailActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Dismissal sits in finally so the progress dialog closes on success, error and
				// parse failure alike.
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
	 * Locality is always sent as "N/A"; city, latitude and longitude come from newCompanyHashMap
	 * and are null when no lookup has completed.
	 */
	private ChangeCompanyEmailID getCompanyEmailID() {
		ChangeCompanyEmailID changecompanyid = new ChangeCompanyEmailID();
		
		changecompanyid.setNewCompanyEmailId(new_company_email.getText().toString().trim());
		changecompanyid.setNewCompanyAddress(newcompanyAddress.getText().toString().trim());
		changecompanyid.setNewCompanyCity(newCompanyHashMap.get("city"));
		changecompanyid.setNewCompanyLocality("N/A");
		changecompanyid.setNewCompanyLat(newCompanyHashMap.get("lat"));
		changecompanyid.setNewCompanyLon(newCompanyHashMap.get("lng"));

		return changecompanyid;
	}
	
	
	/**
	 * Every check runs even after a failure, so both fields can show their error at once; the
	 * result is false if any check fails.
	 */
	public boolean isValid(ChangeCompanyEmailID changeEmailID) {
		final Drawable errorIcon;
		boolean isValid = true;
		errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0, 0,
				errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
		/**
		 * Email ID validation
		 * */
		if (changeEmailID.getNewCompanyEmailId() != null
				&& changeEmailID.getNewCompanyEmailId().trim().length() > 0) {
			// A blank email gets the "enter" message, while a non-blank one that doesn't match
			// Android's email pattern gets the "invalid" message.
			if (!Patterns.EMAIL_ADDRESS.matcher(
					changeEmailID.getNewCompanyEmailId()).matches()) {
				
				new_company_email.setError(
						getResources().getString(R.string.invaid_corporate_email_address), errorIcon);
				isValid = false;
			}
		} else {
			new_company_email.setError(getResources().getString(R.string.enter_corporate_email_address), errorIcon);
			isValid = false;
		}
		// Each error stays on its field until that field's text changes.
		setTextWatcher(new_company_email);
		/**
		 * Address Validation
		 * */
		if (Util.isEmpty(changeEmailID.getNewCompanyAddress())) {
			newcompanyAddress.setError(
					getResources().getString(R.string.enter_address), errorIcon);
			isValid = false;
		} else if (Util.isEmpty(addresscompany) || !addresscompany.equals(changeEmailID.getNewCompanyAddress())) {
			newcompanyAddress.setError(
					getResources().getString(R.string.enter_valid_address), errorIcon);
			isValid = false;
		} else if(Util.isEmpty(changeEmailID.getNewCompanyCity()) || Util.isEmpty(changeEmailID.getNewCompanyLat()) || Util.isEmpty(changeEmailID.getNewCompanyLon())){
			newcompanyAddress.setError(
					getResources().getString(R.string.invalid_maps_address), errorIcon);
			isValid = false;
		}
		setTextWatcher(newcompanyAddress);
		
		return isValid;
	}
	
	private void hideKeyboard() {
		View view = changeCompanyEmailActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) changeCompanyEmailActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
	
	
	/**
	 * Leaving with any non-blank input shows a CustomDialog instead of closing the screen
	 * directly.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (checkChanges()) {
				CustomDialog customDialog = new CustomDialog((byte)6,true);
				customDialog.show(getSupportFragmentManager(),"change_email");
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			ErrorUtil.handleError(this.getClass(),this,ErrorSource.OPERATION_ERROR, e);
		}
	}
	
	/**
	 * Whitespace-only input counts as no change.
	 */
	private boolean checkChanges() {
		return (newcompanyAddress.getText().toString().trim().length() > 0 || 
				new_company_email.getText().toString().trim().length() > 0);
	}
	/**
	 * Clears the field's error as soon as its text changes.
	 */
	private void setTextWatcher(final EditText edittext){
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					edittext.setError(null);
					// For the address field the clear icon is set back as the right drawable,
					// which the touch listener's hit test reads.
					if(edittext.getId() == R.id.new_company_address){
						edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.clear_text,0);
					}
				} catch (Exception e) {
					LogUtil.logError(this.getClass(), e.getMessage(), e);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Resolves a picked suggestion's text into address components off the main thread; type is
	 * stored but not read here.
	 */
	class GetLocation extends AsyncTask<Void, String, HashMap<String, String>>{
		
		String input = "";
		byte type = 0;
		public GetLocation(String input, byte type){
			this.input = input;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			
		}
		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result =null;
			try {
				// Any exception leaves result null, which onPostExecute turns into an empty map.
				result = MapsUtil.getAddressComponents(ChangeCompanyEmailActivity.this,input);
			} catch (Exception e) {
				ErrorUtil.handleError(this.getClass(), ChangeCompanyEmailActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
				// Replaces the whole map with this lookup's result, so "city", "lat" and "lng"
				// always come from the most recently picked suggestion and never from an earlier
				// one. A failed lookup leaves an empty map, which isValid rejects.
				newCompanyHashMap = result != null ? result : new HashMap<String,String>();				
			
		}
		
	}
}
