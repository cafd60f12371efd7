/*
 * Shows the logged-in user's payment history inside the host activity. onCreateView sets the
 * host's header and an empty-state image and title, then calls getPaymentHistory, which starts the
 * VechileList task from a network-check callback. The task sends a GET request in the background
 * and, back on the UI thread, fills the list through PaymentAdapter or shows the server's
 * empty-state text. A user object in the reply replaces the application-wide user JSON and balance
 * and refreshes both balance labels.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.PaymentAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends Fragment {

	FragmentActivity activity;
	ListView list ;
	/**
	 * view is this fragment's layout; rootview is the host window's decor view, used to reach the
	 * header and balance widgets that sit outside the fragment.
	 */
	View view ;
	View rootview ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment_history_activity, container, false);
		activity = getActivity();
		try{
			// The header title and save button belong to the host window, so they are looked up
			// from the decor view rather than from the fragment.
			rootview = activity.getWindow().getDecorView();
			((TextView) rootview.findViewById(R.id.txt_header)).setText("Payment History");
			rootview.findViewById(R.id.save_btn).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.itemImage)).setImageResource(R.drawable.no_payment_history);
			((TextView) view.findViewById(R.id.txtTitle)).setText("No History Available!");
			// The empty-state text is set before the fetch, so it stays if no data arrives; any
			// exception here is reported as a page load error and the layout is still returned.
			getPaymentHistory();
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
		}
		return view;
	}


	private void getPaymentHistory(){
		NetworkConnection network = new NetworkConnection();
		network.setOnConnectedListener(new OnConnectedListener() {
			@Override
			public void httpConnect() {
				// The task is started only from httpConnect, so whether the request runs depends
				// on NetworkConnection.isOnline invoking this callback.
				new VechileList().execute();
			}
		});
		network.isOnline(activity);
	}

	/**
	 * Colors the host's balance label by amount: 20 or less gets the red background and 21 or more
	 * the green one.
	 */
	private void updateBalance(){
		((TextView) rootview.findViewById(R.id.rupee)).setText(getResources().getString(R.string.Rs)+ " "+SellelorApplication.loggedInUser.getBalanceAmount());
		if(SellelorApplication.loggedInUser.getBalanceAmount() <= 20)
			rootview.findViewById(R.id.rupee).setBackgroundResource(R.drawable.red_rounded_corner);
		else
			rootview.findViewById(R.id.rupee).setBackgroundResource(R.drawable.green_rounded_corner);
	}

	private class VechileList extends AsyncTask<String, Void, String>{ 
		ProgressDialog pd;

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(activity);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Retrieving your Payment Transactions..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// response starts empty, so a failed request hands an empty string to onPostExecute,
			// which reports it as a null response.
			String response = "";
			HttpProcess httpprocess = null;  
			try{
				httpprocess = new HttpProcess(); 
				response = httpprocess.getInputStreamFromServer(activity, RestApiConstants.PAYMENTHISTORY_URI, null, ConnectionConstants.REQUEST_GET, null, true);  

			}catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
			} 
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try
			{
				super.onPostExecute(result);
				JSONObject jb = null ;
				if(result != null && result.length()>0)
				{
					jb = new JSONObject(result);
					// A reply with no status object falls through, and only the dialog is
					// dismissed.
					if(!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						String status = jjb.optString("status");
						((TextView)view.findViewById(R.id.txtMessage)).setText(jjb.optString("message"));
						if(status.equals("SUCCESS"))
						{
							JSONArray jar = new JSONArray(jb.getString("result"));
							if(jar != null && jar.length()>0)
							{
								PaymentAdapter adapter = new PaymentAdapter(activity, jar);
								((ListView)view.findViewById(R.id.list)).setAdapter(adapter);
							}else{
								// An empty array shows the noData view, with header and detail
								// text from the top-level message object that overwrite the status
								// message set above; if that object is missing, getJSONObject
								// throws and the outer catch reports it.
								view.findViewById(R.id.noData).setVisibility(View.VISIBLE);
								JSONObject message =  jb.getJSONObject("message");
								((TextView)view.findViewById(R.id.txtTitle)).setText(message.optString("header"));
								((TextView)view.findViewById(R.id.txtMessage)).setText(message.optString("detail"));
							}
							if(!jb.isNull("user"))
							{
								JSONObject user = jb.getJSONObject("user");
								SellelorApplication.jsonObject = user ;
								// The amount arrives as a string and the int cast truncates it
								// toward zero, so "135.75" becomes 135; a missing value gives an
								// empty string, parseDouble throws, and the outer catch reports
								// it.
								int balance = (int) Double.parseDouble(user.optString("balanceAmount"));
								SellelorApplication.loggedInUser.setBalanceAmount(balance);
								((TextView)view.findViewById(R.id.available_bal_amt)).setText(getResources().getString(R.string.Rs)+"  "+SellelorApplication.loggedInUser.getBalanceAmount());
								updateBalance();
							}
						}else{
							ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, new Exception("Error response returned by Server."));
						}
					}
				}else{
					ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, new Exception("Null response received from Server."));
				}
			}
			catch(Exception e)
			{
				ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
			}
			finally{
				// Dismissal runs on every path, parse failures included, and errors from it are
				// ignored.
				try{
					if (pd != null) {
						pd.dismiss();
					}
				}catch(Exception e){

				}
			}
		}}
}
