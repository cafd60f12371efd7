/*
 * Shows and edits the signed-in user's profile inside the host activity, reading its values from
 * SellelorApplication.loggedInUser and sending changes back in a POST request. onCreateView binds
 * and fills the fields, installs back-press, address-autocomplete, clear-icon, help and navigation
 * handlers, and seeds two maps with the saved home and office locations. Picking an autocomplete
 * suggestion records the chosen text and starts GetLocation, whose result replaces the matching
 * map; isValid accepts an address only when the field still holds that recorded text and its map
 * has a city, lat and lng. Saving runs isValid, may ask for confirmation, then sends
 * getUpdateProfileData; doWork handles the reply by replacing the global user, refreshing the
 * header and switching screens. A shared isTextChanged flag, set by the text watchers, decides
 * whether back shows a discard dialog and whether onResume reloads the fields.
 */
package com.sellelor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.CallerExecuter;
import com.sellelor.app.executor.DoWorker;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.model.LoginResultResVO;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.model.UpdateProfileVO;
import com.sellelor.app.model.User;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.DialogUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.OnBackPressedListener;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>This fragment is used for showing the Profile Fields.
 */
public class ProfileEditActivity extends Fragment implements DoWorker {
	/**
	 * Set by the text watchers; cleared on a successful save, when the discard dialog is shown, in
	 * onDestroyView and after onResume reloads the fields. While it is true, onResume leaves the
	 * fields as typed.
	 */
	boolean isTextChanged = false;
    FragmentActivity activity;
    AutoCompleteTextView edtPersonalAddress ,edtBusinessAddress ;
    EditText edtName, edtMobileNumber ,edtPersonalEmailId,edtBusinessEmailId ;
    /**
     * Trimmed copies of the field text taken by isValid; getUpdateProfileData reads the views
     * again instead of these.
     */
    String name, mobileNumber, personalAddress, businessAddress;
    /**
     * Address text last accepted for the home field: either the saved address from populateFields
     * or a picked suggestion. isValid rejects the field unless its trimmed text equals this, so
     * typed free text fails with enter_valid_address; tapping the clear icon empties it.
     */
    private String setAddress = "";
    private String setBusinessAddress = "";
    /**
     * Home location keyed by city, locality, lat and lng, all held as strings. A pick replaces it
     * with an empty map, then GetLocation replaces it with its result, which may be null.
     */
    HashMap<String, String> homeHashMap = new HashMap<String, String>();
    HashMap<String, String> officeHashMap =new HashMap<String, String>();
    /**
     * Shared by both address fields but reassigned for each, which is why the click handlers read
     * the adapter back from their own view.
     */
    PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
    View view;
    /**
     * True for 2000 ms after a first back press with no edits; a second press inside that window
     * finishes the activity.
     */
    boolean doubleBackToExitPressedOnce;
    
    /**
	 * <p>Method which creates the view for showing profile screen.
	 */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because populateFields looks up the widgets through it.
		view = inflater.inflate(R.layout.myprofile_activity, container, false);
		activity = getActivity();
		try {
			// The header bar widgets live in the activity's window, not in this fragment's layout,
			// so they are found from the decor view.
			final View rootview =activity.getWindow().getDecorView();
			/* Set the values of header bar */
			((TextView) rootview.findViewById(R.id.txt_header)).setText("My Profile");
			((TextView) rootview.findViewById(R.id.txt_header_right)).setText("SAVE");
			rootview.findViewById(R.id.save_btn).setVisibility(View.VISIBLE);			
			((HomeFragment) activity).setOnBackPressedListener(new OnBackPressedListener() {

				@Override
				public void doBack() {
					try {
						// With unsaved edits the first back shows the discard dialog and clears
						// the flag, so the next back press falls through to the double-press exit
						// instead of showing the dialog again.
						if(isTextChanged){
							CustomDialog cd=new CustomDialog((byte) 6, true);
							cd.show(getFragmentManager(), "profile_edit");
							isTextChanged=false;						
						}else{
							if (doubleBackToExitPressedOnce) {
								activity.finish();
								return;
							}
							doubleBackToExitPressedOnce = true;
							Toaster.show(activity, "Please click BACK again to exit");
							// Re-arms the single-press state after two seconds: presses at 0 ms
							// and 1500 ms exit, presses at 0 ms and 2500 ms only show the toast
							// twice.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									doubleBackToExitPressedOnce = false;
								}
							}, 2000);
						}
					} catch (Exception e){
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			// Must run first: it assigns the edit-text fields used by every following line, and
			// its setText calls happen before the watchers below exist, so loading does not mark
			// the form as changed.
			populateFields();
			// Mobile number and account email get a blocked icon and cannot be edited here; the
			// mobile number is still validated on save.
			edtMobileNumber.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.blocked, 0);
			edtPersonalEmailId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blocked, 0);
			edtMobileNumber.setEnabled(false);
			edtPersonalEmailId.setEnabled(false);
			// Puts each cursor after the loaded text.
			edtName.setSelection(edtName.getText().length());
			edtMobileNumber.setSelection(edtMobileNumber.getText().length());
			edtPersonalAddress.setSelection(edtPersonalAddress.getText().length());
			edtBusinessAddress.setSelection(edtBusinessAddress.getText().length());
			//Intializing the Text Change Listeners 
			setTextChangeListener(edtName);
			setTextChangeListener(edtPersonalAddress);
			setTextChangeListener(edtBusinessAddress);
			setTextChangeListener(edtBusinessEmailId);
			// Fresh maps seeded from the saved home and office addresses, so an untouched address
			// passes isValid without a new lookup; the coordinates become strings through
			// concatenation.
			homeHashMap = new HashMap<String, String>();
			officeHashMap =new HashMap<String, String>();
			homeHashMap.put("city",SellelorApplication.loggedInUser.getAddress().getCity());
			homeHashMap.put("locality",SellelorApplication.loggedInUser.getAddress().getLocality());
			homeHashMap.put("lat",SellelorApplication.loggedInUser.getAddress().getLatitude()+"");
			homeHashMap.put("lng",SellelorApplication.loggedInUser.getAddress().getLongitude()+"");
			officeHashMap.put("city", SellelorApplication.loggedInUser.getFacilityVO().getAddress().getCity());
			officeHashMap.put("locality", SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLocality());
			officeHashMap.put("lat",SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLatitude()+"");
			officeHashMap.put("lng",SellelorApplication.loggedInUser.getFacilityVO().getAddress().getLongitude()+"");
			// Suggestions are requested from the first typed character.
			edtPersonalAddress.setThreshold(1);
			placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(activity, R.layout.list_autocomplete_item);
			edtPersonalAddress.setAdapter(placesAutoCompleteAdapter);
			
			/** Handles the List item selection from the Autocomplete list **/
			edtPersonalAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try {
					// Read from the view, not the field, because the field is overwritten with the
					// business adapter further down.
					placesAutoCompleteAdapter = (PlacesAutoCompleteAdapter) edtPersonalAddress.getAdapter();
					String selectedAddress = placesAutoCompleteAdapter.resultList.get(position);
					// The picked text becomes the accepted home address and the old location is
					// dropped before the lookup begins, so a stale location can never pair with
					// the new text.
					setAddress = selectedAddress;
					homeHashMap = new HashMap<String, String>();
					new GetLocation(selectedAddress, (byte) 0).execute();
				} catch (Exception ex) {
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, ex);
				}
			}
		});

		/** Clears the address when the icon on the right of the AutoCompleteTextView is tapped **/
		edtPersonalAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Index 2 of getCompoundDrawables is the right-hand icon. The raw screen X
						// is compared with the view's right edge minus the icon width: with a
						// right edge of 700 and a 48-wide icon, any release at x 652 or more
						// clears. Without a right icon the null access throws, is only logged, and
						// the touch is not consumed.
						if (event.getRawX() >= (edtPersonalAddress.getRight() - edtPersonalAddress.getCompoundDrawables()[2].getBounds().width())) {
							// Emptying both the text and the accepted address means a new
							// suggestion must be picked before save is allowed.
							edtPersonalAddress.setText("");
							edtPersonalAddress.requestFocus();
							android.view.inputmethod.InputMethodManager lManager = (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							lManager.showSoftInput(edtPersonalAddress, InputMethodManager.SHOW_FORCED);
							setAddress = "";
							return true;
						}
					}
				} catch (Exception e) {
					LogUtil.logError(getClass(), e.getMessage(), e);
				}
				// Returning false lets the view handle the touch normally, so typing and cursor
				// placement still work.
				return false;
			}
		});
		// Same setup for the business field, with its own adapter instance and its own accepted
		// text and map.
		edtBusinessAddress.setThreshold(1);
		placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(activity,R.layout.list_autocomplete_item);
		edtBusinessAddress.setAdapter(placesAutoCompleteAdapter);

		/** Handles the List item selection from the Autocomplete list **/
		edtBusinessAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					placesAutoCompleteAdapter = (PlacesAutoCompleteAdapter) edtBusinessAddress.getAdapter();
					String selectedAddress = placesAutoCompleteAdapter.resultList.get(position);
					setBusinessAddress = selectedAddress;
					officeHashMap = new HashMap<String, String>();
					// Type 1 makes GetLocation write its result to officeHashMap.
					new GetLocation(selectedAddress, (byte) 1).execute();
				} catch (Exception ex) {
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, ex);
				}
			}
		});

		/** Clears the address when the icon on the right of the AutoCompleteTextView is tapped **/
		edtBusinessAddress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (edtBusinessAddress.getRight() 
								- edtBusinessAddress.getCompoundDrawables()[2].getBounds().width())) {
							edtBusinessAddress.setText("");
							edtBusinessAddress.requestFocus();
							InputMethodManager inputmgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmgr.showSoftInput(edtBusinessAddress, InputMethodManager.SHOW_FORCED);
							setBusinessAddress = "";
							return true;
						}
					}
				} catch (Exception e) {
					LogUtil.logError(getClass(), e.getMessage(), e);
				}
				return false;
			}
		});

		/* Save button in the header bar */
		rootview.findViewById(R.id.txt_header_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					doChangeProfile();
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		view.findViewById(R.id.iv_personal_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Static field read by HelpActivity, so it is set before starting it; both
					// help icons open the same section.
					HelpActivity.helpUrlPart = "#addressfields";
					Intent i = new Intent(getActivity(), HelpActivity.class);
					startActivity(i);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), getActivity(), ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		view.findViewById(R.id.iv_professional_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					HelpActivity.helpUrlPart = "#addressfields";
					Intent i = new Intent(getActivity(), HelpActivity.class);
					startActivity(i);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), getActivity(), ErrorSource.OPERATION_ERROR,e);
				}
			}
		});

		view.findViewById(R.id.profile_change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(activity, ChangePasswordActivity.class);
					// CLEAR_TOP reuses an existing instance in the task by removing the activities
					// above it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		view.findViewById(R.id.profile_verification).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(activity, VerificationActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 921 is matched in onActivityResult, where the returned next page decides the
					// screen shown.
					startActivityForResult(i, 921);
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		// Runs last so the fields are filled before the dialog about missing addresses appears.
		showInfoDialog();
		} catch (Exception e) {
			// Any failure in setup, such as a user with no address or facility, is reported as a
			// page-load error and the partly set-up view is still returned.
			ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
		}
		return view;
	}
    
	/**
	 * <p>Validates the profile fields and marks the invalid ones with an error.
	 * @return true when all fields are valid
	 */
	public boolean isValid(){
		// Checks every field instead of stopping at the first failure, so each invalid field shows
		// its own error icon and message at once.
		boolean isValid = true;
		Drawable errIcon = getResources().getDrawable(R.drawable.ic_error);
		// setError with a custom icon needs explicit bounds; the icon's intrinsic size is used.
		errIcon.setBounds(new Rect(0, 0, errIcon.getIntrinsicWidth(), errIcon.getIntrinsicHeight()));
		LogUtil.logInfo(getClass(), "setAddress: "+setAddress);
		LogUtil.logInfo(getClass(), "homeHashMap: "+homeHashMap);
		name = edtName.getText().toString().trim();
		mobileNumber = edtMobileNumber.getText().toString().trim();
		personalAddress = edtPersonalAddress.getText().toString().trim();
		businessAddress = edtBusinessAddress.getText().toString().trim();
		// The name is required and must pass AppUtil.validateForSpecialChars.
		if(name != null && name.trim().length() > 0){
			if(!AppUtil.validateForSpecialChars(name)){
				edtName.setError(getResources().getString(R.string.first_name_must_not_contain_special_characters), errIcon);
				isValid = false;
			}
		}else{
			edtName.setError(getResources().getString(R.string.enter_first_name), errIcon);
			isValid = false;
		}
		if(Util.isEmpty(personalAddress)){
			edtPersonalAddress.setError(getResources().getString(R.string.enter_home_address), errIcon);
			isValid = false;
		}else{
			// An address counts only if its text equals the last accepted one. Example: the
			// accepted text is the saved address; the user types one extra letter without picking
			// a suggestion, the texts differ and enter_valid_address is shown.
			if(!Util.isEmpty(setAddress)  && setAddress.equals(edtPersonalAddress.getText().toString().trim())){ // Google maps
				if(homeHashMap == null){
					edtPersonalAddress.setError(getResources().getString(R.string.invalid_maps_address), errIcon);
					isValid = false;
				}else{
					// A located address needs city, lat and lng; locality is not checked because
					// getUpdateProfileData sends a fixed locality.
					if(Util.isEmpty(homeHashMap.get("city")) || Util.isEmpty(homeHashMap.get("lat")) || Util.isEmpty(homeHashMap.get("lng"))){
						edtPersonalAddress.setError(getResources().getString(R.string.invalid_maps_address), errIcon);
						isValid = false;
					}
				}
			}else{
				edtPersonalAddress.setError(getResources().getString(R.string.enter_valid_address), errIcon);
				isValid = false;
			}
		}

		if(Util.isEmpty(businessAddress)){
			edtBusinessAddress.setError(getResources().getString(R.string.enter_office_address), errIcon);
			isValid = false;
		}else{
			if(!Util.isEmpty(setBusinessAddress) && setBusinessAddress.equals(edtBusinessAddress.getText().toString().trim())) { // Google maps
				if(officeHashMap == null){
					edtBusinessAddress.setError(getResources().getString(R.string.invalid_maps_address), errIcon);
					isValid = false;
				}else{
					if(Util.isEmpty(officeHashMap.get("city")) || Util.isEmpty(officeHashMap.get("lat")) || Util.isEmpty(officeHashMap.get("lng"))){
						edtBusinessAddress.setError(getResources().getString(R.string.invalid_maps_address), errIcon);
						isValid = false;
					}
				}
			}else{
				edtBusinessAddress.setError(getResources().getString(R.string.enter_valid_address), errIcon);
				isValid = false;
			}
		}
		String businessEmailId=edtBusinessEmailId.getText().toString().trim();
		// The business email may stay empty only if the user had none before; once one is stored
		// it cannot be cleared from here.
		if(!Util.isEmpty(SellelorApplication.loggedInUser.getBusinessEmailID()) && Util.isEmpty(businessEmailId)){
			edtBusinessEmailId.setError(getResources().getString(R.string.company_email_empty), errIcon);	
			isValid=false;
		}
		
		// A non-empty business email must match Android's EMAIL_ADDRESS pattern.
		if(!Util.isEmpty(businessEmailId) && !Patterns.EMAIL_ADDRESS.matcher(businessEmailId).matches()){
				edtBusinessEmailId.setError(getResources().getString(R.string.invaid_corporate_email_address), errIcon);
				isValid=false;	
			
		}
		
		// The mobile field is disabled, so this checks the stored number against
		// AppUtil.validateMobileNO.
		if(mobileNumber != null && mobileNumber.trim().length() > 0){
			if(!AppUtil.validateMobileNO(mobileNumber)){
				edtMobileNumber.setError(getResources().getString(R.string.mobile_no_must_be_10_digits), errIcon);
				isValid = false;
			}
		}else{
			edtMobileNumber.setError(getResources().getString(R.string.enter_mobile_no), errIcon);
			isValid = false;
		}
		return isValid;
	
	}
	
	/**
	 * <p> Method returns the Update Profile Data 
	 * @return the profile data built from the fields
	 */
	private UpdateProfileVO getUpdateProfileData(){
		String nameStr;
		UpdateProfileVO updateProfileData = new UpdateProfileVO();

		nameStr = edtName.getText().toString().trim();
		String firstNameStr = nameStr;
		String lastNameStr = "";

		// Splits at the first space only: 'first middle last' gives first name 'first' and last
		// name 'middle last'; a single word gives an empty last name.
		if(nameStr.indexOf(" ")>=0) {
			firstNameStr = nameStr.substring(0,nameStr.indexOf(" "));
			lastNameStr = nameStr.substring(nameStr.indexOf(" ")+1,nameStr.length());
		}

		updateProfileData.setFirstName(firstNameStr);
		updateProfileData.setLastName(lastNameStr);
		updateProfileData.setMobileNumber(edtMobileNumber.getText().toString().trim());
		updateProfileData.setPersonalAddress(edtPersonalAddress.getText().toString().trim());
		updateProfileData.setBusinessAddress(edtBusinessAddress.getText().toString().trim());
		updateProfileData.setBusinessEmail(edtBusinessEmailId.getText().toString().trim());
		// A null map, left by a failed lookup, leaves the location fields unset, a case isValid
		// refuses before a save. Locality is always sent as N/A, not the looked-up value.
		if(homeHashMap!=null){
			updateProfileData.setCity(homeHashMap.get("city"));
			updateProfileData.setLocality("N/A");
			updateProfileData.setLat(homeHashMap .get("lat"));
			updateProfileData.setLng(homeHashMap.get("lng"));
			}
		if(officeHashMap!=null){
			updateProfileData.setBusinessCity(officeHashMap.get("city"));
			updateProfileData.setBusinessLocality("N/A");
			updateProfileData.setBusinessLat(officeHashMap.get("lat"));
			updateProfileData.setBusinessLng(officeHashMap .get("lng"));
		}
		return updateProfileData;
	}

	/**
	 * <p> Method which changes the profile of the user
	 */
	private void doChangeProfile(){
		if(isValid()){
			hideKeyboard();
			// The saved addresses are compared with the current text, ignoring case, to decide
			// whether a confirmation is needed.
			final String savedHomeAddress = SellelorApplication.loggedInUser.getAddress().getAbsoluteAddress();
			final String savedOfficeAddress = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAbsoluteAddress();
			boolean isSetupComplete = false;
			JSONObject jsonObject = SellelorApplication.jsonObject;
			// Setup counts as complete when the stored JSON has a non-null riderSetup or
			// rideeSetup entry.
			if(!(jsonObject.isNull("riderSetup")) || !(jsonObject.isNull("rideeSetup"))){
				isSetupComplete = true;
			}
			// && binds tighter than ||, so this reads: (home saved and changed, or office saved
			// and changed) and setup complete. Example: office edited, home untouched and
			// riderSetup present shows the dialog; the same edit with neither setup entry saves
			// directly.
			if((!Util.isEmpty(savedHomeAddress)  && 
					(!edtPersonalAddress.getText().toString().equalsIgnoreCase(savedHomeAddress)) || 
					(!Util.isEmpty(savedOfficeAddress) && (!edtBusinessAddress.getText().toString().equalsIgnoreCase(savedOfficeAddress)))) 
					&& isSetupComplete){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(getString(R.string.dialog_title_save_profile));
				alertDialogBuilder.setMessage(getString(R.string.dialog_message_save_profile)).setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The request body is built when Yes is pressed, from the fields at
							// that moment; the reply comes back to this fragment through doWork,
							// errorOccur or onFailed.
							CallerExecuter.callExecuterPostType(ProfileEditActivity.this,
									"UPDATE_USER_PROFILE_TAG",
					                getUpdateProfileData(),
				                	RestApiConstants.UPDATEPROFILE_URI,
				                	(byte) 4,
				                    true,
				                    "Saving Profile..",
				                    "");			            
						}
					  }).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}else{
				// Same request without confirmation when no saved address changed or setup is not
				// complete.
				CallerExecuter.callExecuterPostType(ProfileEditActivity.this,
						"UPDATE_USER_PROFILE_TAG",
		                getUpdateProfileData(),
	                	RestApiConstants.UPDATEPROFILE_URI,
	                	(byte) 4,
	                    true,
	                    "Saving Profile..",
	                    "");			    
			}
		}
	}

	/**
	 * Handles the save reply. Only a SUCCESS status is acted on; any other status does nothing
	 * here. With a result, the returned user is completed with its preference, facility, vehicles
	 * and setup flags, replaces the global user, and the header and screen are refreshed; without
	 * one, the message is shown as an error.
	 */
	@Override
	public void doWork(StatusResponser statusResponser) {
		try {
			if(statusResponser.getResponseStatus() != null && statusResponser.getResponseStatus().equals("SUCCESS")){
				// Cleared first so a back press after success does not show the discard dialog.
				isTextChanged = false;
				if(statusResponser.getResponseResult() != null){
					LoginResultResVO login = (LoginResultResVO) statusResponser.getResponseResult();
					User user = login.getUser();
					Preferences pref = new Preferences();
					// Preferences.Type.valueOf throws for an unknown page name; that is caught
					// below as an operation error.
					pref.setPrefType(Preferences.Type.valueOf(login.getPostLoginPage()).ordinal());
					user.setPreferences(pref);
					user.setFacilityVO(login.getFacilityVO());
					user.setVehicles((ArrayList) login.getVehicleList());
					user.setProfileSetupCompleted(login.isProfileSetupComplete());
					user.setRideSetupCompleted(login.isRideSetupComplete());
					SellelorApplication.loggedInUser = user;
					View rootview =activity.getWindow().getDecorView();

					// The activity header shows the new balance, email, name and photo.
					initializeItems(rootview);
					int selectedTab = Preferences.Type.valueOf(login.getPostLoginPage()).ordinal(); 
					// The same post-login page picks the next screen; a page whose ordinal is 0
					// reloads a fresh profile screen in place of this one.
					setFragment(selectedTab);
					Toaster.show(activity, statusResponser.getResponseMessage());
				}else{
					Toaster.showError(activity, statusResponser.getResponseMessage());
				}
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * <p>Method which sets fragment for the selected tab.
	 * @param select a int value containing tab number.
	 */
	private void setFragment(int select) {
		Fragment fragment;
		// The container is the activity's view with id fragment, and each fragment branch replaces
		// whatever it holds. Ordinals 1 and 2 both leave for RideSetUpActivity, and any ordinal
		// outside 0 to 4 falls back to the profile screen.
		View view = activity.findViewById(R.id.fragment);
		switch (select) {
			case 0:{
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragment = new ProfileEditActivity();
				fragmentTransaction.replace(view.getId(), fragment, "Profile");
				fragmentTransaction.commit();
				break;
			}
			case 1:
			case 2:{
				// finish only schedules the host to close, so the startActivity below still runs
				// from this fragment.
				activity.finish();
				Intent i = new Intent(activity, RideSetUpActivity.class);
				startActivity(i);
				break;
			}
			case 3:{
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragment = new RiderSubmenuActivity();
				fragmentTransaction.replace(view.getId(), fragment, "RIDER");
				fragmentTransaction.commit();
				break;
			}
			case 4:{
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragment = new RideeSubmenuActivity();
				fragmentTransaction.replace(view.getId(), fragment, "RIDEE");
				fragmentTransaction.commit();
				break;
			}
			default:{
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragment = new ProfileEditActivity();
				fragmentTransaction.replace(view.getId(), fragment, "Profile");
				fragmentTransaction.commit();
				break;
			}
        }
		
	}

	/**
	 * Errors reported for the request are shown as an error toast; nothing else changes, so the
	 * fields keep the user's edits.
	 */
	@Override
	public void errorOccur(String error) {
		Toaster.showError(activity, error);	
	}
	
	/**
	 * <p> Method which sets the Change listerner for the Edit Text
	 * @param edittext the field to watch
	 */
	private void setTextChangeListener(final EditText edittext) {
		// Any change marks the form as changed and removes the field's error, so the icon
		// disappears once the user starts correcting it; programmatic setText fires it too.
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isTextChanged = true;
				edittext.setError(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * <p>Sets the change listener for the AutoCompleteTextView.
	 * @param edittext of type AutoCompleteTextView
	 */
	private void setTextChangeListener(final AutoCompleteTextView edittext) {
		// Java picks this overload for AutoCompleteTextView arguments, the more specific type, so
		// the address fields never get the plain EditText watcher.
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				try{
					isTextChanged = true;
					edittext.setError(null);
					// Only the home field gets the clear icon on each edit, which its touch
					// listener needs to find a right-hand drawable; the business field keeps
					// whatever icon it already has.
					if(edittext.getId() == R.id.profile_personal_Addrs){
						edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.clear_text, 0);
					}
					
				}catch(Exception e){
					LogUtil.logError(getClass(), e.getMessage(), e);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns the host activity captured in onCreateView, narrowed to FragmentActivity; it is null
	 * before that. showInfoDialog passes it to the dialog helper.
	 */
	@Override
	public FragmentActivity getContext() {
		return activity;
	}

	/**
	 * Shown as an error toast, like errorOccur.
	 */
	@Override
	public void onFailed(String err) {
		Toaster.showError(activity, err);
	}
	
	/**
	 * Resolves a picked address into the same city/locality/lat/lng map through MapsUtil on a
	 * background thread, then stores it for the field given by type: 0 for home, any other value
	 * for office. Each pick starts its own task, so when two run for one field the one that
	 * finishes last wins.
	 */
	class GetLocation extends AsyncTask<Void, String, HashMap<String, String>> {
		String input = "";
		byte type = 0; //default home
		public GetLocation(String input, byte type) {
			this.input = input;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected HashMap<String, String> doInBackground(Void... param) {
			// Stays null when the lookup throws, so onPostExecute then stores null.
			HashMap<String, String> result = null;
			try {
				LogUtil.logInfo(getClass(), "Input addresss: " + input);
				result=MapsUtil.getAddressComponents(activity, input);
			} catch(Exception e){
				ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the map fields are only written from the thread that
			// reads them in isValid.
			if(type == 0){
				// This replaces the whole map, with null if the lookup failed. Until it finishes the
				// map is empty, so a save is refused with invalid_maps_address.
				homeHashMap = result;
			}else{
				officeHashMap = result;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a later view for this fragment starts without a pending discard prompt.
		isTextChanged=false;
	}
	
	@Override
	public void onResume() {
		// A failure while reloading is only logged, leaving the fields as they were.
		try{
			super.onResume();
			// This runs after onCreateView has attached the text watchers, so these setText calls
			// reach them and the flag is cleared again. Unsaved edits and picked addresses are
			// kept, since the maps keep the picked locations.
			if(!isTextChanged){
				populateFields();
				isTextChanged = false;
			}
		}catch(Exception e){
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}
	
	/**
	 * Refreshes the activity header from the global user: balance after the rupee label, email,
	 * full name and profile photo. Views are looked up in the window passed in, so the header must
	 * be present there.
	 */
	private void initializeItems(View rootview){
		
		((TextView) rootview.findViewById(R.id.rupee)).setText(getResources().getString(R.string.Rs) + "  " + SellelorApplication.loggedInUser.getBalanceAmount());
		((TextView) rootview.findViewById(R.id.emailtxt)).setText(SellelorApplication.loggedInUser.getEmailID());
		((TextView) rootview.findViewById(R.id.name)).setText(SellelorApplication.loggedInUser.getFirstName() + " " + SellelorApplication.loggedInUser.getLastName());
		
		ImageLoader imageloader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
        // The image loader is initialised on each call. The options show the account icon while
        // loading, for an empty URI and on failure, cache in memory and on disk, and decode with
        // RGB_565, two bytes per pixel.
        imageloader.init(config);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.ic_account)
		 .showImageForEmptyUri(R.drawable.ic_account)
		 .showImageOnFail(R.drawable.ic_account)
		 .cacheInMemory(true)
		 .cacheOnDisk(true)
		 .considerExifParams(true)
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .build();
        final ImageView profilepic = (ImageView)rootview.findViewById(R.id.userpic); 
        ImageLoader.getInstance().displayImage(SellelorApplication.loggedInUser.getPhotoURI(), profilepic, options);
	}
	
	/**
	 * Only request 921 with RESULT_OK is handled: the extra next names a Preferences.Type whose
	 * ordinal picks the screen through setFragment. A missing extra does nothing; a null intent or
	 * an unknown name throws and is reported.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 921:
					Bundle b = data.getExtras();
					if (b != null && b.containsKey("next")){
						String nextPage = b.getString("next");
						int nextPageId = Preferences.Type.valueOf(nextPage).ordinal();
						setFragment(nextPageId);
					}
					break;
				}
			}
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
		}
	}
	
	/**
	 * <p>Method for hiding softkeyboard. 
	 */
	private void hideKeyboard() {
	    // Uses the focused view's window token; with nothing focused the keyboard is left as it
	    // is.
	    View view = activity.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}
	
	/**
	 * <p> Method Populats the profile data to the fields
	 */
	private void populateFields(){
		// Looks up the widgets as well as filling them, so it must run before anything touches the
		// edit fields.
		edtName = ((EditText) view.findViewById(R.id.profile_firstName));
		edtPersonalAddress = ((AutoCompleteTextView) view.findViewById(R.id.profile_personal_Addrs));
		edtMobileNumber = ((EditText) view.findViewById(R.id.edtMobileNumber));
		edtPersonalEmailId=((EditText)view.findViewById(R.id.profile_personal_email_Addrs));
	    edtBusinessEmailId=((EditText)view.findViewById(R.id.profile_company_email_Addrs));
		edtBusinessAddress = ((AutoCompleteTextView) view.findViewById(R.id.profile_company_Addrs));
		// The full name is first name plus a space and last name when a last name exists;
		// getUpdateProfileData splits it back at the first space.
		String name = SellelorApplication.loggedInUser.getFirstName();
		if(!Util.isEmpty(SellelorApplication.loggedInUser.getLastName()))
			name = name.concat(" "+SellelorApplication.loggedInUser.getLastName());
		edtName.setText(name);
		edtMobileNumber.setText(SellelorApplication.loggedInUser.getMobileNumber());
		edtPersonalAddress.setText(SellelorApplication.loggedInUser.getAddress().getAbsoluteAddress());
		// Both accepted addresses are reset to the saved ones, so unchanged addresses pass
		// isValid; a pick made before this call is forgotten.
		setAddress = SellelorApplication.loggedInUser.getAddress().getAbsoluteAddress();
		setBusinessAddress = SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAbsoluteAddress();
		edtPersonalEmailId.setText(SellelorApplication.loggedInUser.getEmailID());

		// An empty stored business email leaves the field's current text in place instead of
		// clearing it.
		if(!Util.isEmpty(SellelorApplication.loggedInUser.getBusinessEmailID())){
			edtBusinessEmailId.setText(SellelorApplication.loggedInUser.getBusinessEmailID());
		}
		edtBusinessAddress.setText(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAbsoluteAddress());
	}
	
	/**
	 * Shows the address info dialog when the user has no home address or facility, or when either
	 * address has an empty address ID; with both present and set, nothing is shown.
	 */
	private void showInfoDialog(){
		boolean shouldShowDialog = false;
		boolean homeAddress = true;
		boolean officeAddress = true;
		
		if(SellelorApplication.loggedInUser.getAddress() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getAddress().getAddressID()))
			homeAddress = false;
		
		if(SellelorApplication.loggedInUser.getFacilityVO() != null && !Util.isEmpty(SellelorApplication.loggedInUser.getFacilityVO().getAddress().getAddressID()))
			officeAddress = false;
		
		if(homeAddress || officeAddress)
			shouldShowDialog = true;
			
		if(shouldShowDialog)
			DialogUtil.createInfoDialog(getContext(), getResources().getString(R.string.infodialog_title_address), getResources().getString(R.string.infodialog_message_address));
		
	}
}
