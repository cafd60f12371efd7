/*
 * dataCallBack parses the response stream, and the other two callbacks receive the results.
 */
package com.sellelor.app.executor;

import java.io.InputStream;

public interface ResponseListener {
	
	void successCallback(Object resultObject);
	void failureCallback(Object resultObject);
	Object dataCallBack(InputStream stream);

}
