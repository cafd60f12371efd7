/*
 * Shows an empty-balance screen with a default title, an empty-state image and the noData view. It
 * then checks the app-wide logged-in user. Without one, it starts SplashActivity in a new, cleared
 * task. Otherwise it sets the header, lets optional "msg" and "title" extras replace the message
 * and default title, and makes the back arrow call onBackPressed.
 */
package com.sellelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;

/**
 * Activity to show Redeem Balance
 */

public class RedeemBalanceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppUtil.setupSplunk(this);
            setContentView(R.layout.redeem_balance_activity);

            ((TextView) findViewById(R.id.txtTitle)).setText("No Balance Available!");
            // These defaults are applied before the login check, so they are set whether or not
            // the user is redirected.
            findViewById(R.id.noData).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.itemImage)).setImageResource(R.drawable.no_payment_history);

            if (SellelorApplication.loggedInUser == null) {
                Intent i = new Intent(this, SplashActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK;
                // together they clear the existing task, so the splash screen becomes its root and
                // this screen is removed.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                ((TextView) findViewById(R.id.txt_header)).setText("Redeem Balance");
                Bundle incoming = getIntent().getExtras();
                if (incoming != null) {
                    if (incoming.containsKey("msg")) {
                        ((TextView) findViewById(R.id.txtMessage)).setText(incoming.getString("msg"));
                    }
                    // A "title" extra replaces the default "No Balance Available!" text set above.
                    if (incoming.containsKey("title")) {
                        ((TextView) findViewById(R.id.txtTitle)).setText(incoming.getString("title"));
                    }
                }

                findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onBackPressed();
                        } catch (Exception e) {
                            ErrorUtil.handleError(this.getClass(), RedeemBalanceActivity.this, ErrorSource.OPERATION_ERROR, e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any exception during setup, including a missing view, is reported as a page load
            // error instead of crashing the activity.
            ErrorUtil.handleError(this.getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
        }

    }

}
