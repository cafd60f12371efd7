// Stand-in for Google Maps for Android's Marker (com.google.android.gms.maps.model), not served here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker drawn on a map; remove() takes it off that map.
 */
public final class Marker {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private final List<Marker> owner;

	public Marker(MarkerOptions options, List<Marker> owner) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.icon = options.getIcon();
		this.owner = owner;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		owner.remove(this);
	}
}
