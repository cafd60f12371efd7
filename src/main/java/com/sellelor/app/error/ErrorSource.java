package com.sellelor.app.error;

/**
 * Represents error source to be handled accordingly.
 */
public enum ErrorSource {
	
	/**
	 * Capture run time exception
	 * while loading a page.
	 */
	PAGE_LOAD_ERROR,
	
	/**
	 * Capture run time exception
	 * while perform operation.
	 */
	OPERATION_ERROR,
	
	/**
	 * No server data received when user perform operation.
	 */
	EMPTY_SERVER_RESPONSE 

}
