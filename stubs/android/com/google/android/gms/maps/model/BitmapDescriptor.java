// Stand-in for Google Maps for Android's BitmapDescriptor (com.google.android.gms.maps.model): play-services-maps is
// not used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * A marker image; the map draws nothing, so it keeps nothing.
 */
public final class BitmapDescriptor {
	BitmapDescriptor(int resourceId) {
	}
}
