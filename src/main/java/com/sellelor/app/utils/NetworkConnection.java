/*
 * Refreshes the shared ConnectionConstants.IS_NETWORK_ONLINE flag and then either calls the
 * listener or shows an error toast.
 */
package com.sellelor.app.utils;

import android.app.Activity;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.executor.ConnectionConstants;

/**
 * Runs the listener's httpConnect() when the device is online, else tells the user.
 */
public class NetworkConnection {

	private OnConnectedListener onConnectedListener;

	public void setOnConnectedListener(OnConnectedListener onConnectedListener) {
		this.onConnectedListener = onConnectedListener;
	}

	public boolean isOnline(Activity activity) {
		AppUtil.checkNetworkStatus(activity);
		if (ConnectionConstants.IS_NETWORK_ONLINE) {
			// With no listener set, the method only updates the shared flag and reports it.
			if (onConnectedListener != null)
				onConnectedListener.httpConnect();
		} else {
			// The toast appears only when offline; when online the listener runs synchronously,
			// before isOnline returns.
			Toaster.showError(activity, "No internet connection. Please check your network settings and try again.");
		}
		return ConnectionConstants.IS_NETWORK_ONLINE;
	}
}
