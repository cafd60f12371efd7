package com.sellelor.app.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a route as LatLng points and as strings. Nothing here keeps the two lists the same length
 * or order.
 */
public class LatLonList {
	private List<LatLng> latlont;

	private ArrayList<String> latilongi;

	public List<LatLng> getLatlont() {
		return latlont;
	}

	/**
	 * Stores the caller's list itself, so the caller's later changes show through.
	 */
	public void setLatlont(List<LatLng> latlont) {
		this.latlont = latlont;
	}

	public ArrayList<String> getLatilongi() {
		return latilongi;
	}

	public void setLatilongi(ArrayList<String> latilongi) {
		this.latilongi = latilongi;
	}
	
	
}
