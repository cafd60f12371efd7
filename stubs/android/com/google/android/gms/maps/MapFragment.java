// Stand-in for Google Maps for Android's MapFragment (com.google.android.gms.maps): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here. This one shows a plain view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework fragment (inflated from a fragment tag) holding one GoogleMap, handed out by getMapAsync.
 */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xffe8e4d8);
		return view;
	}

	/**
	 * Calls back on the main thread after the current message, so it also works from an activity's onCreate.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
