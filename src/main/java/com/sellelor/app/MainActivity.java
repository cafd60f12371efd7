/*
 * Entry screen that shows a swipeable pager of six images with register and login buttons. Each
 * button opens its screen for a result, and onActivityResult routes on the request code. An OK
 * login result with a TYPE extra moves on through Util.flyToNextActivity with that type. An OK
 * login result without one opens registration instead. An OK registration result finishes this
 * screen and moves on with 1. Exceptions in each callback go to ErrorUtil instead of crashing the
 * screen.
 */
package com.sellelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.sellelor.app.adapter.ViewPagerAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.Util;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** ViewPager Handler */
	private ViewPager viewPager;
	/** Integer Array for View Image */
	private final int[] VIEW_IMAGE = { R.drawable.view_img1,
			R.drawable.view_img2, R.drawable.view_img3, R.drawable.view_img4,
			R.drawable.view_img5, R.drawable.view_img6 };

	/**
	 * onActivityResult tells the two flows apart by these request codes, so they must stay
	 * different.
	 */
	private final int LOGIN_CODE = 11;
	private final int REGISTER_CODE = 20;
	Preferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must run before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(MainActivity.this);
			pref = new Preferences();
			setContentView(R.layout.activity_main);
			AppUtil.checkNetworkStatus(this);
			viewPager = (ViewPager) findViewById(R.id.pager);
			// Pages appear in the order of VIEW_IMAGE.
			PagerAdapter adapter = new ViewPagerAdapter(this, VIEW_IMAGE);
			viewPager.setAdapter(adapter);
			findViewById(R.id.register).setOnClickListener(this);
			findViewById(R.id.login).setOnClickListener(this);
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), MainActivity.this,
					ErrorSource.PAGE_LOAD_ERROR, e);
		}

	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.register:
				Intent i = new Intent(MainActivity.this, RegisterActivity.class);
				startActivityForResult(i, REGISTER_CODE);
				break;
			case R.id.login:
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, LOGIN_CODE);
				break;
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), MainActivity.this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Canceled or other non-OK results are ignored, so backing out of login or register
			// returns here unchanged.
			if (resultCode == RESULT_OK) {
				if (requestCode == LOGIN_CODE) {
					Bundle bund = data.getExtras();
					// A login result whose extras are null or lack TYPE is treated as needing
					// registration.
					if (bund != null && bund.containsKey("TYPE")) {
						Util.flyToNextActivity(this, data.getExtras().getInt("TYPE"));
					} else {
						Intent i = new Intent(MainActivity.this,
								RegisterActivity.class);
						startActivityForResult(i, REGISTER_CODE);
					}
				} else if (requestCode == REGISTER_CODE) {
					// finish() removes this screen, so back from the next screen does not return
					// here.
					finish();
					Util.flyToNextActivity(this, 1);
				}
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), MainActivity.this,
					ErrorSource.OPERATION_ERROR, e);
		}
	}
}
