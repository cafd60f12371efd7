// Stand-in for the Android-RateThisApp library (com.kskkbys.rate), not served here: counts launches and days in
// preferences and asks the user to rate the app once enough of either have passed.
package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class RateThisApp {
	static final int LAUNCH_TIMES = 10;
	static final long DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private static final String PREFS = "RateThisApp";
	private static final String KEY_INSTALL_DATE = "install_date";
	private static final String KEY_LAUNCH_TIMES = "launch_times";
	private static final String KEY_OPT_OUT = "opt_out";

	private RateThisApp() {
	}

	/**
	 * Call at each launch: remembers the first launch's date and counts the launches.
	 */
	public static void onStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(KEY_INSTALL_DATE)) {
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.commit();
	}

	/**
	 * Shows the rate dialog when 10 launches or 7 days have passed and the user has not said never.
	 */
	public static boolean showRateDialogIfNeeded(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_OPT_OUT, false)) {
			return false;
		}
		long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		if (prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES && System.currentTimeMillis() - installDate < DAYS_MILLIS) {
			return false;
		}
		showRateDialog(context, prefs);
		return true;
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts counting again from now.
						prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.show();
	}
}
