/*
 * Opens an HTTP connection and hands back its response stream unread, setting headers and body by
 * a numeric request indicator. The connection is kept in a field, so the caller must read the
 * stream and then call closeResources, which closes it and disconnects. Failed attempts are
 * retried within RETRY_COUNT, and the last failure is rethrown.
 */
package com.sellelor.app.executor;

import android.content.Context;

import com.sellelor.app.SellelorApplication;
import com.sellelor.app.session.SessionManager;
import com.sellelor.security.SecurityUtils;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpProcessRunner {

	private Context context;
	HttpURLConnection httpConnection = null;

	public InputStream getInputStreamFromServer(Context context, String processUrl, String dataParams, String requestType, int requestIndicator, String gcmid) throws Exception {
		InputStream inputStream = null;
		this.context = context;
		for (int retryCount = 1; retryCount > 0 && retryCount <= ConnectionConstants.RETRY_COUNT; ) {
			try {
				URL restUrl = new URL(processUrl);
				httpConnection = (HttpURLConnection) restUrl.openConnection();
				httpConnection.setReadTimeout(ConnectionConstants.HTTP_URL_CONN_READ_TIME_OUT);
				httpConnection.setConnectTimeout(ConnectionConstants.HTTP_URL_CONN_TIME_OUT);
				// Indicators 1, 4 and 5 send a JSON content type, and 1, 2 and 3 go without the
				// stored Session-Id. Indicator 2 adds an encrypted principal and credentials plus
				// the Device-Token, while 3 adds only the principal.
				if (requestIndicator == 1
						|| requestIndicator == 4
						|| requestIndicator == 5)
				{
					httpConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
				
				}
				
				if(requestIndicator != 1 && requestIndicator != 2
						&& requestIndicator != 3)
				{
					SessionManager sessionManager = new SessionManager(context);
					 httpConnection.setRequestProperty("Session-Id", sessionManager.getSessionId());
				}
				if(requestIndicator == 2 || requestIndicator == 3){
					httpConnection.setRequestProperty("principal", SecurityUtils.encrypt(SellelorApplication.LOGIN_USER_NAME));
					if(requestIndicator == 2){
						httpConnection.setRequestProperty("credentials", SecurityUtils.encrypt(SellelorApplication.LOGIN_PASSWORD));
						httpConnection.setRequestProperty("Device-Token", gcmid);
					}
				}
				
				HttpURLConnection.setFollowRedirects(true);
				httpConnection.setUseCaches(false);
				httpConnection.setDoInput(true);
				httpConnection.setRequestMethod(requestType);
				
				if (ConnectionConstants.REQUEST_POST.equals(requestType)) {	
					httpConnection.setDoOutput(true);
					// Indicators 2 and 3 write no body even for POST, so for them dataParams is
					// not sent and only the headers above carry the request data.
					if(requestIndicator != 2 && requestIndicator != 3){ 
						PrintStream printStream = new PrintStream(httpConnection.getOutputStream());
						printStream.print("" + dataParams);
						if (printStream != null) {
							printStream.close();
						}
					}
				}
				httpConnection.connect();
				inputStream = handleResponseCode(httpConnection);
				// success !!! - break out of retry-loop
				retryCount = 0;

			} catch (Exception e) {
				// The exception is rethrown once the count reaches RETRY_COUNT; with the value 2,
				// the first failure raises the count to 2 and is thrown, so no second attempt
				// runs.
				retryCount++;
				if(retryCount == ConnectionConstants.RETRY_COUNT){
					throw e;
				}
			}
		} 
		return inputStream;
	}
	
	public void closeResources(InputStream inputStream) {

		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
				// Cleared so that a second call to closeResources does not disconnect again.
				httpConnection = null;
			}
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * @return If response status code is >= 400 we must read from the error stream, otherwise read from the actual input stream
	 */
	private InputStream handleResponseCode(HttpURLConnection conn) throws Exception {
		InputStream is  = null;
		try {
			int responseCode = conn.getResponseCode();
			try {
				String sessionId = conn.getHeaderField("Session-Id");
				if(sessionId != null && sessionId.length()>0)
				{
					//saving session id
					SessionManager sessionManager = new SessionManager(context);
					 sessionManager.saveSessionId(sessionId);
				}
			} catch (Exception e) {
				// Saving the response Session-Id is best effort: a failure is printed and the
				// stream is still chosen.
				e.printStackTrace();
			}
			
			if(responseCode>=400)
				is = conn.getErrorStream();
			else
				is = conn.getInputStream();	
		} catch (Exception exception) {
			throw exception;
		}
		return is;
	}
}
