/*
 * Carries a requested replacement company email ID with its address, city, locality and a lat/lon
 * pair, as six independent String properties that plain getters and setters read and write.
 */
package com.sellelor.app.model;

public class ChangeCompanyEmailID {

	/**
	 * The fields have no access modifier, so other classes in this package can read and write them
	 * directly without the setters. No value is checked, trimmed or parsed, and each starts as
	 * null.
	 */
	String newCompanyEmailId;
	String newCompanyAddress;
	String newCompanyCity;
	String newCompanyLocality;
	/**
	 * The coordinates are kept as text; nothing here converts them to numbers or checks their
	 * range.
	 */
	String newCompanyLat;
	String newCompanyLon;
	
	public String getNewCompanyEmailId() {
		return newCompanyEmailId;
	}
	public void setNewCompanyEmailId(String newCompanyEmailId) {
		this.newCompanyEmailId = newCompanyEmailId;
	}
	public String getNewCompanyAddress() {
		return newCompanyAddress;
	}
	public void setNewCompanyAddress(String newCompanyAddress) {
		this.newCompanyAddress = newCompanyAddress;
	}
	public String getNewCompanyCity() {
		return newCompanyCity;
	}
	public void setNewCompanyCity(String newCompanyCity) {
		this.newCompanyCity = newCompanyCity;
	}
	public String getNewCompanyLocality() {
		return newCompanyLocality;
	}
	public void setNewCompanyLocality(String newCompanyLocality) {
		this.newCompanyLocality = newCompanyLocality;
	}
	public String getNewCompanyLat() {
		return newCompanyLat;
	}
	public void setNewCompanyLat(String newCompanyLat) {
		this.newCompanyLat = newCompanyLat;
	}
	public String getNewCompanyLon() {
		return newCompanyLon;
	}
	public void setNewCompanyLon(String newCompanyLon) {
		this.newCompanyLon = newCompanyLon;
	}
	
	
	
}
