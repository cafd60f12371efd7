package com.sellelor.app.error;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.Toaster;

import java.util.Random;

/**
 * Common utility class to handle error.
 */
public class ErrorUtil {
	
	/**
	 * Generate an error code to be displayed to user:
	 * the app's error code prefix followed by a random six digit number.
	 * 
	 * @param activity
	 * @return the error code
	 */
	private static String generateErrorId(Activity activity) {
		// getIdentifier returns 0 for a missing name and getString then throws; handleError
		// catches that.
		int res = activity.getResources().getIdentifier("app_errorcode_prefix", "string", activity.getPackageName());
		String errPrefix = activity.getResources().getString(res);
		return errPrefix.concat(String.valueOf(generateRandom(100000L, 999999L)));
	}
	/**
	 * Generate random number to be appended with an error id.
	 * 
	 * @param start
	 * @param end
	 * @return a random number between start and end
	 */
	public static long generateRandom(long start, long end) {
		Random aRandom = new Random();
		// nextDouble is in [0, 1), so the result runs from start up to but not including end. For
		// 100000 and 999999, a draw of 0.5 gives 100000 + 449999 = 549999.
		long range = end - start;
		long fraction = (long) (range * aRandom.nextDouble());
		return fraction + start;
	 }
	/**
	 * Handle runtime exceptions and other errors according to their source.
	 * 
	 * @param clazz
	 * @param activity
	 * @param source - Why this does error is happened?
	 * @param e
	 * 
	 */
	public static void handleError(Class clazz, Activity activity, ErrorSource source, Exception e) {
		
		try {
			// A null source throws here. Every failure in this block is only logged, so handling
			// an error never throws.
			switch (source) {
			case PAGE_LOAD_ERROR:
				
				int res = activity.getResources().getIdentifier("error_runtime_exception_load", "string", activity.getPackageName());
				String errorMessage = activity.getResources().getString(res);
				String errorId = generateErrorId(activity);
				LogUtil.logError(clazz, errorId, errorMessage, e);
				Intent intent = new Intent(activity, ErrorHandlerActivity.class);
				intent.putExtra(ErrorConstants.KEY_ERROR_ID, errorId).putExtra(ErrorConstants.KEY_ERROR_MESSAGE, errorMessage);
				activity.startActivity(intent);
				// The failed page is finished after the error screen starts, so it is not left on
				// the back stack.
				activity.finish();
				break;
			case OPERATION_ERROR:
				int res1= activity.getResources().getIdentifier("error_runtime_exception", "string", activity.getPackageName());
				String errorMessage1 = activity.getResources().getString(res1);
				// The id is only logged; the toast shows just the message.
				String errorId1 = generateErrorId(activity);
				LogUtil.logError(clazz, errorId1, errorMessage1, e);
				Toaster.showError(activity, errorMessage1);
				break;
			case EMPTY_SERVER_RESPONSE:
				// No log entry and no error id here; the exception is not used.
				int res2 = activity.getResources().getIdentifier("error_cannot_connect_to_server", "string", activity.getPackageName());
				String errorMessage2 = activity.getResources().getString(res2);
				Toaster.showError(activity, errorMessage2);
				break;
			}
			
		} catch (Exception err) {
			LogUtil.logError(ErrorUtil.class, err.getMessage(),err);
		} 
	}
	
	
}
