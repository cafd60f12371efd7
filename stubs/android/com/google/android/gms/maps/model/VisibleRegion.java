// Stand-in for Google Maps for Android's VisibleRegion (com.google.android.gms.maps.model): play-services-maps is not
// used here, as it needs the Google Play services app, which is not here.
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
