/*
 * Shared, mutable connection settings read by HttpProcess and HttpProcessRunner; both timeouts are
 * seven seconds, in milliseconds.
 */
package com.sellelor.app.executor;

public class ConnectionConstants {
	
	public static String REQUEST_GET = "GET";
	public static String REQUEST_POST = "POST";
	public static boolean IS_NETWORK_ONLINE = true;
	public static int RETRY_COUNT = 2;
	public static int SERVICE_RETRY_COUNT = 5;
	public static int HTTP_URL_CONN_READ_TIME_OUT = 7000;
	public static int HTTP_URL_CONN_TIME_OUT = 7000;

}
