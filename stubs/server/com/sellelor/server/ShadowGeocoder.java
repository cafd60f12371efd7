/*
 * Stand-in for the phone's geocoding service behind android.location.Geocoder, which Robolectric does not have:
 * a Robolectric shadow (listed in robolectric.properties) answering from the map stand-in's places, as its geocode
 * API answers address= and latlng=. It fills what the app reads: latitude, longitude, locality, address line,
 * admin area and country.
 */
package com.sellelor.server;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		return addresses(Maps.geocoded(null, locationName), maxResults);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return addresses(Maps.geocoded(latitude + "," + longitude, null), maxResults);
	}

	private static List<Address> addresses(List<String[]> places, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		for (String[] place : places.subList(0, Math.min(maxResults, places.size()))) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(Double.parseDouble(place[4]));
			address.setLongitude(Double.parseDouble(place[5]));
			address.setLocality(place[2]);
			address.setAddressLine(0, place[6]);
			address.setAdminArea(place[3]);
			address.setCountryName("India");
			addresses.add(address);
		}
		return addresses;
	}
}
