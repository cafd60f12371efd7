package com.sellelor.app.utils;

import android.content.Context;
import android.util.Patterns;

import com.sellelor.app.connection.ConnectionDetector;
import com.sellelor.app.executor.ConnectionConstants;

import java.io.IOException;
import java.io.InputStream;

public class AppUtil {

	/**
	 * Crash reporting (Splunk MINT) is not available: the session start is only logged.
	 */
	public static void setupSplunk(Context context) {
		LogUtil.logInfo(context.getClass(), "session started");
	}

	/**
	 * Stores the current connectivity in ConnectionConstants.IS_NETWORK_ONLINE.
	 */
	public static void checkNetworkStatus(Context context) {
		ConnectionConstants.IS_NETWORK_ONLINE = new ConnectionDetector(context).isConnectingToInternet();
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		return RestClient.convertStreamToString(is);
	}

	public static boolean isEmailAddressValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * True when the name holds only letters, digits and spaces.
	 */
	public static boolean validateForSpecialChars(String name) {
		return name.matches("[\\p{L}\\p{N} ]+");
	}

	/**
	 * True for a mobile number of exactly 10 digits.
	 */
	public static boolean validateMobileNO(String mobile) {
		return mobile.trim().matches("\\d{10}");
	}
}
