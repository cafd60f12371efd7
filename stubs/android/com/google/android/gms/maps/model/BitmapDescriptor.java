// Stand-in for Google Maps for Android's BitmapDescriptor (com.google.android.gms.maps.model), not served here.
package com.google.android.gms.maps.model;

/**
 * A marker image, kept as the drawable resource it comes from.
 */
public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
