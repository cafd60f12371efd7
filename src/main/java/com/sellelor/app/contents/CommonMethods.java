/*
 * Turns a network exception into a user-facing message chosen by its type.
 */
package com.sellelor.app.contents;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CommonMethods {

	/**
	 * A message for the user that names the kind of failure.
	 */
	public static String getServerErrorMsg(Exception e) {
		if (e instanceof SocketTimeoutException)
			return "The server is taking too long to respond. Please try again later.";
		if (e instanceof UnknownHostException || e instanceof ConnectException)
			return "Unable to reach our servers. Please check your internet connection.";
		// SocketTimeoutException, UnknownHostException and ConnectException are all IOException
		// subtypes, so they must be checked before this line to get their own message.
		if (e instanceof IOException)
			return "There was a problem communicating with our servers. Please try again later.";
		return "Something went wrong. Please try again later.";
	}
}
