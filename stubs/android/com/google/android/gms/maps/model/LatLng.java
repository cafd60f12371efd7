// Stand-in for Google Maps for Android's LatLng (com.google.android.gms.maps.model): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * A point on the map in degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
