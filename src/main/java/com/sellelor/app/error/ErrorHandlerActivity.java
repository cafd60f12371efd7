/*
 * Shows an error page with the id and message passed as intent extras, as ErrorUtil does for page
 * load errors, and decides where back navigation leads. In onCreate, setForward picks a menu type
 * from the cached login JSON before any back press can happen. Both the system back key and the
 * header arrow go through onBackPressed.
 */
package com.sellelor.app.error;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.app.R;
import com.sellelor.app.SellelorApplication;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error handler activity - to be initiated when ever an error has occurred.
 */
public class ErrorHandlerActivity extends FragmentActivity {
    
	private Preferences.Type type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
		setContentView(R.layout.errorhandler_activity);
		setForward();
		((TextView) findViewById(R.id.txt_header)).setText(R.string.error_page_title);
		findViewById(R.id.txt_header_right).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.itemImage)).setImageResource(R.drawable.decline);
		((TextView)findViewById(R.id.txtTitle)).setText(getIntent().getExtras().getString(ErrorConstants.KEY_ERROR_ID));
		((TextView)findViewById(R.id.txtMessage)).setText(getIntent().getExtras().getString(ErrorConstants.KEY_ERROR_MESSAGE));
		
		findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
  }

  @Override
  public void onBackPressed() {
	  // When a type was chosen, the user is sent on to that screen by its ordinal; with no
	  // logged-in user or no JSON, the activity just closes like a normal back.
	  if(type != null){
		  Util.flyToNextActivity(this, type.ordinal());
	  }else{
		  super.onBackPressed();
	  }
  }
  
  private void setForward() {
		try {
			JSONObject jLoginUser = SellelorApplication.jsonObject;
			
			if(SellelorApplication.loggedInUser != null && jLoginUser != null){
				// The checks run in order, so riderSetup wins over rideeSetup; for example, both
				// null with isMobileVerified "0" gives CODE_VERIFICATION, and any other value
				// gives RIDE_SETUP.
				if (!jLoginUser.isNull("riderSetup")) {
					type = Preferences.Type.RIDER_MENU;
				} else if (!jLoginUser.isNull("rideeSetup")) {
					type = Preferences.Type.RIDEE_MENU;
				} else if (!jLoginUser.isNull("isMobileVerified")
						&& jLoginUser.getString("isMobileVerified").equals("0")) {
					type = Preferences.Type.CODE_VERIFICATION;
				} else {
					type = Preferences.Type.RIDE_SETUP;
				}
			}	
		} catch (JSONException e) {
			LogUtil.logError(ErrorHandlerActivity.class, e.getMessage(), e);
		}
	}
}
