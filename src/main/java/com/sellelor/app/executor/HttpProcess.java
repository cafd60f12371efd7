/*
 * Runs one HTTP request synchronously with retries and returns the whole response body as a
 * string. Each attempt opens a fresh connection that carries the stored Session-Id, an optional
 * JSON content type and the caller's headers, and writes the body for POST. handleResponseCode
 * then saves any new Session-Id from the reply and picks the normal or the error stream. The
 * method is synchronized because the context field is shared with handleResponseCode.
 */
package com.sellelor.app.executor;

import android.content.Context;

import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.RestClient;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

/**
 * Retries failed requests.
 * This is going to be an synchronised call - so use it in background thread
 *
 */
public class HttpProcess {
	
	private Context context;

	public synchronized String getInputStreamFromServer(Context context, String processUrl, String bodyParams, String requestType, HashMap<String, String> reqHeader, boolean isJson) throws Exception {
		InputStream inputStream = null;
		HttpURLConnection httpConnection = null;
		String result = "";
		this.context = context;
		int maxRetryCount = ConnectionConstants.RETRY_COUNT;
		
		// The rider location ping URL gets SERVICE_RETRY_COUNT attempts instead of RETRY_COUNT.
		if(processUrl.equalsIgnoreCase(RestApiConstants.RIDER_LOC_PING_URL))
			maxRetryCount = ConnectionConstants.SERVICE_RETRY_COUNT;
		
		// The number of attempts equals maxRetryCount: success sets retryCount to 0 to end the
		// loop, and each failure adds one. With RETRY_COUNT 2, a failed first try makes the count
		// 2 and a second try runs; a second failure makes it 3, the loop ends and the empty string
		// is returned.
		for (int retryCount = 1; retryCount > 0 && retryCount <= maxRetryCount; ) {
			try {
				URL restUrl = new URL(processUrl);
				httpConnection = (HttpURLConnection) restUrl.openConnection();
				httpConnection.setReadTimeout(ConnectionConstants.HTTP_URL_CONN_READ_TIME_OUT);
				httpConnection.setConnectTimeout(ConnectionConstants.HTTP_URL_CONN_TIME_OUT);
				
				if(isJson)
					httpConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				
				SessionManager sessionManager = new SessionManager(context);
				httpConnection.setRequestProperty("Session-Id", sessionManager.getSessionId());
				
				if(reqHeader != null && reqHeader.size() > 0) {
					Set<String> keys = reqHeader.keySet();
					for (String key : keys) {
						httpConnection .setRequestProperty(key, reqHeader.get(key));
					}
				}
				
				HttpURLConnection.setFollowRedirects(true);
				httpConnection.setUseCaches(false);
				httpConnection.setDoInput(true);
				httpConnection.setRequestMethod(requestType);

			// The body has to be written to the output stream before connect is called and the
			// response code is read.
			if (ConnectionConstants.REQUEST_POST.equals(requestType)) {	
				httpConnection.setDoOutput(true);
				PrintStream printStream = new PrintStream(httpConnection.getOutputStream());
				printStream.print("" + bodyParams);
				if (printStream != null) {
					printStream.close();
				}
			}
					
				httpConnection.connect();
				inputStream = handleResponseCode(httpConnection);
				result = RestClient.convertStreamToString(inputStream);

				// success !!! - break out of retry-loop
				retryCount = 0;

			} catch (Exception e) {
				retryCount++;
				if(retryCount == maxRetryCount) {
					LogUtil.logError(getClass(), e.getMessage(),e);
				}
			} finally {
				// Runs after every attempt, whether it succeeded or not; on success the result
				// string has already been read, so closing the stream here loses nothing.
				closeResources(inputStream, httpConnection);
			}
		} // end of for retry monitor
		
		return result;
	}
	
	public void closeResources(InputStream inputStream, HttpURLConnection httpConnection) {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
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
				// A failure while saving the returned Session-Id is only printed, so the response
				// body is still read.
				if(sessionId != null && sessionId.length()>0)
				{
					//saving session id
					SessionManager sessionManager = new SessionManager(context);
					 sessionManager.saveSessionId(sessionId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// For codes of 400 and above the body is on the error stream, and getInputStream would
			// throw for them.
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
