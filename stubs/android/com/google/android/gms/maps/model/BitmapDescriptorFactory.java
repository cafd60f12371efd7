// Stand-in for Google Maps for Android's BitmapDescriptorFactory (com.google.android.gms.maps.model):
// play-services-maps is not used here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
