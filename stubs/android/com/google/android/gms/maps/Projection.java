// Stand-in for Google Maps for Android's Projection (com.google.android.gms.maps): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * The visible region of a camera position: a square around the target whose half side is
 * 2^(7 - zoom) degrees (a power of two, so the region's centre is the target again).
 */
public final class Projection {
	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double half = Math.scalb(1.0, 7 - Math.round(camera.zoom));
		LatLng target = camera.target;
		return new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - half, target.longitude - half),
				new LatLng(target.latitude + half, target.longitude + half)));
	}
}
