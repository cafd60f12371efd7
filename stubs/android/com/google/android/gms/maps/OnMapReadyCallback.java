// Stand-in for Google Maps for Android's OnMapReadyCallback (com.google.android.gms.maps), not served here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
