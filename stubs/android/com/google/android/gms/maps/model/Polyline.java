// Stand-in for Google Maps for Android's Polyline (com.google.android.gms.maps.model), not served here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line drawn on a map; remove() takes it off that map.
 */
public final class Polyline {
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final List<Polyline> owner;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
		this.color = options.getColor();
		this.owner = owner;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		owner.remove(this);
	}
}
