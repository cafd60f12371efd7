/*
 * Keeps notification choices as four booleans, SMS and email for ride and for matching-ride
 * notifications, plus an int preference type. A nested enum lists five type names.
 */
package com.sellelor.app.model;

public class Preferences {
	
	/**
	 * prefType does not use this enum and stays a plain int; nothing in this class converts
	 * between the two.
	 */
	public enum Type {
		PROFILE, CODE_VERIFICATION, RIDE_SETUP, RIDER_MENU, RIDEE_MENU
	};
	
	private int prefType;
	private boolean rideNotificationSMS;
	/**
	 * The email choices start true and the SMS choices start false, so a new instance opts into
	 * email only until a setter changes it.
	 */
	private boolean rideNotificationEmail = true;
	private boolean matchingRideNotificationSMS;
	private boolean matchingRideNotificationEmail = true;
	
	//My Preferences
	public int getPrefType() {
		return prefType;
	}
	public void setPrefType(int prefType) {
		this.prefType = prefType;
	}
	
	
	//Ride Notification
	public boolean isRideNotificationSMS() {
		return rideNotificationSMS;
	}
	public void setRideNotificationSMS(boolean rideNotificationSMS) {
		this.rideNotificationSMS = rideNotificationSMS;
	}
	public boolean isRideNotificationEmail() {
		return rideNotificationEmail;
	}
	public void setRideNotificationEmail(boolean rideNotificationEmail) {
		this.rideNotificationEmail = rideNotificationEmail;
	}
	
	//Matching Ride Notification
	public boolean isMatchingRideNotificationSMS() {
		return matchingRideNotificationSMS;
	}
	public void setMatchingRideNotificationSMS(boolean matchingRideNotificationSMS) {
		this.matchingRideNotificationSMS = matchingRideNotificationSMS;
	}
	public boolean isMatchingRideNotificationEmail() {
		return matchingRideNotificationEmail;
	}
	public void setMatchingRideNotificationEmail(
			boolean matchingRideNotificationEmail) {
		this.matchingRideNotificationEmail = matchingRideNotificationEmail;
	}	
}
