package com.sellelor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.CallerExecuter;
import com.sellelor.app.executor.DoWorker;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

public class ForgotPasswordActivity extends FragmentActivity implements OnClickListener,DoWorker {
	ForgotPasswordActivity forgotPassword = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.forgotpassword_activity);
			((TextView)findViewById(R.id.txt_header)).setText("Forgot Password?");
			((TextView)findViewById(R.id.txt_button)).setText("RESET PASSWORD");
			findViewById(R.id.header_backarrow).setOnClickListener(this);
			findViewById(R.id.txt_button).setOnClickListener(this);
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}	
	}
	
	public boolean isValid(String userName) {
		boolean isValid = true;
		Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
		if (userName != null && userName.trim().length() > 0) {
			if (!Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
				((EditText) findViewById(R.id.forgot_email)).setError("Please enter a valid Personal Email", errorIcon);
				isValid = false;
			}
		} else {
			((EditText) findViewById(R.id.forgot_email)).setError("Please enter Personal Email", errorIcon);
			isValid = false;
		}
		setTextWatcher(((EditText) findViewById(R.id.forgot_email)));
		return isValid;
	}
	
	private void doChangePassword(String strUserName){
		try {
			if(isValid(strUserName)) {
				hideKeyboard();
				SellelorApplication.LOGIN_USER_NAME = strUserName;
				CallerExecuter.callExecuterPostType(forgotPassword, "RESET_PASSWORD_TAG", new Object(), 
						RestApiConstants.RESET_PASSWORD_URI, (byte)3, true, "Resetting your Password..", "");
			}
		}catch(Exception e){
			ErrorUtil.handleError(getClass(),this,ErrorSource.OPERATION_ERROR,e);
		}
	}
	
	@Override
	public void doWork(StatusResponser statusResponser) {
		try{
			if(statusResponser.getResponseId().equalsIgnoreCase("RDLR.ERR.NOACCOUNT")){
				showAlert();
			}else{
				Toaster.show(forgotPassword, statusResponser.getResponseMessage());
			}
		}catch(Exception e){
			ErrorUtil.handleError(getClass(),this,ErrorSource.OPERATION_ERROR,e);
		}
	}
	
	private void showAlert(){
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Create Account");
			alertDialogBuilder
			.setMessage("Your email "+((EditText)findViewById(R.id.forgot_email)).getText().toString()+" is not registered with Carpoolo. Would you like to Register?")
			.setCancelable(false)
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int id){
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id){
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	@Override
	public FragmentActivity getContext() {
		return this;
	}

	@Override
	public void errorOccur(String error) {
		if(error.contains("No account exists with the given email address.")){
			showAlert();
		}else{
			Toaster.show(forgotPassword, error);	
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.header_backarrow:
				onBackPressed();
				break;
			case R.id.txt_button:
				doChangePassword(((EditText) findViewById(R.id.forgot_email)).getText().toString().trim());
				break;

			default:
				break;
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	@Override
	public void onFailed(String error) {
		ErrorUtil.handleError(getClass(), this, ErrorSource.EMPTY_SERVER_RESPONSE, null);	
	}
	
	private void setTextWatcher(final EditText edittext) {
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				try {
					edittext.setError(null);
				}catch(Exception e){
					LogUtil.logError(getClass(),e.getMessage(), e);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void hideKeyboard(){
		View view = getCurrentFocus();
		if(view != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
