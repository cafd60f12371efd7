package com.sellelor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;

/**
 * "Track Ride" screen whose only action is the header back button.
 */
public class RiderTrackActivity extends Activity
{
	Context context = RiderTrackActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, otherwise the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.rider_track_ride);
			((TextView) findViewById(R.id.txt_header)).setText("Track Ride");
			((LinearLayout) findViewById(R.id.header_backarrow)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderTrackActivity.this, ErrorSource.OPERATION_ERROR, e); 
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), RiderTrackActivity.this, ErrorSource.PAGE_LOAD_ERROR, e); 
		}
	}

}
