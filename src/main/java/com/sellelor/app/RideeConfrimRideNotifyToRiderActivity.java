/*
 * Shows a ride confirmation with two choices. Accepting stores the flag value under "Flag_Id" in
 * the app-private "Flag" preferences and opens the rider tracking screen. Declining opens the
 * ridee settings screen. Neither button finishes this screen, so Back returns to it.
 */
package com.sellelor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;

public class RideeConfrimRideNotifyToRiderActivity extends Activity {
    SharedPreferences prefs;
    /**
     * Never changed in this class, so accept always stores "0".
     */
    String flag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.ridee_confirm_ride_activity);

            // Preferences file "Flag", private to the app.
            prefs = getSharedPreferences("Flag", MODE_PRIVATE);

            //confirm ride
            findViewById(R.id.rider_accept_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // commit writes synchronously, so the value is saved before the tracking
                        // screen starts and can read it.
                        prefs.edit().putString("Flag_Id", flag).commit();
                        Intent i = new Intent(RideeConfrimRideNotifyToRiderActivity.this, RiderTrackRideeActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), RideeConfrimRideNotifyToRiderActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });

            //decline ride
            findViewById(R.id.rider_decline_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens settings without writing any flag, so an earlier stored value is
                        // left as it was.
                        Intent i = new Intent(RideeConfrimRideNotifyToRiderActivity.this, RideeSettingActivity.class);
                        startActivity(i);
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), RideeConfrimRideNotifyToRiderActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }
}
