// Stand-in for Google Maps for Android's CameraPosition (com.google.android.gms.maps.model): play-services-maps is
// not used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks (target) and how close (zoom).
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
