package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmNotifcationActivity extends FragmentActivity 
{
	String ride_id;
	String ridee_id;
	int isChkAct;
	String phoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.activity_accept_rider);
			
			final Bundle incoming = getIntent().getExtras();
			if(incoming != null)
			{
				if(incoming.containsKey("message") )
				{
					TextView message = (TextView)findViewById(R.id.message);
					message.setText(incoming.getString("message"));
				}
				if(incoming.containsKey("ride_id"))
				{
					ride_id =incoming.getString("ride_id");
				}
				if(incoming.containsKey("rideeUserId"))
				{
					ridee_id =incoming.getString("rideeUserId");
				}
				if(incoming.containsKey("isChkAct"))
				{
					isChkAct =incoming.getInt("isChkAct");
				}
				if(incoming.containsKey("calleeMobile"))
				{
					phoneNum =incoming.getString("calleeMobile");
				}
			}
			
			if(isChkAct == 2)
			{
				((Button)findViewById(R.id.decline)).setText("Call");
			}
			
			findViewById(R.id.accept).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					try
					{
						if(isChkAct == 1)
						{
							NetworkConnection network = new NetworkConnection();
							network.setOnConnectedListener(new OnConnectedListener() 
							{
								
								@Override
								public void httpConnect() 
								{
									ConfirmRide task = new ConfirmRide();
									task.execute();
								}
							});
							network.isOnline(ConfirmNotifcationActivity.this);	
						}
						else if(isChkAct == 2)
						{
							finish();
							startActivity(new Intent(ConfirmNotifcationActivity.this,RideeTrackRideAfterConfirmActivity.class).putExtras(incoming));
						}
					}
					catch(Exception e)
					{
						ErrorUtil.handleError(getClass(), ConfirmNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						if(isChkAct == 1)
						{
							startActivityForResult(new Intent(ConfirmNotifcationActivity.this,DeclineRideResonActivity.class)
							.putExtra("rideid", ride_id).putExtra("rideeid", ridee_id), 547);	
						}
						else if(isChkAct == 2)
						{
							Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
							startActivity(call);
							finish();
						}
						
					}
					catch(Exception e)
					{
						ErrorUtil.handleError(getClass(), ConfirmNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		}
		catch(Exception e)
		{
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	
	private class ConfirmRide extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() 
		{
			try
			{
				super.onPreExecute();
				pd = new ProgressDialog(ConfirmNotifcationActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Confirming Ride..");
				pd.show();
			}
			catch(Exception e)
			{
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String response = "";
    		HttpProcess httpprocess = null;
			try
    		{
    			String requestJSon = getJSonValues();
    			httpprocess = new HttpProcess(); 
    			response = httpprocess.getInputStreamFromServer(ConfirmNotifcationActivity.this, RestApiConstants.CONFIRMRIDE_URI, requestJSon, ConnectionConstants.REQUEST_POST, null, true);
    		}
			catch(Exception e)
    		{
				ErrorUtil.handleError(getClass(), ConfirmNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
    		}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				super.onPostExecute(result);
				if(result != null && result.length() > 0)
				{
					JSONObject jb = new JSONObject(result);
					
					if(!jb.isNull("status"))
					{
						JSONObject jjb = jb.getJSONObject("status");
						if(jjb.optString("status").equals("SUCCESS"))
						{
							Intent intent = new Intent(ConfirmNotifcationActivity.this,RiderTrackRideeActivity.class);
							
							startActivity(intent);
							Toaster.show(ConfirmNotifcationActivity.this, jjb.optString("message")); 
						} 
						else
						{
							Toaster.showError(ConfirmNotifcationActivity.this, jjb.optString("message")); 
						}
					}
				}
				else
				{
					ErrorUtil.handleError(getClass(), ConfirmNotifcationActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
				finish();
			}
			catch(Exception e)
			{
				ErrorUtil.handleError(getClass(), ConfirmNotifcationActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			finally
			{
				try 
				{
					if(pd != null)
					{
						pd.dismiss();
					}
				} 
				catch (Exception e1) 
				{
					      
				}
			}
		}
	}	
	
	private String getJSonValues()throws JSONException
	{
		JSONObject jb = new JSONObject();
    	
    	jb.put("rideId", ride_id);
    	jb.put("rideeUserId", ridee_id);
		
		return jb.toString();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	try
    	{
    		super.onActivityResult(requestCode, resultCode, data);

    	if(resultCode == RESULT_OK)
    	{
    		Intent intent=new Intent();
    		setResult(RESULT_OK, intent);
    		finish();
    		
    	}
    	}
    	catch(Exception e)
		{
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
    }
}
