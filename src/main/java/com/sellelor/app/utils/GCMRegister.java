package com.sellelor.app.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sellelor.app.adapter.OnRegisteredListener;

/**
 * Gets the GCM registration id off the main thread and always hands it to the listener on the
 * main thread, "" when registration fails (the login is sent from that callback).
 */
public class GCMRegister {

	/**
	 * The sender (project number) the app registers for.
	 */
	private static final String SENDER_ID = "sellelor";

	private OnRegisteredListener onRegisteredListener;

	public void setOnRegisteredListener(OnRegisteredListener onRegisteredListener) {
		this.onRegisteredListener = onRegisteredListener;
	}

	public void getGcmId(final Activity activity) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(activity).register(SENDER_ID);
				} catch (Exception e) {
					LogUtil.logError(GCMRegister.class, e.getMessage(), e);
					return "";
				}
			}

			@Override
			protected void onPostExecute(String id) {
				onRegisteredListener.onRegister(id == null ? "" : id);
			}
		}.execute();
	}
}
