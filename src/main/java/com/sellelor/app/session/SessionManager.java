/*
 * Stores session and user data in one private SharedPreferences file. A single Editor is created
 * in the constructor and shared by all the save methods; most of them stage values and then call
 * commit, which writes synchronously. Getters read straight from the preferences and return an
 * empty string, false or an empty map when nothing is saved. Login stores the password encrypted
 * with SecurityUtils, and paused registration data is kept as a Gson JSON list together with a
 * separate availability flag.
 */
package com.sellelor.app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellelor.app.model.UserRegistrationVO;
import com.sellelor.security.SecurityUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * All user inputs values through preferences
 */
public class SessionManager {

	/**
	 * Read by all the getters; it is never changed after the constructor.
	 */
	SharedPreferences pref;

	/**
	 * Shared by all the save methods. Values staged by one method stay pending until some commit
	 * call writes them.
	 */
	private SharedPreferences.Editor editor;

	private final int PRIVATE_MODE = Context.MODE_PRIVATE;

	private final String USER_ID = "user_id";

	private final String USER_NAME = "user_name";

	private final String USER_PASSWORD = "user_password";

	private final String IS_LOGGED_IN = "is_logged_in";

	private final String SESSION_ID = "session_id";

	private final String RIDER_RIDE_ID = "rider_ride_id";

	private final String RIDEE_RIDE_ID = "ridee_ride_id";

	private final String RIDE_DIRECTION = "ride_direction";

	private final String SAVE_USER_DETAILS = "save_user_details";

	private final String USER_REGISTRATION_PAUSE_DATA = "user_registration_pasuse_data";

	private final String IS_USER_PAUSE_AVAILABLE = "is_user_pause_available";

	private final String START_TIME_HR = "start_time_hour";

	private final String START_TIME_M = "start_time_minute";

	private final String END_TIME_HR = "end_time_hour";

	private final String END_TIME_M = "end_time_minute";

	private final String RIDER_OFFICE = "rider_office";

	private final String RIDER_HOME = "rider_home";

	private final String RIDEE_OFFICE = "ridee_office";

	private final String RIDEE_HOME = "ridee_home";

	/* Save preferences in the below name */

	private String SHARED_PREFERENCE_NAME = "mobileappexpertsrideler";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app's own uid.
	 */
	public SessionManager(Context _context) {
		pref = _context.getSharedPreferences(SHARED_PREFERENCE_NAME,
				PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Function to create the login session
	 */
	public void createLoginSession(String user_id, String user_name,
			String user_password) {
		// Commit is inside the try, so if encryption throws, nothing is written now; the staged
		// login flag, id and name stay in the shared editor until another method commits.
		try {
			editor.putBoolean(IS_LOGGED_IN, true);
			editor.putString(USER_ID, user_id);
			editor.putString(USER_NAME, user_name);
			// Stored in encrypted form; getPassWord returns this stored string as it is.
			editor.putString(USER_PASSWORD, SecurityUtils.encrypt(
					user_password));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function to save start time
	 */
	public void saveStartTime(int startTimehr, int startTimemin) {
		try {
			editor.putInt(START_TIME_HR, startTimehr);
			editor.putInt(START_TIME_M, startTimemin);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Commit sits outside the try, so any values staged before a failure are still written.
		// The same pattern is used by the other save methods below.
		editor.commit();
	}

	/**
	 * Function to save end time
	 */
	public void saveEndTime(int endTimehr, int endTimemin) {
		try {
			editor.putInt(END_TIME_HR, endTimehr);
			editor.putInt(END_TIME_M, endTimemin);

		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to save UserRegistration Paused data
	 */
	public void saveUserRegistrationDetailsPaused(
			List<UserRegistrationVO> regInfo) {
		try {
			// The flag is staged before serialising, so if Gson throws, the commit below still
			// writes true without any new JSON.
			editor.putBoolean(IS_USER_PAUSE_AVAILABLE, true);
			Gson gson = new Gson();
			String json = gson.toJson(regInfo);
			editor.putString(USER_REGISTRATION_PAUSE_DATA, json);

		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	/**
	 * Function to get UserRegistration Paused data
	 */
	public ArrayList<UserRegistrationVO> getUserRegistrationDetailsResume() {
		// Returns null when nothing was saved, since Gson gives null for the empty-string default.
		// Gson builds an ArrayList for a List type, which is what lets the result be assigned
		// here.
		ArrayList<UserRegistrationVO> userRegistration = null;

		try {
			Gson gson = new Gson();
			String json = pref.getString(
					USER_REGISTRATION_PAUSE_DATA, "");
			Type type = new TypeToken<List<UserRegistrationVO>>() {
			}.getType();
			userRegistration = gson.fromJson(json, type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userRegistration;
	}

	/**
	 * Function to clear UserPause RegData
	 */
	public void clearUserPauseRegData() {
		try {
			// Only the flag is reset; the saved JSON list stays in the file until logOut clears
			// it.
			editor.putBoolean(IS_USER_PAUSE_AVAILABLE, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to save SessionId
	 */
	public void saveSessionId(String sessionId) {
		try {
			editor.putString(SESSION_ID, sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get SessionId
	 */
	public String getSessionId() {
		String value = "";
		try {
			value = pref.getString(SESSION_ID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RiderOff StartedId
	 */
	public void saveRiderOffStarted(String startedDay) {
		try {
			editor.putString(RIDER_OFFICE, startedDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RiderOff StartedId
	 */
	public String getRiderOffStarted() {
		String value = "";
		try {
			value = pref.getString(RIDER_OFFICE, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RiderHome StartedId
	 */
	public void saveRiderHomeStarted(String startedDay) {
		try {
			editor.putString(RIDER_HOME, startedDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RiderHome StartedId
	 */
	public String getRiderHomeStarted() {
		String value = "";
		try {
			value = pref.getString(RIDER_HOME, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RideeOff StartedId
	 */
	public void saveRideeOffStarted(String startedDay) {
		try {
			editor.putString(RIDEE_OFFICE, startedDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RideeOff StartedId
	 */
	public String getRideeOffStarted() {
		String value = "";
		try {
			value = pref.getString(RIDEE_OFFICE, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RideeHome StartedId
	 */
	public void saveRideeHomeStarted(String startedDay) {
		try {
			editor.putString(RIDEE_HOME, startedDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RideeHome StartedId
	 */
	public String getRideeHomeStarted() {
		String value = "";
		try {
			value = pref.getString(RIDEE_HOME, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RiderRide Id
	 */
	public void saveRiderRideId(String rideId) {
		try {
			editor.putString(RIDER_RIDE_ID, rideId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RiderRide Id
	 */
	public String getRiderId() {
		// Reads the value written by saveRiderRideId, or "" when none was saved.
		String value = "";
		try {
			value = pref.getString(RIDER_RIDE_ID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RideeRide Id
	 */
	public void saveRideeRideId(String rideId) {
		try {
			editor.putString(RIDEE_RIDE_ID, rideId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RideeRide Id
	 */
	public String getRideeId() {
		// Reads the value written by saveRideeRideId, or "" when none was saved.
		String value = "";
		try {
			value = pref.getString(RIDEE_RIDE_ID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save RideDirection
	 */
	public void saveRideDirection(String rideDirection) {
		try {
			editor.putString(RIDE_DIRECTION, rideDirection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get RideDirection
	 */
	public String getRideDirection() {
		String value = "";
		try {
			value = pref.getString(RIDE_DIRECTION, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to get UserName 
	 */
	public String getUserName() {
		String value = "";
		try {
			value = pref.getString(USER_NAME, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to get Password
	 */
	public String getPassWord() {
		// Returns the encrypted string saved at login, not the plain password.
		String value = "";
		try {
			value = pref.getString(USER_PASSWORD, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Function to save UserDetails
	 */
	public void saveUserDetails(HashMap<String, String> user) {
		// The map becomes one JSON object string, for example {"name":"A","city":"B"}. Non-string
		// values are not expected, because getUserDetails casts each value to String.
		try {
			JSONObject json = new JSONObject(user);
			String userDetails = json.toString();
			editor.putString(SAVE_USER_DETAILS, userDetails);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Function to get UserDetails
	 */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> userDetails = new HashMap<String, String>();
		try {
			// The "{}" default yields an empty map when no details were saved.
			String userDetailsJson = pref.getString(SAVE_USER_DETAILS,
					new JSONObject().toString());
			JSONObject json = new JSONObject(userDetailsJson);
			Iterator<String> keysItr = json.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				// A non-string value throws ClassCastException, which is caught; entries read
				// before it stay in the returned map.
				String value = (String) json.get(key);
				userDetails.put(key, value);
			}
			return userDetails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userDetails;
	}

	/**
	 * Function to check is LoggedIn
	 */
	public boolean isLoggedIn() {
		// False when no login was ever saved or after logOut.
		return pref.getBoolean(IS_LOGGED_IN, false);
	}

	/**
	 * Function to check is User Pause Available
	 */
	public boolean isUserPauseRegAvailable() {
		return pref.getBoolean(IS_USER_PAUSE_AVAILABLE, false);
	}

	/**
	 * Function to clear all saved preferences
	 */
	public void logOut() {
		try {
			// Removes every key in this file, including the login flag, session id and paused
			// registration data.
			editor.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}
}
