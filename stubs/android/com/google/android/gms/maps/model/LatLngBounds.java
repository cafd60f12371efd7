// Stand-in for Google Maps for Android's LatLngBounds (com.google.android.gms.maps.model): play-services-maps is not
// used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * A rectangle on the map given by its south-west and north-east corners.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}
}
