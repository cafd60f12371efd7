/*
 * Lets the logged-in user choose a ride role and sends them to the matching next screen. A tap on
 * the rider or ridee area first checks that the shared logged-in user has both a home address and
 * a facility (office) address with non-empty IDs. If both are set, it starts vehicle registration,
 * or the reload or check-in screen depending on balance, each for a result. Otherwise it shows a
 * dialog naming what is missing. onActivityResult then closes this screen and moves on by step
 * number, except after a reload, where the screen stays open to start check-in and wait for that
 * result.
 */
package com.sellelor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.Util;

import java.util.HashMap;

public class RideSetUpActivity extends FragmentActivity {
	
	AutoCompleteTextView homeAddress;
	String homeAddressStr = "";
	HashMap<String, String> homeAddressHashMap = new HashMap<String, String>();
	PlacesAutoCompleteAdapter placesAutoCompleteAdapter;	
	String flag = "1";
	SharedPreferences prefs; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The window feature must be requested before setContentView adds content, or the
			// platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(RideSetUpActivity.this);
			setContentView(R.layout.ridesetup_activity);
			
			findViewById(R.id.iv_header_help).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txt_header)).setText("Ride Setup");
			
			// Private mode keeps the "Flag" store readable only by this app.
			prefs = getSharedPreferences("Flag",MODE_PRIVATE);
			
			// Each label and its surrounding row share one handler, so a tap on either part runs
			// the same address check; a failure inside it is reported as an operation error
			// instead of escaping the click.
			findViewById(R.id.rider).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showDialogForRiderSetup();
						
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.riderLinear).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showDialogForRiderSetup();
						
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.ridee).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showDialogForRideeSetup();
						
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.rideeLinear).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						showDialogForRideeSetup();
						
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			// Skips both roles and hands step 6 to the shared helper, which decides the screen to
			// open.
			findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						Util.flyToNextActivity(RideSetUpActivity.this, 6);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}});
			
			
			  DialogUtil
				.createInfoDialog(
						this,
						getResources().getString(R.string.infodialog_title_ridesetup),
						getResources().getString(R.string.infodialog_message_ridesetup));
			} catch (Exception e) {
				// A failure at any step above skips all remaining setup, so for example a missing
				// header view leaves every button without a listener.
				ErrorUtil.handleError(getClass(), RideSetUpActivity.this, ErrorSource.PAGE_LOAD_ERROR,e);
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
				// Cancelled or failed child screens leave this screen open with nothing else done.
				if (resultCode == RESULT_OK) {
					// finish() only marks this screen to close. The code below still runs and
					// opens the next step. After a reload (220) the screen stays open, as the
					// check-in result must come back here.
					if (requestCode != 220)
						finish();
					// 25: ridee check-in, 26: rider vehicle registration, 220: ridee reload
					if (requestCode == 25) {
						// The step numbers here are passed to the shared helper, which decides
						// what each one opens.
						Util.flyToNextActivity(RideSetUpActivity.this,4);
					} else if (requestCode == 26) {
						Util.flyToNextActivity(RideSetUpActivity.this,3);
					} else if (requestCode == 220) {
						Intent i = new Intent(RideSetUpActivity.this,RideeCheckInActivity.class);
						Bundle bund = new Bundle();
						bund.putString("step","step");
						i.putExtras(bund);
						// Request 25 brings the check-in result back to this method, which then
						// closes the screen and goes to step 4; the "step" extra is set only on
						// this path, not when check-in is started directly from goToRideeSetup.
						startActivityForResult(i,25);
					}
				}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RideSetUpActivity.this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}
	
	/**
	 * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
	 */
	private void hideKeyboard(){
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Both address IDs must be non-empty to go on; otherwise the dialog text lists only the
	 * missing ones, for example a user with a home address ID but a null facility address gets
	 * "Office Address" and then "Proceed to Profile?", and a user with neither gets both lines.
	 */
	private void showDialogForRideeSetup(){
		if(	SellelorApplication.loggedInUser.getAddress() != null &&
				!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())
				&& SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null &&
				!Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID())){
			goToRideeSetup();
		}else {
			String messageHtml = "You have not set up some of the information " +
					"required to proceed to Ridee Setup."+"Please go to Profile and save below information:\n\n";
			
			// Reaching this test means the combined check failed, so when either address is set
			// the other must be the missing one, and the inner tests pick which line to add.
			if((SellelorApplication.loggedInUser.getAddress() != null &&
					!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())) || 
					(SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null &&
					!Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))){
				
				if(SellelorApplication.loggedInUser.getAddress() != null &&
						!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())){
					
					if(	SellelorApplication.loggedInUser.getFacilityVO().getAddress() == null ||
							Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID())){
						messageHtml = messageHtml.concat("Office Address\n");
					}
				}else {
					messageHtml = messageHtml.concat("Home Address\n");
				}
			}else {
				messageHtml = messageHtml.concat("Home Address\n").concat("Office Address\n");
			}
			
			messageHtml = messageHtml.concat("\nProceed to Profile?");
			
			DialogUtil.createRideSetupProfileDialog(this, this, "Address Setup", messageHtml);
		}
	}

	private void goToRideeSetup(){
		
		// A balance of exactly 20 still counts as too low and goes to reload (request 220); only a
		// balance above 20 goes straight to check-in (request 25).
		if (SellelorApplication.loggedInUser.getBalanceAmount() <= 20) {
			Intent i = new Intent(RideSetUpActivity.this, RideeReloadActivity.class);
			startActivityForResult(i, 220);
		} else {
			Intent i = new Intent(RideSetUpActivity.this, RideeCheckInActivity.class);
			startActivityForResult(i, 25);
		}
	}
	
	/**
	 * Runs the same address check and builds the same message as the ridee path, differing only in
	 * the role named in the text and in the screen started on success.
	 */
	private void showDialogForRiderSetup(){
		if(	SellelorApplication.loggedInUser.getAddress() != null &&
				!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())
				&& SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null &&
				!Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID())){
			goToRiderSetup();
		}else {
			String messageHtml = "You have not set up some of the information " +
					"required to proceed to Rider Setup."+"Please go to Profile and save below information:\n\n";
			
			if((SellelorApplication.loggedInUser.getAddress() != null &&
					!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())) || 
					(SellelorApplication.loggedInUser.getFacilityVO().getAddress() != null &&
					!Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))){
				
				if(SellelorApplication.loggedInUser.getAddress() != null &&
						!Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID())){
					
					if(	SellelorApplication.loggedInUser.getFacilityVO().getAddress() == null ||
							Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID())){
						messageHtml = messageHtml.concat("Office Address\n");
					}
				}else {
					messageHtml = messageHtml.concat("Home Address\n");
				}
			}else {
				messageHtml = messageHtml.concat("Home Address\n").concat("Office Address\n");
			}
			
			messageHtml = messageHtml.concat("\nProceed to Profile?");
			
			DialogUtil.createRideSetupProfileDialog(this, this, "Address Setup", messageHtml);
		}
	}
	
	
	/**
	 * Request 26 brings the result back to onActivityResult, which then closes this screen and
	 * moves to step 3.
	 */
	private void goToRiderSetup(){
		Intent i = new Intent(RideSetUpActivity.this, RiderRegisterVehicleActivity.class);
		startActivityForResult(i, 26);
	}
}
