/*
 * Signs the user in with email and password and returns the post-login page type to the caller.
 * The button runs validateInput, which marks empty or malformed fields. doLogin then fetches a
 * push registration id and posts the credentials with it, passing this activity as the DoWorker.
 * On SUCCESS, doWork fills the User from the result, stores it on SellelorApplication and in a
 * session, schedules trip reminders through setAlarm, and finishes with the preference ordinal as
 * the TYPE extra. isChecked is shared by the password touch listener and the text watchers.
 */
package com.sellelor.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.adapter.OnRegisteredListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.CallerExecuter;
import com.sellelor.app.executor.DoWorker;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.model.LoginResultResVO;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.model.User;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GCMRegister;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.MintUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements DoWorker {

    /**
     * Lets anonymous listeners and callbacks pass the activity without qualifying this.
     */
    LoginActivity loginActivity = this;
    /**
     * Request code that onActivityResult uses to recognise the result of the forgot-password
     * screen.
     */
    private final int FORGOT_PWD_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	try{
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        AppUtil.setupSplunk(this);

            setContentView(R.layout.login_activity);
	        AppUtil.checkNetworkStatus(LoginActivity.this);
	        
	        ((TextView)findViewById(R.id.txt_header)).setText("Log In");
	        ((TextView)findViewById(R.id.txt_button)).setText(R.string.Code);
	
	        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
		            	// If a ForgotPasswordActivity is already in the task, the activities above
		            	// it are closed and it is brought forward instead of a second copy being
		            	// stacked.
		            	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            	startActivityForResult(i, FORGOT_PWD_CODE);
					}catch (Exception e) {
		        		ErrorUtil.handleError(getClass(), LoginActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
	                
	        findViewById(R.id.txt_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						// Login starts only if both fields pass validation. The same trimmed
						// values are then read again for doLogin.
						if(validateInput()){
							doLogin(((EditText)findViewById(R.id.login_email)).getText().toString().trim(),
									((EditText)findViewById(R.id.login_pwd)).getText().toString().trim());
						}
					}catch (Exception e) {
		        		ErrorUtil.handleError(getClass(), LoginActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
	        
	        findViewById(R.id.header_backarrow).setVisibility(View.GONE);	
	        findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						onBackPressed();
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), LoginActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
	        
	        final EditText password = (EditText)findViewById(R.id.login_pwd);
	    	
	    	password.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try{
						// While the field shows a validation error, a tap is not treated as a
						// visibility toggle.
						CharSequence error = password.getError();
						if(error  == null){
		    				final int DRAWABLE_RIGHT = 2;
				    		
				    		if(event.getAction() == MotionEvent.ACTION_UP) {
				    			// Index 2 of getCompoundDrawables is the right icon. A release
				    			// within its width of the right edge toggles visibility.
				    			if(event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
				    				// tap on the right drawable toggles password visibility
				    				if(isChecked){
					    				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					    				password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_pwd, 0);
				    				}else{
					    				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					    				password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pwd, 0);					    				
				    				}
				    				isChecked = !isChecked;
						    		password.requestFocus();
		
					                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					                mgr.showSoftInput(password, InputMethodManager.SHOW_FORCED);
					                // The toggle tap is consumed. Any other touch, or an
					                // exception, falls through to false, so normal editing still
					                // happens.
					                return true;
				    			}
				    		}
						}
					}catch (Exception e) {
	                	LogUtil.logError(getClass(), e.getMessage(), e);
					}
					
					return false;
				}
			});
    	}catch (Exception e) {
    		ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}

    }
    
    private boolean validateInput() {
    	boolean success = true;
		// setError with a drawable expects bounds already set on it, so they are set to the icon's
		// intrinsic size.
		Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));

        String useremail = ((EditText)findViewById(R.id.login_email)).getText().toString().trim();
        String password = ((EditText)findViewById(R.id.login_pwd)).getText().toString().trim();
        
        // Format is checked only when the email is present, so the field gets at most one of the
        // two messages.
        if(useremail.length() == 0)
        {
            ((EditText)findViewById(R.id.login_email)).setError("Please enter Personal Email", errorIcon);
            success = false;
        }else if(!AppUtil.isEmailAddressValid(useremail))
        {
            ((EditText)findViewById(R.id.login_email)).setError("Please enter valid Personal Email", errorIcon);
            success = false;
        }
        // Watchers are attached whether or not the field failed, so that typing clears any error
        // set here.
        setTextWatcher((EditText)findViewById(R.id.login_email));
        
        if(password.length() == 0)
        {
            ((EditText)findViewById(R.id.login_pwd)).setError(getString(R.string.enter_password), errorIcon);
            success = false;
        } 
        setTextWatcher((EditText)findViewById(R.id.login_pwd));
        
        return success;
    }
    
    private void doLogin(final String strUserName, final String strPassword) {
    
        // Empty or whitespace-only values make this a no-op; validateInput normally rejects them
        // first.
        if( strUserName != null && strUserName.trim().length() > 0 && strPassword != null && strPassword.trim().length() > 0){

            hideKeyboard();
        	GCMRegister gcmreg = new GCMRegister();
        	gcmreg.setOnRegisteredListener(new OnRegisteredListener() {
				
				@Override
				public void onRegister(String gcmid) {
	        		
	            	SellelorApplication.LOGIN_USER_NAME = strUserName;
	            	SellelorApplication.LOGIN_PASSWORD = strPassword;
	        		CallerExecuter.callExecuterPostType(loginActivity, "LOGIN_TAG", new Object(), RestApiConstants.LOGIN_URI, (byte) 2, 
	        				true, "Logging in..", gcmid);	
				}
			});
        	gcmreg.getGcmId(this);
        }      
    }

	@Override
	public void doWork(StatusResponser statusResponser) {
		try{
			// A response with no result object is ignored. A result with any status other than
			// SUCCESS shows the server message as an error toast.
			if(statusResponser.getResponseResult() != null){
        		if(statusResponser.getResponseStatus() != null && statusResponser.getResponseStatus().equals("SUCCESS")){			
					
					LoginResultResVO login = ((LoginResultResVO)statusResponser.getResponseResult());
					User user = login.getUser();
					Preferences pref = new Preferences();
					// The post-login page name must match a Preferences.Type constant, or valueOf
					// throws and the catch reports it. The constant's ordinal is what the caller
					// receives as TYPE.
					Preferences.Type prefType = Preferences.Type.valueOf(login.getPostLoginPage());
					pref.setPrefType(prefType.ordinal());
					user.setPreferences(pref);
					user.setFacilityVO(login.getFacilityVO());
					user.setVehicles((ArrayList)login.getVehicleList());
					user.setProfileSetupCompleted(login.isProfileSetupComplete());
					user.setRideSetupCompleted(login.isRideSetupComplete());
					
					SellelorApplication.loggedInUser = user;
					
	            	SessionManager sessionManager = new SessionManager(loginActivity);
	            	sessionManager.createLoginSession(user.getUserID(), ((EditText)findViewById(R.id.login_email)).getText().toString().trim(),
	            			((EditText)findViewById(R.id.login_pwd)).getText().toString().trim());
	            	
	            	// If setAlarm throws JSONException, the catch reports it and finish is not
	            	// reached, although the user and session are already set.
	            	setAlarm();
	            	MintUtil.setClientIdentifier();
	            		
	            	Intent intent=new Intent();
	            	intent.putExtra("TYPE", pref.getPrefType());
	            	setResult(RESULT_OK, intent);
	            	finish();
        		}
        		else
        			Toaster.showError(loginActivity, statusResponser.getResponseMessage());
        	}
		}catch (Exception e) {
			
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}
	
	/**
	 * Schedules reminders from the start times in SellelorApplication.jsonObject. Each time is
	 * read as hour:minute; for example "08:30" splits to ["08","30"], giving hour 8 and minute 30.
	 * A missing key gives optString's empty string, which splits to a single part and is skipped.
	 * Each of the four slots passes its own code to AlarmUtil.setNotifier. Only a JSONException
	 * from getJSONObject reaches the caller.
	 */
	private void setAlarm() throws JSONException{
		JSONObject jb = SellelorApplication.jsonObject;
        if(!jb.isNull("riderSetup")){
            jb = jb.getJSONObject("riderSetup");
            
            // One try covers both rider times, so a bad office time also skips the home time.
            try{
            String s = jb.optString("officeTripStartTime");
            String sp[] = s.split(":");
            if (sp.length > 1)
            {   
	            int mStartHour = Integer.parseInt(sp[0]);            
	            int mStartMinute = Integer.parseInt(sp[1]);
	            AlarmUtil.setNotifier(mStartHour, mStartMinute, this, "OFFICE", 111);
            }
	            
            s = jb.optString("homeTripStartTime");
            sp = s.split(":");
            if (sp.length > 1)
            {
	            int mHour = Integer.parseInt(sp[0]);            
	            int mMinute = Integer.parseInt(sp[1]);
	            AlarmUtil.setNotifier(mHour, mMinute, this, "HOME", 222);
            }
            }catch (Exception e)
            {
            	LogUtil.logError(getClass(), e.getMessage(), e);
            }
        }
            
            jb = SellelorApplication.jsonObject;
            if(!jb.isNull("rideeSetup")){
                jb = jb.getJSONObject("rideeSetup");
                
                String s = jb.optString("officeTripStartTime");
                String sp[] = s.split(":");
                if (sp.length > 1)
                {   
                	// In this section each time has its own try, so one bad value does not stop
                	// the other.
                	try{
	    	            int mStartHour = Integer.parseInt(sp[0]);            
	    	            int mStartMinute = Integer.parseInt(sp[1]);
	                    AlarmUtil.setNotifier(mStartHour, mStartMinute, this, "OFFICE", 333);
                	}catch (Exception e)
                    {
                    	LogUtil.logError(getClass(), e.getMessage(), e);
                    }
                    
                }
    	            
                s = jb.optString("homeTripStartTime");
                sp = s.split(":");
                if (sp.length > 1)
                {
                	try{
		                int mHour = Integer.parseInt(sp[0]);            
		                int mMinute = Integer.parseInt(sp[1]);
		                AlarmUtil.setNotifier(mHour, mMinute, this, "HOME", 444);
                	}catch (Exception e)
                	{
                		LogUtil.logError(getClass(), e.getMessage(), e);
                	}
                }                                
            }
	}
	
	@Override
	public FragmentActivity getContext() {
		return this;
	}

	@Override
	public void errorOccur(String error) {
		// Both failure callbacks show the message as an error toast and leave the screen open.
		Toaster.showError(LoginActivity.this, error);
		
	}
	
	@Override
	public void onFailed(String error) {
		Toaster.showError(this, error);
		
	}
	/**
	 * True while the password is shown as plain text; it starts false.
	 */
	boolean isChecked = false;
	private void setTextWatcher(final EditText edittext) {
		
		edittext.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            	try{
                	// Any edit clears the validation error. For the password field, the right icon
                	// is then reset to match isChecked, which restores the eye icon that the touch
                	// listener measures.
                	edittext.setError(null);
                	if(edittext.getId() == R.id.login_pwd){
                		edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                		if(isChecked){
                			edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pwd, 0);
        				}else{
        					edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_pwd, 0);					    				
        				}
                	}
                	
            	}catch (Exception e) {
                	LogUtil.logError(getClass(), e.getMessage(), e);
				}
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			
			super.onActivityResult(requestCode, resultCode, data);
			
			// A successful password reset ends login too, with RESULT_OK but no TYPE extra, unlike
			// a normal sign-in.
			if(resultCode == RESULT_OK){
				if(requestCode == FORGOT_PWD_CODE){
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}catch (Exception e) {
    		ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}
	
    private void hideKeyboard(){
        // With no focused view there is no window token, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
