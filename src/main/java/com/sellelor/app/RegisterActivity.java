/*
 * Collects a new account's details, checks them in place and posts them for registration, then
 * logs the same user in without further input. The submit button leads to validateRun, which
 * builds a UserRegistrationVO with getRegistrationData, checks it with isValid and hands it to
 * CallerExecuter. Replies return through doWork, which reads the shared serviceCall field to tell
 * the registration reply from the login reply. A successful registration stores the email and
 * password in SellelorApplication and calls doLogin, which fetches a GCM id before posting the
 * login. The login reply completes the User, starts a session and finishes with RESULT_OK.
 */
package com.sellelor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sellelor.app.adapter.OnRegisteredListener;
import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.CallerExecuter;
import com.sellelor.app.executor.DoWorker;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.model.LoginResultResVO;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.model.User;
import com.sellelor.app.model.UserRegistrationVO;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GCMRegister;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MapsUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing DoWorker lets CallerExecuter report back through doWork, errorOccur, onFailed and
 * getContext.
 */
public class RegisterActivity extends FragmentActivity implements
		OnClickListener, DoWorker {

	EditText name, mobileNumber, password;
	RadioGroup radiogroup;
	AutoCompleteTextView companyaddress;
	/**
	 * Passed as the context to the registration VO and to CallerExecuter.
	 */
	RegisterActivity registerActivity = this;

	EditText personalEmailId;
	SharedPreferences mPrefs;
	SharedPreferences.Editor prefsEditor;
	PlacesAutoCompleteAdapter placesAutoCompleteAdapter;
	private String setOfficeAddress = "";
	private String setHomeAddress = "";
	/**
	 * Names the request in flight, REGISTER or LOGIN. It starts empty, so a reply that arrives
	 * before either is set matches no branch in doWork and triggers no finish in errorOccur.
	 */
	private String serviceCall = "";
	private final String LOGIN = "login", REGISTER = "register";
	ToggleButton gender;
	/**
	 * True while the password is shown as plain text. It starts false, flips on each tap of the
	 * eye icon, and the text watcher reads it to redraw the matching icon.
	 */
	boolean isChecked = false;
	/**
	 * Home and office details keyed by city, lat and lng. Both maps start empty, so
	 * getRegistrationData sends null for these values until a GetLocation task replaces a map. A
	 * failed lookup can set a map to null, which is why those reads are guarded.
	 */
	HashMap<String, String> homeHashMap = new HashMap<String, String>();
	HashMap<String, String> officeHashMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because requesting a window feature after content
			// is added throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			AppUtil.setupSplunk(this);

			setContentView(R.layout.register_activity);

			((TextView) findViewById(R.id.txt_header))
					.setText("Register");

			((TextView) findViewById(R.id.txt_button))
					.setText("REGISTER");

			name = (EditText) findViewById(R.id.firstName);
			mobileNumber = (EditText) findViewById(R.id.edtMobile);
			password = (EditText) findViewById(R.id.passwrd);
			personalEmailId = (EditText) findViewById(R.id.personal_email_Addrs);
			radiogroup = (RadioGroup) findViewById(R.id.radiogrp);
			findViewById(R.id.iv_header_help)
					.setVisibility(View.GONE);

			// Toggles password visibility when the right-hand drawable is tapped
			password.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean returnStatus = false;
					try {
						CharSequence errorText = password.getError();
						// The eye check is skipped while an error is shown, because setError puts
						// its own icon in the right-hand slot.
						if (errorText == null) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								// Index 2 of getCompoundDrawables is the right-hand drawable, so a
								// tap whose x falls within that drawable's width of the right edge
								// counts as a tap on the icon. If no right drawable is set, the
								// lookup throws and the catch returns false.
								if (event.getRawX() >= (password.getRight() - password
										.getCompoundDrawables()[2]
										.getBounds().width())) {

									// If the text is visible it is masked again and the hide icon
									// is drawn; otherwise HideReturnsTransformationMethod reveals
									// it and the show icon is drawn.
									if (isChecked) {
										password.setTransformationMethod(PasswordTransformationMethod
												.getInstance());
										password.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												R.drawable.hide_pwd, 0);
									} else {
										password.setTransformationMethod(HideReturnsTransformationMethod
												.getInstance());
										password.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												R.drawable.show_pwd, 0);
									}
									isChecked = !isChecked;

									// Focus and the keyboard are forced back after the toggle so
									// input continues in the password field.
									password.requestFocus();
									((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
											.showSoftInput(
													password,
													InputMethodManager.SHOW_FORCED);
									// Returning true consumes the tap, so the field does not also
									// handle it as an ordinary touch.
									returnStatus = true;
								}
							}
						}

						return returnStatus;
					} catch (Exception e) {
						LogUtil.logError(getClass(), e.getMessage(), e);
					}
					return returnStatus;
				}
			});

			findViewById(R.id.txt_button)
					.setOnClickListener(this);

			TextView mText = (TextView) this.findViewById(R.id.txtTermsCon);
			mText.setText(Html
					.fromHtml("<a href='https://www.shareride.example/terms'>Terms of Use</a>"
							+ " and "
							+ "<a href='https://www.shareride.example/privacy-policy'>Privacy Policy</a>"));
			// Without LinkMovementMethod the anchors from Html.fromHtml show as styled text but
			// cannot be clicked.
			mText.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,
					ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	@Override
	public void doWork(StatusResponser statusResponser) {
		try {
			// A failed registration closes the screen and shows the server message. A successful
			// one shows the message and continues to the login below.
			if (serviceCall.equals(REGISTER)) {
				if (!statusResponser.getResponseStatus().equalsIgnoreCase(
						"SUCCESS")) {
					finish();
					Toaster.showError(this, statusResponser.getResponseMessage());
				} else {
					Toaster.show(this, statusResponser.getResponseMessage());
				}
			}
			if (statusResponser.getResponseStatus()
					.equalsIgnoreCase("SUCCESS")) {

				if (serviceCall.equals(REGISTER)) {
					// The credentials are read again from the fields and trimmed, so the automatic
					// login and the saved session use exactly the pair just registered.
					SellelorApplication.LOGIN_USER_NAME = ((EditText) findViewById(R.id.personal_email_Addrs))
							.getText().toString().trim();
					SellelorApplication.LOGIN_PASSWORD = ((EditText) RegisterActivity.this
							.findViewById(R.id.passwrd)).getText().toString()
							.trim();

					doLogin();

				} else if (serviceCall.equals(LOGIN)) {
					// The result must be a LoginResultResVO; any other type throws and reaches
					// handleError.
					LoginResultResVO login = (LoginResultResVO) statusResponser
							.getResponseResult();
					User user = login.getUser();

					Preferences pref = new Preferences();
					// getPostLoginPage must exactly match the name of a Preferences.Type constant,
					// and that constant's ordinal is what gets stored. An unknown name throws
					// IllegalArgumentException into the catch.
					pref.setPrefType(Preferences.Type.valueOf(
							login.getPostLoginPage()).ordinal());
					user.setPreferences(pref);
					user.setFacilityVO(login.getFacilityVO());
					user.setVehicles((ArrayList) login.getVehicleList());
					user.setProfileSetupCompleted(login.isProfileSetupComplete());
					user.setRideSetupCompleted(login.isRideSetupComplete());

					// The user is published globally before the session is saved and before the
					// caller receives RESULT_OK.
					SellelorApplication.loggedInUser = user;

					SessionManager sessionManager = new SessionManager(this);
					sessionManager.createLoginSession(user.getUserID(),
							SellelorApplication.LOGIN_USER_NAME,
							SellelorApplication.LOGIN_PASSWORD);

					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				}

			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * The login request carries the device's GCM id, so it is posted only from the listener once
	 * getGcmId reports one. serviceCall becomes LOGIN just before the post, so doWork treats the
	 * reply as a login.
	 */
	private void doLogin() {
		GCMRegister gcmreg = new GCMRegister();
		gcmreg.setOnRegisteredListener(new OnRegisteredListener() {

			@Override
			public void onRegister(String gcmid) {
				serviceCall = LOGIN;
				CallerExecuter.callExecuterPostType(RegisterActivity.this,
						"LOGIN_TAG", new Object(),
						RestApiConstants.LOGIN_URI,
						(byte) 2,
						true, "Logging in..",gcmid);
			}
		});
		gcmreg.getGcmId(RegisterActivity.this);
	}

	@Override
	public FragmentActivity getContext() {
		return this;
	}

	/**
	 * Only a failed login closes the screen. A failed registration leaves the form open with its
	 * data.
	 */
	@Override
	public void errorOccur(String error) {
		Toaster.showError(this, error);
		if (serviceCall.equals(LOGIN)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			// Routing the arrow through onBackPressed applies the unsaved-changes check here too.
			case R.id.header_backarrow:
				onBackPressed();
				break;
			case R.id.txt_button:

				validateRun();

				break;
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}

	@Override
	public void onFailed(String message) {
		Toaster.showError(this, message);

	}

	/**
	 * When isValid fails nothing is sent; the field errors are already set and the keyboard stays
	 * up.
	 */
	private void validateRun() {

		UserRegistrationVO userRegistrationVO = getRegistrationData();

		if (isValid(userRegistrationVO)) {
			hideKeyboard();
			serviceCall = REGISTER;

			CallerExecuter.callExecuterPostType(registerActivity,
					"REGISTRATION_TAG", userRegistrationVO,
					RestApiConstants.REGISTERUSER_URI,
					(byte) 1, true, "Registering","");
		}
	}

	/**
	 * Builds a new VO from the current fields on each call and has no side effects, which is what
	 * lets checkChanges reuse it.
	 */
	private UserRegistrationVO getRegistrationData() {
		UserRegistrationVO userRegistrationVO = new UserRegistrationVO(
				registerActivity);
		// The full name is split at the first space into first and last name
		String fullName = name.getText().toString().trim();
		String firstName = fullName, last = "";
		// For example, "Ana Maria Lopez" gives first name "Ana" and last name "Maria Lopez", while
		// "Ana" alone gives an empty last name. Trimming first stops a leading space from
		// producing an empty first name.
		if (fullName.indexOf(" ") >= 0) {
			firstName = fullName.substring(0, fullName.indexOf(" "));
			last = fullName.substring((fullName.indexOf(" ") + 1), fullName.length());
		}
		userRegistrationVO.setFirstName(firstName);
		userRegistrationVO.setLastName(last);
		userRegistrationVO.setMobileNumber(mobileNumber.getText().toString()
				.trim());
		userRegistrationVO.setPersonalEmailId(personalEmailId.getText()
				.toString().trim());
		userRegistrationVO.setPassword(password.getText().toString().trim());

		// With no button checked, getCheckedRadioButtonId returns -1 and gender is left unset.
		int radioButtonID = radiogroup.getCheckedRadioButtonId();
		if (radioButtonID == R.id.rdoFemale) {
			userRegistrationVO.setGender("FEMALE");
		} else if (radioButtonID == R.id.rdoMale) {
			userRegistrationVO.setGender("MALE");
		}

		if (homeHashMap != null) {
			userRegistrationVO.setHomeCity(homeHashMap.get("city"));
			// Locality is not collected, so N/A is sent in its place.
			userRegistrationVO.setHomeLocality("N/A");
			userRegistrationVO.setHomeLat(homeHashMap.get("lat"));
			userRegistrationVO.setHomeLng(homeHashMap.get("lng"));
		}
		if (officeHashMap != null) {
			userRegistrationVO.setOfficeCity(officeHashMap.get("city"));
			userRegistrationVO.setOfficeLocality("N/A");
			userRegistrationVO.setOfficeLat(officeHashMap.get("lat"));
			userRegistrationVO.setOfficeLng(officeHashMap.get("lng"));
		}
		String promocode = ((EditText) findViewById(R.id.promocode)).getText()
				.toString();
		// The promo code is not trimmed, and it is attached only when Util.isEmpty reports it
		// non-empty.
		if (!Util.isEmpty(promocode)) {
			userRegistrationVO.setPromoCode(promocode);
		}

		return userRegistrationVO;
	}

	/**
	 * The form counts as changed when name, mobile or email holds any text. Password and promo
	 * code are ignored, so a form with only a password typed closes without the dialog.
	 */
	private boolean checkChanges() {
		boolean flag = false;
		UserRegistrationVO userRegistrationVO = getRegistrationData();
		if (userRegistrationVO.getFirstName().length() > 0
				|| userRegistrationVO.getLastName().length() > 0
				|| userRegistrationVO.getMobileNumber().length() > 0
				|| userRegistrationVO.getPersonalEmailId().length() > 0) {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		try {
			if (checkChanges()) {
				CustomDialog dialog = new CustomDialog(
						(byte) 6, true);
				dialog.show(getSupportFragmentManager(), "registration_dialog");
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * Checks password, email, mobile and name in that order and marks every failing field rather
	 * than stopping at the first failure. Each failure requests focus, so the last failure in that
	 * order keeps it: if both password and name fail, name ends up focused.
	 */
	public boolean isValid(UserRegistrationVO userRegistrationVO) {

		boolean isalright = true;
		// setError with a drawable draws it only if bounds are set, hence the intrinsic-size Rect.
		Drawable icon = RegisterActivity.this.getResources().getDrawable(
				R.drawable.ic_error);
		icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon
				.getIntrinsicHeight()));

		if ((userRegistrationVO.getPassword() != null)
				&& (userRegistrationVO.getPassword().trim().length() > 0)) {

		} else {
			password.requestFocus();
			password.setError("Please enter Password", icon);
			isalright = false;
		}
		// Each checked field gets a watcher that clears its error on the next edit, whether or not
		// the field failed.
		setTextWatcher(password);

		if ((userRegistrationVO.getPersonalEmailId() != null)
				&& (userRegistrationVO.getPersonalEmailId().trim().length() > 0)) {
			if (Patterns.EMAIL_ADDRESS.matcher(
					userRegistrationVO.getPersonalEmailId()).matches()) {

			} else {
				personalEmailId.requestFocus();
				personalEmailId
						.setError(
								RegisterActivity.this
										.getResources()
										.getString(
												R.string.enter_valid_secondary_email_address),
								icon);
				isalright = false;
			}
		} else {
			personalEmailId.requestFocus();
			personalEmailId
					.setError(
							RegisterActivity.this
									.getResources()
									.getString(
											R.string.enter_secondary_email_address),
							icon);
			isalright = false;
		}
		setTextWatcher(personalEmailId);

		if ((userRegistrationVO.getMobileNumber() != null)
				&& (userRegistrationVO.getMobileNumber().trim().length() > 0)) {
			if (AppUtil.validateMobileNO(userRegistrationVO.getMobileNumber())) {

			} else {
				mobileNumber.requestFocus();
				mobileNumber
						.setError(
								RegisterActivity.this
										.getResources()
										.getString(
												R.string.mobile_no_must_be_10_digits),
								icon);
				isalright = false;
			}
		} else {
			mobileNumber.requestFocus();
			mobileNumber
					.setError(
							RegisterActivity.this.getResources().getString(
									R.string.enter_mobile_no), icon);
			isalright = false;
		}

		setTextWatcher(mobileNumber);

		if ((userRegistrationVO.getFirstName() != null)
				&& (userRegistrationVO.getFirstName().trim().length() > 0)) {
			// Only the first name is checked for special characters; the last-name part is sent as
			// typed.
			if (AppUtil.validateForSpecialChars(userRegistrationVO
					.getFirstName())) {

			} else {
				name.requestFocus();
				name
						.setError(
								RegisterActivity.this
										.getResources()
										.getString(
												R.string.first_name_must_not_contain_special_characters),
								icon);
				isalright = false;
			}
		} else {
			name.requestFocus();
			name.setError(RegisterActivity.this.getResources().getString(
					R.string.enter_first_name), icon);
			isalright = false;
		}

		setTextWatcher(name);

		return isalright;
	}

	private void setTextWatcher(final EditText edittext) {

		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					edittext.setError(null);
					// Clearing the error also empties the right-hand slot, so the password's eye
					// icon is redrawn from isChecked: show while the text is visible, hide while
					// it is masked.
					if (edittext.getId() == R.id.passwrd) {
						edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						if (isChecked) {
							edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.show_pwd, 0);
						} else {
							edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.hide_pwd, 0);
						}
					}
				} catch (Exception e) {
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

	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Geocodes an address off the UI thread with MapsUtil.getAddressComponents. The resulting map
	 * becomes the home map when type is 0 and the office map for any other value.
	 */
	class GetLocation extends
			AsyncTask<Void, String, HashMap<String, String>> {

		String input = "";
		byte type = 0;

		public GetLocation(String input, byte type) {
			this.input = input;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> lat_lng_hashmap = null;
			try {

				LogUtil.logInfo(getClass(), "Input addresss: " + input);
				lat_lng_hashmap = MapsUtil.getAddressComponents(
						RegisterActivity.this, input);

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), RegisterActivity.this,
						ErrorSource.OPERATION_ERROR, e);
			}
			// A failed lookup returns null, and onPostExecute stores that null as it is.
			return lat_lng_hashmap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, as getRegistrationData does, so replacing a
			// map never overlaps the reads of it.
			if (type == 0) {
				homeHashMap = result;
			} else {
				officeHashMap = result;
			}

		}

	}

}
