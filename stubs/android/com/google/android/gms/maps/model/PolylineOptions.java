// Stand-in for Google Maps for Android's PolylineOptions (com.google.android.gms.maps.model): play-services-maps is
// not used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addPolyline draws: a line's points, width and colour; the map draws nothing, so none is kept.
 */
public final class PolylineOptions {
	public PolylineOptions addAll(Iterable<LatLng> points) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
