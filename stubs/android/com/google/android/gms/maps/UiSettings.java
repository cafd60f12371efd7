// Stand-in for Google Maps for Android's UiSettings (com.google.android.gms.maps): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

/**
 * The map's gesture and button switches; the map draws nothing, so they change nothing.
 */
public final class UiSettings {
	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
