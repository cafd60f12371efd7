package com.sellelor.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.app.HomeFragment;
import com.sellelor.app.SellelorApplication;
import com.sellelor.app.VerificationActivity;
import com.sellelor.app.model.Preferences;

public class Util {

	/**
	 * Null, blank and the text "null" (a JSON null read as text) count as empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0 || value.trim().equals("null");
	}

	/**
	 * Opens the screen for a Preferences.Type ordinal (6: getting started) and closes the caller:
	 * code verification opens VerificationActivity, every other value opens HomeFragment, which
	 * picks its page from the "TYPE" extra.
	 */
	public static void flyToNextActivity(Activity activity, int type) {
		Intent intent;
		if (type == Preferences.Type.CODE_VERIFICATION.ordinal()) {
			intent = new Intent(activity, VerificationActivity.class);
		} else {
			intent = new Intent(activity, HomeFragment.class);
			intent.putExtra("TYPE", type);
		}
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * The logged-in user's referral code; the stored user JSON when no user object is loaded.
	 */
	public static String getReferralCode() {
		if (SellelorApplication.loggedInUser != null)
			return SellelorApplication.loggedInUser.getReferralCode();
		return SellelorApplication.jsonObject.optString("referralCode");
	}
}
