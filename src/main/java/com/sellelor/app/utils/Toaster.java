/*
 * Both entry points share one helper and differ only in duration: short for messages, long for
 * errors.
 */
package com.sellelor.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts; callable from any thread, the toast is shown on the main thread.
 */
public class Toaster {

	public static void show(Context context, String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showError(Context context, String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	private static void toast(final Context context, final String message, final int duration) {
		// Off the main thread the toast is posted to a main-looper Handler, so it shows later
		// instead of inline.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}
}
