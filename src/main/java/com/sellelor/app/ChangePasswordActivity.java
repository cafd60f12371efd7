package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import org.json.JSONObject;

public class ChangePasswordActivity extends FragmentActivity 
{
	EditText oldpassword;
	EditText newpassword;
	EditText confirmpassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.changepwd_activity);
			
			oldpassword = (EditText) findViewById(R.id.current_pwd);
			newpassword = (EditText) findViewById(R.id.new_pwd);
			confirmpassword = (EditText) findViewById(R.id.confirm_new);
			
			oldpassword.setTag(false);
			newpassword.setTag(false);
			confirmpassword.setTag(false);
			
			setPasswordShowing(oldpassword);
			setPasswordShowing(newpassword);
			setPasswordShowing(confirmpassword);
			
			TextView txt_header = (TextView) findViewById(R.id.txt_header);
			txt_header.setText("Change Password");
			
				TextView txt_header_right = (TextView)findViewById(R.id.txt_header_right);
				txt_header_right.setText("SAVE");
			
			
			LinearLayout backArrow = (LinearLayout)findViewById(R.id.header_backarrow);
			
			
				backArrow.setOnClickListener(new View.OnClickListener() 
				{
				
				
				@Override
				public void onClick(View v) 
				{
					try
					{
						onBackPressed();
					}
					catch(Exception e)
					{
						ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
					
				}
			});
			
			findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						if(isValid())
						{
							hideKeyboard();
						
							NetworkConnection network = new NetworkConnection();
							network.setOnConnectedListener(new OnConnectedListener() 
							{
							
							@Override
							public void httpConnect() 
							{
								ChangePass task = new ChangePass();
								task.execute();
							}
							
							});
							network.isOnline(ChangePasswordActivity.this);
						}
					}
					catch(Exception e)
					{
						ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					try
					{
						onBackPressed();
					}
					catch(Exception e)
					{
						ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
	}catch(Exception e)
	{
		ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
	}
	}
	
	
public void setPasswordShowing(final EditText edt)
{
	edt.setOnTouchListener(new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v,android.view.MotionEvent event) 
		{
			try
			{
				// Tapping the right-hand drawable toggles password visibility
				if (edt.getError() == null) 
				{
					if (event.getAction() == MotionEvent.ACTION_UP) 
					{
					    if (event.getRawX() >= edt.getRight()
                                - edt.getCompoundDrawables()[2].getBounds()
                                        .width()) 
						{
					    	if ((Boolean)edt.getTag()) 
				            {

				            	edt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				            	edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_pwd, 0);
				                edt.setTag(false);
				            } 
				            else
				            {
				            	
				            	edt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				            	edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pwd, 0);
				                edt.setTag(true);
				            }	
					    	
					    	edt.requestFocus();
					    	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    	mgr.showSoftInput(edt, InputMethodManager.SHOW_FORCED);
					    	return true;
					    }
					}
				}
			}
			catch(Exception e)
			{
				LogUtil.logError(getClass(), e.getMessage(), e); 
			}
			return false;
		}
	});
	
	
}

private boolean isValid()
{
	boolean ret = true;
	Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
	errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));

	if(oldpassword.getText().toString().trim().equals(""))
	{
		oldpassword.setError("Please enter Old Password", errorIcon);
		ret = false;
	}
	else
	{
		if(oldpassword.getText().toString().trim().equals(newpassword.getText().toString().trim()))
		{
			newpassword.setError("Current and New Passwords cannot be the same", errorIcon);
			ret = false;
		}
	}
	setTextWatcher(oldpassword);
	
	if(newpassword.getText().toString().trim().equals(""))
	{
		newpassword.setError("Please enter New Password", errorIcon);
		ret = false;
	} 
	setTextWatcher(newpassword);
	
	if(confirmpassword.getText().toString().trim().equals(""))
	{
		confirmpassword.setError("Please confirm New Password", errorIcon);
		ret = false;
	} 
	else
	{
		if(!confirmpassword.getText().toString().trim().equals(newpassword.getText().toString().trim()))
		{
			confirmpassword.setError("New Passwords do not match", errorIcon);
			ret = false;
		}
	}
	setTextWatcher(confirmpassword);
	
	
	return ret;
}

@Override
public void onBackPressed()
{
	try
	{
		if(checkChanges())
		{
			CustomDialog customDialog = new CustomDialog((byte)6, true);
			customDialog.show(getSupportFragmentManager(), "change_pwd");
		}
		else
		{
			super.onBackPressed();
		}
	}
	catch(Exception e)
	{
		ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
	}
}

private boolean checkChanges()
{
	boolean ret = false;
	if(oldpassword.getText().toString().trim().length() > 0 || newpassword.getText().toString().trim().length() > 0 || confirmpassword.getText().toString().trim().length() > 0)
	{
		ret = true;
	}
	return ret;
}

private void setTextWatcher(final EditText edittext)
{
	edittext.addTextChangedListener(new TextWatcher() 
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
			try
			{
				edittext.setError(null);
				if(edittext.getId() == R.id.current_pwd || edittext.getId() == R.id.new_pwd || edittext.getId() == R.id.confirm_new)
				{
					edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if((Boolean)edittext.getTag())
					{
						edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pwd, 0);
					}
					else
					{
						edittext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide_pwd, 0);
					}
				}
			}
			catch(Exception e)
			{
				LogUtil.logError(getClass(), e.getMessage(), e); 
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{
			
		}
		@Override
		public void afterTextChanged(Editable s) 
		{
			
		}
	});
}

private class ChangePass extends AsyncTask<String, Void, String>
{
	ProgressDialog pd;
	@Override
	protected void onPreExecute()
	{
		try
		{
			super.onPreExecute();
			pd = new ProgressDialog(ChangePasswordActivity.this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("Updating Password..");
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
			JSONObject jb = new JSONObject();
			jb.put("currentPassword", oldpassword.getText().toString().trim());
			jb.put("newPassword", newpassword.getText().toString().trim());
			jb.put("confirmNewPassword", confirmpassword.getText().toString().trim());
			httpprocess = new HttpProcess();
			response = httpprocess.getInputStreamFromServer(ChangePasswordActivity.this, RestApiConstants.CHANGEPASSWORD_URI, jb.toString(), ConnectionConstants.REQUEST_POST, null, true);
		} 
		catch (Exception e) 
		{
			
			ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.OPERATION_ERROR, e);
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
						finish();
						Toaster.show(ChangePasswordActivity.this, jjb.optString("message")); 
					} 
					else
					{
						Toaster.showError(ChangePasswordActivity.this, jjb.optString("message")); 
					}
				}
			}
			else
			{
				ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
			}
		}
		catch(Exception e)
		{
			ErrorUtil.handleError(getClass(), ChangePasswordActivity.this, ErrorSource.OPERATION_ERROR, e);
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

private void hideKeyboard() 
{   
    // Only hide when some view has focus
    View view = this.getCurrentFocus();
    if (view != null) 
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
}
