/*
 * Sends a request through RunRetriver with a body built by JsonStringGenerator for the request
 * indicator, and routes the parsed answer to a DoWorker.
 */
package com.sellelor.app.executor;

import com.sellelor.app.jsongenerator.JsonStringGenerator;
import com.sellelor.app.jsongenerator.SellelorAppJsonParser;
import com.sellelor.app.model.ErrorModel;

import java.io.InputStream;

public class CallerExecuter {
	
	public static void callExecuterPostType(final DoWorker doWorker, final String TAG, Object objectData, String requestUrl, final byte requestIndicator, boolean showLoaderDialog, String message, String gcmid) 
	{
		// A null worker means nothing is sent.
		if(doWorker != null)
		{
			RunRetriver.runToGetData().doPostData(doWorker, TAG,  JsonStringGenerator.getParamsGeneratedOutput(requestIndicator, objectData), new ResponseListener() {
				
				@Override
				public void successCallback(Object resultObject) 
				{
					// The parser's result may be an ErrorModel, which goes to errorOccur, or a
					// StatusResponser, which goes to doWork; any other result is dropped.
					if(resultObject instanceof ErrorModel)
					{
						ErrorModel error = (ErrorModel) resultObject;
						doWorker.errorOccur(error.getErrorMessage());
					}
					else if(resultObject instanceof StatusResponser)
					{
						StatusResponser statusResVO = (StatusResponser)resultObject;
						doWorker.doWork(statusResVO);
					}
					
				}
				
				@Override
				public void failureCallback(Object resultObject) 
				{
					System.out.println("Error Failure: " +resultObject);
					// Any transport failure reaches the worker as one fixed message for the user.
					doWorker.errorOccur("Oops! There was an issue connecting to our Servers. Please try again later.");
				}
				
				@Override
				public Object dataCallBack(InputStream inputStream) 
				{
						return SellelorAppJsonParser.getResponseStatusObj(inputStream, requestIndicator);
				}
			}, requestUrl, requestIndicator, showLoaderDialog, message, gcmid);
		}
	}

}
