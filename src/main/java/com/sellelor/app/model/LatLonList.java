/*
 * Holds two separately set lists of map points, one of LatLng objects and one of strings, and
 * nothing keeps them in step.
 */
package com.sellelor.app.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LatLonList {
	private List<LatLng> latLngs;

	/**
	 * The setters store the list reference they are given, so later changes by the caller show
	 * through the getters.
	 */
	private ArrayList<String> latLngStrings;

	public List<LatLng> getLatLngs() {
		return latLngs;
	}

	public void setLatLngs(List<LatLng> latLngs) {
		this.latLngs = latLngs;
	}

	public ArrayList<String> getLatLngStrings() {
		return latLngStrings;
	}

	public void setLatLngStrings(ArrayList<String> latLngStrings) {
		this.latLngStrings = latLngStrings;
	}
	
	
}
