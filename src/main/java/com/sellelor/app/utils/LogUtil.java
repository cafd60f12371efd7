/*
 * Every call writes the same message to both sinks, tagged with the caller's class.
 */
package com.sellelor.app.utils;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * Writes to the Android log and to log4j (configured in SellelorApplication).
 */
public class LogUtil {

	public static void logError(Class clazz, String message, Throwable e) {
		// String.valueOf turns a null message into the text "null", so neither logger receives
		// null.
		String msg = String.valueOf(message);
		Log.e(clazz.getSimpleName(), msg, e);
		Logger.getLogger(clazz).error(msg, e);
	}

	public static void logError(Class clazz, String errorId, String message, Exception e) {
		// Prefixes the id; for example, "E12" and "timeout" become "E12: timeout" before it is
		// passed on.
		logError(clazz, errorId + ": " + message, e);
	}

	public static void logInfo(Class clazz, String message) {
		String msg = String.valueOf(message);
		Log.i(clazz.getSimpleName(), msg);
		Logger.getLogger(clazz).info(msg);
	}
}
