/*
 * Carries the values of the profile form as plain strings, with one getter and one setter per
 * field and no checking or conversion in any of them. The fields form two parallel groups. The
 * personal group holds address, city, locality, lat and lng, and the business group holds the same
 * five values under a business prefix plus a business email. Whatever fills the form writes
 * through the setters, and whatever sends it reads through the getters.
 */
package com.sellelor.app.model;

/**
 * The profile form: personal (home) and business (office) address with their city, locality and
 * coordinates as text.
 */
public class UpdateProfileVO {
	/**
	 * Names and the mobile number are stored untrimmed and unvalidated; format checks must happen
	 * before the setters are called.
	 */
	private String firstName;
	private String lastName;
	private String mobileNumber;
	private String personalAddress;
	private String city;
	private String locality;
	/**
	 * Coordinates are text, so a caller that needs numbers must parse them and handle a null or
	 * malformed value itself.
	 */
	private String lat;
	private String lng;
	/**
	 * Only the business group has an email, so the two groups are not fully symmetric.
	 */
	private String businessEmail;
	private String businessAddress;
	private String businessCity;
	private String businessLocality;
	/**
	 * Business coordinates follow the same text convention as lat and lng.
	 */
	private String businessLat;
	private String businessLng;

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getPersonalAddress() {
		return personalAddress;
	}
	public void setPersonalAddress(String personalAddress) {
		this.personalAddress = personalAddress;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getBusinessEmail() {
		return businessEmail;
	}
	public void setBusinessEmail(String businessEmail) {
		this.businessEmail = businessEmail;
	}
	public String getBusinessAddress() {
		return businessAddress;
	}
	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}
	public String getBusinessCity() {
		return businessCity;
	}
	public void setBusinessCity(String businessCity) {
		this.businessCity = businessCity;
	}
	public String getBusinessLocality() {
		return businessLocality;
	}
	public void setBusinessLocality(String businessLocality) {
		this.businessLocality = businessLocality;
	}
	public String getBusinessLat() {
		return businessLat;
	}
	public void setBusinessLat(String businessLat) {
		this.businessLat = businessLat;
	}
	public String getBusinessLng() {
		return businessLng;
	}
	public void setBusinessLng(String businessLng) {
		this.businessLng = businessLng;
	}
}
