/*
 * Holds one address from the server with its coordinates, through plain getters and setters that
 * do no checking.
 */
package com.sellelor.app.model;

/**
 * An address as the server sends it under "address". Coordinates are 0 until set.
 */
public class AddressVO {
	private String addressID;
	private String absoluteAddress;
	private String locality;
	private double latitude;
	private double longitude;
	/**
	 * address1, address2, state, country and zipcode have only setters in this class, so they can
	 * be filled but not read back through it.
	 */
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String country;
	private String zipcode;

	public String getAddressID() {
		return addressID;
	}
	public void setAddressID(String addressID) {
		this.addressID = addressID;
	}
	public String getAbsoluteAddress() {
		return absoluteAddress;
	}
	public void setAbsoluteAddress(String absoluteAddress) {
		this.absoluteAddress = absoluteAddress;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
