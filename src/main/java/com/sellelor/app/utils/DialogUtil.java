/*
 * Builds and shows alert dialogs in a single call. Both methods return at once, and anything
 * further happens only through the dialog's buttons.
 */
package com.sellelor.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sellelor.app.model.Preferences;

public class DialogUtil {

	public static void createInfoDialog(Context context, String title, String message) {
		// A null listener on OK just closes the dialog, and nothing is reported back to the
		// caller.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Asks whether to go to the profile; Yes opens it in place of the activity.
	 */
	public static void createRideSetupProfileDialog(Context context, final Activity activity, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The target screen is chosen by the ordinal of Preferences.Type.PROFILE,
						// so reordering that enum changes which screen Util.flyToNextActivity
						// opens.
						Util.flyToNextActivity(activity, Preferences.Type.PROFILE.ordinal());
					}
				})
				.setNegativeButton("No", null)
				.show();
	}
}
