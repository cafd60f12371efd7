/*
 * Shows a prompt to become a verified rider for the vehicle whose id arrives in the "vehicleid"
 * intent extra. Tapping verify returns that id to the caller with RESULT_OK and closes the screen.
 * Both back controls call onBackPressed, so the caller gets no id from them.
 */
package com.sellelor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

public class VerifyVehicleActivity extends Activity
{
    Context context = this;
    String vehicleid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			
			setContentView(R.layout.verifyvehicle_activity);
			
			// The intent must carry extras. Without them getExtras() is null, and the resulting
			// exception is caught as a page-load error before any buttons are wired.
			vehicleid = getIntent().getExtras().getString("vehicleid");
			((TextView)findViewById(R.id.txt_header)).setText("Verify Vehicle");
			((TextView)findViewById(R.id.txt_subheader)).setText("Want to be a Verified Rider?");
			findViewById(R.id.vehicle_verify_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.putExtra("vehicleid", vehicleid);
						// The caller reads the id from the "vehicleid" extra of the result intent;
						// finish() delivers it.
						setResult(Activity.RESULT_OK, intent);
						finish();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), VerifyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), VerifyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.vehicle_back_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), VerifyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), VerifyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
		
	}
	
	/**
	 * Does no work of its own beyond passing the result to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), VerifyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
		}
		
	}
}
