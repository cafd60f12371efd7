/*
 * Shows one ride-match screen with fixed header text, an "ACCEPT RIDE" label, a "NEXT MATCH >"
 * label and a fare made of the currency string resource followed by " 50". The save button gets a
 * listener with an empty body, and the back arrow calls onBackPressed. Any exception during setup
 * or while going back goes to ErrorUtil.handleError as an operation error instead of propagating.
 */
package com.sellelor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

public class RideeMatchScreensActivity extends FragmentActivity{
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.ridee_ride_match_screen_activity);
			LinearLayout ll;
			TextView header = (TextView)findViewById(R.id.txt_header);
			header.setText("Alex");
			TextView header_right = (TextView)findViewById(R.id.txt_header_right);
			header_right.setText("ACCEPT RIDE");
			TextView txt_button = (TextView)findViewById(R.id.txt_button);
			txt_button.setText("NEXT MATCH >");
			TextView ride_amount = (TextView)findViewById(R.id.ride_amount);
			ride_amount.setText(getResources().getString(R.string.Rs)+" 50");
			
			ll = (LinearLayout)findViewById(R.id.save_btn);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}	
			});
			
			ll = (LinearLayout)findViewById(R.id.header_backarrow);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						onBackPressed();
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RideeMatchScreensActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		}catch(Exception e){
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

}
