// Stand-in for Google Maps for Android's CameraUpdate (com.google.android.gms.maps): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new target and, unless null, a new zoom.
 */
public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(target, zoom != null ? zoom : from.zoom);
	}
}
