/*
 * Holds the registration form's values as plain strings, with no checking or conversion in any
 * accessor. The fields fall into three groups. The first is identity and credentials: the names,
 * the mobile number, the two email ids, the password and the gender. It is followed by a home
 * block and a parallel office block, each with address, city, locality and latitude/longitude
 * text, and then a promo code.
 */
package com.sellelor.app.model;

import android.content.Context;

/**
 * The registration form. Coordinates are text.
 */
public class UserRegistrationVO {
	private String firstName;
	private String lastName;
	private String mobileNumber;
	private String personalEmailId;
	private String businessEmailId;
	/**
	 * The password is stored as a plain String exactly as passed to setPassword, with no hashing
	 * in this class.
	 */
	private String password;
	/**
	 * Gender is free text here, not the Gender enum used by FilterCriteria, so any mapping between
	 * the two is up to the caller.
	 */
	private String gender;
	private String homeAddress;
	private String homeCity;
	private String homeLocality;
	/**
	 * Home and office coordinates are text; a caller that needs numbers must parse them and deal
	 * with null or malformed values.
	 */
	private String homeLat;
	private String homeLng;
	private String officeAddress;
	private String officeCity;
	private String officeLocality;
	private String officeLat;
	private String officeLng;
	private String promoCode;

	/**
	 * Leaves every field null; values arrive only through the setters.
	 */
	public UserRegistrationVO(Context context) {
	}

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
	public String getPersonalEmailId() {
		return personalEmailId;
	}
	public void setPersonalEmailId(String personalEmailId) {
		this.personalEmailId = personalEmailId;
	}
	public String getBusinessEmailId() {
		return businessEmailId;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getHomeAddress() {
		return homeAddress;
	}
	public String getHomeCity() {
		return homeCity;
	}
	public void setHomeCity(String homeCity) {
		this.homeCity = homeCity;
	}
	public void setHomeLocality(String homeLocality) {
		this.homeLocality = homeLocality;
	}
	public String getHomeLat() {
		return homeLat;
	}
	public void setHomeLat(String homeLat) {
		this.homeLat = homeLat;
	}
	public String getHomeLng() {
		return homeLng;
	}
	public void setHomeLng(String homeLng) {
		this.homeLng = homeLng;
	}
	public String getOfficeAddress() {
		return officeAddress;
	}
	public String getOfficeCity() {
		return officeCity;
	}
	public void setOfficeCity(String officeCity) {
		this.officeCity = officeCity;
	}
	public void setOfficeLocality(String officeLocality) {
		this.officeLocality = officeLocality;
	}
	public String getOfficeLat() {
		return officeLat;
	}
	public void setOfficeLat(String officeLat) {
		this.officeLat = officeLat;
	}
	public String getOfficeLng() {
		return officeLng;
	}
	public void setOfficeLng(String officeLng) {
		this.officeLng = officeLng;
	}
	public String getPromoCode() {
		return promoCode;
	}
	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}
}
