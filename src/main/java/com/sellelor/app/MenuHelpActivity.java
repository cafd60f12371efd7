/*
 * Help menu fragment that sets the host window's header to "Help", hides the host's save button
 * and wires three rows to open the user guide, FAQ and rate card screens with plain startActivity
 * calls.
 */
package com.sellelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fragment class to show help information in the menu.
 * 
 */
public class MenuHelpActivity extends Fragment {

	View view;
	FragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_help_activity, container, false);
		activity = getActivity();
		// The header and save button live in the host activity's layout and are found through the
		// decor view, so the host must provide txt_header and save_btn.
		View rootview = activity.getWindow().getDecorView();
		((TextView) rootview.findViewById(R.id.txt_header)).setText("Help");
		rootview.findViewById(R.id.save_btn).setVisibility(View.GONE);
		view.findViewById(R.id.user_guide).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, UserGuideActivity.class);
				startActivity(i);
			}
		});
		view.findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, FAQActivity.class);
				startActivity(i);
			}
		});
		view.findViewById(R.id.rate_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, RateCardActivity.class);
				startActivity(i);
			}
		});
		return view;
	}
}
