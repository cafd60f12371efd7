package com.sellelor.app.error;

/**
 * Error constants to be passed between a error handler activity to another activity, if required.
 */
public class ErrorConstants {
	
	/**
	 * Represent what is the error occurred
	 */
	public final static String KEY_ERROR_ID = "errorId";
	
	/**
	 * Detailed error message.
	 */
	public final static String KEY_ERROR_MESSAGE = "errorMessage";

}
