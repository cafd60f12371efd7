// Stand-in for Google Maps for Android's VisibleRegion (com.google.android.gms.maps.model), not served here.
package com.google.android.gms.maps.model;

/**
 * The part of the map the camera shows.
 */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
