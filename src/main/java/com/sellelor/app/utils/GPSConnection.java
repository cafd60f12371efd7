/*
 * Checks the location providers and reports the outcome through the OnEnabledListener set
 * beforehand. The dialog path is asynchronous, so the callback can arrive after isConnected has
 * returned. When the user picks Settings, no callback arrives at all.
 */
package com.sellelor.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.sellelor.app.adapter.OnEnabledListener;

/**
 * Reports onEnabled() when a location provider is on; otherwise asks the user to turn one on
 * and reports onDeclined() when he refuses (or when there is no screen to ask on).
 */
public class GPSConnection {

	/**
	 * Must be set before isConnected, whose enabled, non-Activity and Cancel paths call it without
	 * a null check.
	 */
	private OnEnabledListener onEnabledListener;

	public void setOnEnabledListener(OnEnabledListener onEnabledListener) {
		this.onEnabledListener = onEnabledListener;
	}

	public void isConnected(final Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled is enough to report onEnabled.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			onEnabledListener.onEnabled();
		} else if (!(context instanceof Activity)) {
			onEnabledListener.onDeclined();
		} else {
			// The dialog is not cancelable, so back presses and outside taps cannot dismiss it
			// without a choice.
			new AlertDialog.Builder(context)
					.setTitle("Location Services")
					.setMessage("Location Services are turned off. Turn them on in Settings?")
					.setCancelable(false)
					.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing Settings reports neither callback; the caller must call
							// isConnected again once the user returns to learn the new state.
							context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onEnabledListener.onDeclined();
						}
					}).show();
		}
	}
}
