/*
 * Runs network requests off the UI thread through one shared instance. doPostData and doGetData
 * differ only in the request type they pass to retriveData, which checks a connectivity flag and
 * either shows a retry dialog or starts a RunToFetchData AsyncTask. The task takes its worker,
 * URL, loader flag and message from the outer instance's fields when it is constructed, so
 * retriveData must set those fields before creating it. In the background it opens a stream
 * through HttpProcessRunner and has the listener parse it. Back on the UI thread it closes the
 * optional progress dialog and reports success or failure to the same listener.
 */
package com.sellelor.app.executor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.app.R;
import com.sellelor.app.contents.AppConstants;
import com.sellelor.app.contents.CommonMethods;

import java.io.InputStream;

public class RunRetriver {

	private String requestUrl;
	private DoWorker doWorker;

	private static RunRetriver runRetriver;

	private String message;

	private boolean showLoaderDialog;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * the fields below are shared by all callers.
	 */
	public static RunRetriver runToGetData() {
		if (runRetriver == null) {
			runRetriver = new RunRetriver();
		}
		return runRetriver;
	}

	/**
	 * Same as doGetData except for the request type constant; requestIndicator and gcmid are
	 * passed through unchanged to the HTTP layer.
	 */
	void doPostData(DoWorker doWorker, String TAG, Object objectData,
			ResponseListener responseListener, String requestUrl,
			byte requestIndicator, boolean showLoaderDialog,String message,String gcmid) {
		retriveData(doWorker, TAG, objectData, responseListener, requestUrl,
				ConnectionConstants.REQUEST_POST, requestIndicator,
				showLoaderDialog,message,gcmid);
	}

	void doGetData(DoWorker doWorker, String TAG, Object objectData,
			ResponseListener responseListener, String requestUrl,
			byte requestIndicator, boolean showLoaderDialog,String message,String gcmid) {
		retriveData(doWorker, TAG, objectData, responseListener, requestUrl,
				ConnectionConstants.REQUEST_GET, requestIndicator,
				showLoaderDialog,message,gcmid);
	}

	public void retry() {
	}

	private void retriveData(final DoWorker doWorker, final String TAG,
			final Object objectData, final ResponseListener responseListener,
			final String requestUrl, final String requestType,
			final byte requestIndicator, final boolean showLoaderDialog,final String message,final String gcmid) {
		// The fetch task copies doWorker, requestUrl, showLoaderDialog and message when it is
		// created, so a later call through this shared instance does not change them.
		this.doWorker = doWorker;
		this.requestUrl = requestUrl;
		this.showLoaderDialog = showLoaderDialog;
		this.message = message;

		// If any of these arguments is null, the call returns without showing a dialog, starting a
		// task or invoking any callback.
		if (doWorker != null && TAG != null && objectData != null
				&& responseListener != null && requestUrl != null
				&& requestType != null) {

			// IS_NETWORK_ONLINE is a static flag read at call time; while offline, nothing is
			// queued and the request waits for the user to press retry.
			if (!ConnectionConstants.IS_NETWORK_ONLINE) {
				// Offline: offer the user a dialog to retry the same request
				final Dialog serverConnErrDialog = new Dialog(
						doWorker.getContext());
				serverConnErrDialog
						.setTitle(doWorker
								.getContext()
								.getResources()
								.getString(R.string.alert_conn_err_title));
				serverConnErrDialog
						.setContentView(R.layout.layout_unexpected_error_dialog);

				final TextView textMessage = (TextView) serverConnErrDialog
						.findViewById(R.id.txtMessage);
				textMessage
						.setText(doWorker.getContext().getString(R.string.alert_network_error_message));
				final Button buttontryConn = (Button) serverConnErrDialog
						.findViewById(R.id.btnSerErrTrytoConnect);
				final Button buttonSupportEmail = (Button) serverConnErrDialog
						.findViewById(R.id.btnSupportEmail);
				buttonSupportEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});

				buttontryConn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry re-enters retriveData with the original arguments, so if the flag
						// still says offline, a fresh dialog opens before this one is dismissed.
						retriveData(doWorker, TAG, objectData,
								responseListener, requestUrl,
								requestType, requestIndicator,
								showLoaderDialog,message,gcmid);
						serverConnErrDialog.dismiss();

					}
				});

				serverConnErrDialog.show();
			} else {
				RunToFetchData task = new RunToFetchData(objectData,
						responseListener, TAG, requestType, requestIndicator,gcmid);
				task.execute();
			}
		}
	}

	class RunToFetchData extends AsyncTask<Void, Void, Object> {
		private Object objectData;
		private ResponseListener responseListener;
		private String TAG = "";
		private String requestType;
		private int requestIndicator;
		private String gcmid;
		/**
		 * Field initializers run before the constructor body, so these capture whatever the outer
		 * fields hold at the moment the task is created.
		 */
		private DoWorker doWorker = RunRetriver.this.doWorker;
		private String requestUrl = RunRetriver.this.requestUrl;
		private boolean showLoaderDialog = RunRetriver.this.showLoaderDialog;
		private String message = RunRetriver.this.message;
		ProgressDialog progressDialog;

		public RunToFetchData(Object objectData,
				ResponseListener responseListener, String tag,
				String requestType, int requestIndicator,String gcmid) {
			this.objectData = objectData;
			this.responseListener = responseListener;
			this.TAG = tag;
			this.requestType = requestType;
			this.requestIndicator = requestIndicator;
			this.gcmid = gcmid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog exists only when the loader flag is set, which is why the later dismiss
			// calls check for null first.
			if (showLoaderDialog) {
				progressDialog = new ProgressDialog(doWorker.getContext());
				
				progressDialog.show();
				progressDialog.setMessage(message);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			InputStream inputStream = null;
			Object object = null;
			HttpProcessRunner httpProcessRunner = new HttpProcessRunner();
			// If the task was cancelled before it reached the background thread, it skips the
			// network call and returns null.
			if (object == null && !isCancelled()) {
				try {
					inputStream = httpProcessRunner.getInputStreamFromServer(
							doWorker.getContext(), requestUrl,
							String.valueOf(objectData), requestType,
							requestIndicator,gcmid);
				} catch (Exception e) {
					inputStream = null;
					e.printStackTrace();
					AppConstants.ERROR_LOG = CommonMethods
							.getServerErrorMsg(e);
				}
			}
			if (inputStream != null) {
				// dataCallBack runs on the background thread, so the listener's parsing must not
				// touch views.
				object = responseListener.dataCallBack(inputStream);
			}
			httpProcessRunner.closeResources(inputStream);
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				if (showLoaderDialog) {
					progressDialog.dismiss();
				}
			}
			if (isCancelled()) {
				result = null;
			}
			// A null result, from a failed fetch or from dataCallBack returning null, leads to
			// failureCallback with this task as its argument.
			if (result != null && responseListener != null) {
				responseListener.successCallback(result);

			} else {
				if (!isCancelled())
					responseListener.failureCallback(this);

			}
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the
			// progress dialog has to be closed here as well.
			if (progressDialog != null) {
				if (showLoaderDialog) {
					progressDialog.dismiss();
				}
			}
		}
	}
}
