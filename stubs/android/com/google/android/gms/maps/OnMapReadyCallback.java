// Stand-in for Google Maps for Android's OnMapReadyCallback (com.google.android.gms.maps): play-services-maps is not
// used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
