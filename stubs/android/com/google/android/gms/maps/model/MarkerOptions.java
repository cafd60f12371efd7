// Stand-in for Google Maps for Android's MarkerOptions (com.google.android.gms.maps.model): play-services-maps is not
// used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker draws: position and title (the icon is not kept).
 */
public final class MarkerOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
