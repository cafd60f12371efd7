// Stand-in for Google Maps for Android's Polyline (com.google.android.gms.maps.model): play-services-maps is not used
// here, as it needs the Google Play services app, which is not here.
package com.google.android.gms.maps.model;

/**
 * A line drawn on a map; the map keeps it in its list of polylines.
 */
public final class Polyline {
}
