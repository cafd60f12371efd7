/*
 * Shows a ride-start notice built from the launching intent's extras and offers two ways on: open
 * the ride match screen or phone the callee. The extras are read once in onCreate into fields that
 * the click handlers use later, and each handler closes this screen after starting the next one.
 */
package com.sellelor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

public class RideStartNotificationActivity extends FragmentActivity {
	String phoneNum = "";
	String calleeName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(RideStartNotificationActivity.this);
			setContentView(R.layout.activity_ride_start);
			// Kept final so the click handler can pass the same extras on unchanged to the match
			// screen.
			final Bundle incoming = getIntent().getExtras();
			if (incoming != null) {
				if (incoming.containsKey("message")) {
					((TextView) findViewById(R.id.message))
							.setText(incoming.getString("message"));
				}
				if (incoming.containsKey("calleeMobile")) {
					// Push extras are text, so the number is read as a String.
					phoneNum = incoming.getString("calleeMobile");
				}
				if (incoming.containsKey("calleeName")) {
					calleeName= incoming.getString("calleeName");
				}
			}
			// Forwards every incoming extra, not just the message, so the match screen gets the
			// same data this screen was launched with.
			findViewById(R.id.show_ride)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent(
								RideStartNotificationActivity.this,
								RideMatchActivity.class).putExtras(incoming);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(),
								RideStartNotificationActivity.this,
								ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.call)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// ACTION_CALL places the call at once without the dialer prompt, which
						// Android allows only with the CALL_PHONE permission; with no calleeMobile
						// extra the URI is just "tel:".
						Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNum));
						startActivity(call);
						finish();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(),
								RideStartNotificationActivity.this,
								ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		}catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	/**
	 * Any OK result from a child screen is passed up as OK with an empty intent and this screen
	 * closes; other results leave it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}	
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this,ErrorSource.OPERATION_ERROR, e);
		}
	}
}
