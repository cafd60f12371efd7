package com.sellelor.app.contents;

public class AppConstants {

	/**
	 * Status of a failed server reply.
	 */
	public static String RES_FAILURE = "FAILURE";
	/**
	 * Message of the last failed request.
	 */
	public static String ERROR_LOG = "";
}
