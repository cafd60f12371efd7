// Stand-in for Google Maps for Android's CameraPosition (com.google.android.gms.maps.model), not served here.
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
