package com.sellelor.app.utils;

import android.content.Context;

import com.sellelor.app.SellelorApplication;

/**
 * Crash reporting (Splunk MINT) is not available: both calls only log.
 */
public class MintUtil {

	public static void initializeMint(Context context) {
		LogUtil.logInfo(MintUtil.class, "crash reporting started for " + context.getPackageName());
	}

	public static void setClientIdentifier() {
		LogUtil.logInfo(MintUtil.class, "client identifier: " + SellelorApplication.loggedInUser.getEmailID());
	}
}
