/*
 * Callback target for CallerExecuter: parsed errors go to errorOccur and status responses go to
 * doWork.
 */
package com.sellelor.app.executor;

import android.support.v4.app.FragmentActivity;

public interface DoWorker {

	public void errorOccur(String error);
	public void doWork(StatusResponser responser);
	public void onFailed(String errorMsg);
	public FragmentActivity getContext();
}
