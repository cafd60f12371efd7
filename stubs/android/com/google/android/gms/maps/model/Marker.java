// Stand-in for Google Maps for Android's Marker (com.google.android.gms.maps.model): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker drawn on a map; remove() takes it off that map.
 */
public final class Marker {
	private final LatLng position;
	private final String title;
	private final List<Marker> owner;

	public Marker(MarkerOptions options, List<Marker> owner) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.owner = owner;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.remove(this);
	}
}
