// Stand-in for Google Maps for Android's UiSettings (com.google.android.gms.maps), not served here.
package com.google.android.gms.maps;

/**
 * Keeps the map's gesture and button switches.
 */
public final class UiSettings {
	private boolean zoomGesturesEnabled = true;
	private boolean myLocationButtonEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
