/*
 * Launch screen that logs the user in again with stored credentials, or sends them to
 * MainActivity. When a user name is stored, the password is decrypted and a GCM id is obtained.
 * The login request is then posted with this activity as the DoWorker, and doWork handles the
 * response. On success it builds the logged-in User and moves on to a page: the "next" extra wins
 * over the server's post-login page. A failed status, errorOccur and onFailed each show the
 * message and open MainActivity.
 */
package com.sellelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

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
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.GCMRegister;
import com.sellelor.app.utils.MintUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;
import com.sellelor.security.SecurityUtils;

import java.util.ArrayList;

public class SplashActivity extends FragmentActivity implements DoWorker {
	/**
	 * -1 means no "next" override; otherwise it holds the ordinal of the named Preferences.Type.
	 */
	int globePref = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			AppUtil.setupSplunk(this);
			
			setContentView(R.layout.splash_activity);
			Bundle incoming = getIntent().getExtras();
			if (incoming != null && incoming.containsKey("next")) {
				String next = incoming.getString("next");
				// An unknown name makes valueOf throw, and the outer catch reports a page-load
				// error without navigating anywhere.
				globePref = Preferences.Type.valueOf(next).ordinal();
			}
			SessionManager sessionmanager = new SessionManager(SplashActivity.this);
			String userName = sessionmanager.getUserName();
			if (userName != null && userName.length() > 0) {
				// If this throws, the error is shown and the intro screen opens, as after a failed
				// login.
				try {
					doLogin(sessionmanager.getUserName(), SecurityUtils.decrypt(sessionmanager.getPassWord()));
				} catch (Exception e) {
					ErrorUtil.handleError(getClass(), SplashActivity.this, ErrorSource.OPERATION_ERROR, e);
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			} else {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), SplashActivity.this, ErrorSource.PAGE_LOAD_ERROR, e); 
		}
	}

	/**
	 * With a blank user name or password this returns without sending a request or leaving the
	 * splash screen.
	 */
	private void doLogin(final String strUserName, final String strPassword) {
		if (strUserName != null && strUserName.trim().length() > 0
				&& strPassword != null && strPassword.trim().length() > 0) {
			GCMRegister gcmreg = new GCMRegister();
			gcmreg.setOnRegisteredListener(new OnRegisteredListener() {
				@Override
				public void onRegister(String gcmid) {
					try {
						// The plain credentials are stored in static fields on SellelorApplication
						// before the request is posted.
						SellelorApplication.LOGIN_USER_NAME = strUserName;
						SellelorApplication.LOGIN_PASSWORD = strPassword; 
						CallerExecuter.callExecuterPostType(SplashActivity.this, "LOGIN_TAG",
								new Object(), RestApiConstants.LOGIN_URI, (byte) 2, false, "Logging in..",gcmid);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), SplashActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
			// The login request is posted only after the GCM id is delivered to onRegister.
			gcmreg.getGcmId(this);
		}
	}

	@Override
	public void doWork(StatusResponser statusResponser) {
		try {
			if (statusResponser.getResponseStatus() != null&& statusResponser.getResponseStatus().equals("SUCCESS")) {
				// A SUCCESS status with a null result leaves the splash screen in place.
				if (statusResponser.getResponseResult() != null) {
					LoginResultResVO login = (LoginResultResVO) statusResponser.getResponseResult();
					User user = login.getUser();
					Preferences pref = new Preferences();
					// The server names the post-login page, which is stored as a Preferences.Type
					// ordinal.
					pref.setPrefType(Preferences.Type.valueOf(login.getPostLoginPage()).ordinal());
					user.setPreferences(pref);
					user.setFacilityVO(login.getFacilityVO());
					user.setVehicles((ArrayList) login.getVehicleList());
					user.setProfileSetupCompleted(login.isProfileSetupComplete());
					user.setRideSetupCompleted(login.isRideSetupComplete());
					SellelorApplication.loggedInUser = user;
					MintUtil.setClientIdentifier();
					// A "next" page passed to this screen overrides the page the server chose.
					if(globePref != -1) {
						Util.flyToNextActivity(SplashActivity.this, globePref);
					}
					else {
						Util.flyToNextActivity(SplashActivity.this,pref.getPrefType());
					}
				}
			} else {
				Toaster.showError(SplashActivity.this,statusResponser.getResponseMessage());
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), SplashActivity.this, ErrorSource.OPERATION_ERROR, e); 
		}
	}

	@Override
	public FragmentActivity getContext() {
		return this;
	}

	@Override
	public void errorOccur(String error) {
		Toaster.show(this, error);
		finish();
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
	}

	@Override
	public void onFailed(String error) {
		Toaster.show(this, error);
		finish();
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
	}
}
