// Stand-in for Google Maps for Android's CameraUpdateFactory (com.google.android.gms.maps): play-services-maps is not
// used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
