/*
 * Registers itself for updates with each enabled provider at construction. Every fix, from any
 * provider, then overwrites one shared latitude/longitude pair. The getters therefore return the
 * latest fix received, or 0.0 before any fix has arrived.
 */
package com.sellelor.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Holds the device's location: the last known one at creation, then every update of the enabled
 * providers (network, then GPS, which wins when both know a location).
 */
public class GPSTracker implements LocationListener {

	/**
	 * Passed to requestLocationUpdates for each provider: a minimum interval of 60 000 ms and a
	 * minimum movement of 10 m between updates.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	/**
	 * True when a location provider is enabled.
	 */
	public boolean canGetLocation = false;
	/**
	 * Both stay 0.0 until a last known location or an update arrives; canGetLocation being true
	 * does not mean a fix has come in.
	 */
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null)
						onLocationChanged(location);
				}
			}
		} catch (Exception e) {
			// If the manager throws, for example a SecurityException without location permission,
			// the constructor still completes; canGetLocation keeps whatever was set before the
			// failure.
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update replaces both values, regardless of which provider sent it or how accurate
		// it is.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
