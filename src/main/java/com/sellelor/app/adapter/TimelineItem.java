/*
 * Mutable holder for one ride entry: start and pickup times both as text and as Long, rider and
 * ridee names, mobiles and picture URLs, fare as text, and pickup coordinates. The constructor
 * takes all thirteen values, and each getter and setter maps to one field without validation.
 * toString prints every field, placing each picture URL right after its name.
 */
package com.sellelor.app.adapter;

public class TimelineItem {
	private String rideStartTimeStr,riderName,rideeName,rideePickupTimeStr ,fare,riderMobile,rideeMobile,riderPicUrl,rideePicUrl;
	/**
	 * Boxed so they may be null; a caller unboxing them to long gets a NullPointerException in
	 * that case.
	 */
	private Long rideStartTime,rideePickupTime;
	/**
	 * Primitives, so they default to 0.0 and can never be null.
	 */
	private double rideePickupLatitude,rideePickupLongitude;
	/**
	 * The argument order differs from the field order: riderMobile comes before rideeMobile, then
	 * rideePicUrl before riderPicUrl. Since all four are Strings, swapping any pair at a call site
	 * still compiles and silently exchanges the values.
	 */
	public TimelineItem(String rideStartTimeStr, Long rideStartTime,
			String riderName, String rideeName, String rideePickupTimeStr,
			Long rideePickupTime, String fare, double rideePickupLatitude, double rideePickupLongitude, String riderMobile,String rideeMobile,String rideePicUrl,String riderPicUrl) {
		super();
		this.fare = fare;
		this.rideeMobile = rideeMobile;
		this.rideeName = rideeName;
		this.rideePickupLatitude = rideePickupLatitude;
		this.rideePickupLongitude = rideePickupLongitude;
		this.rideePickupTime = rideePickupTime;
		this.rideePickupTimeStr = rideePickupTimeStr;
		this.riderMobile = riderMobile;
		this.riderName = riderName;
		this.rideStartTime = rideStartTime;
		this.rideStartTimeStr = rideStartTimeStr;
		this.rideePicUrl = rideePicUrl;
		this.riderPicUrl = riderPicUrl;
	}
	public String getRideStartTimeStr() {
		return rideStartTimeStr;
	}
	public void setRideStartTimeStr(String rideStartTimeStr) {
		this.rideStartTimeStr = rideStartTimeStr;
	}
	public Long getRideStartTime() {
		return rideStartTime;
	}
	public void setRideStartTime(Long rideStartTime) {
		this.rideStartTime = rideStartTime;
	}
	public String getRiderName() {
		return riderName;
	}
	public void setRiderName(String riderName) {
		this.riderName = riderName;
	}
	
	public String getRideeName() {
		return rideeName;
	}
	public void setRideeName(String rideeName) {
		this.rideeName = rideeName;
	}
	public String getRideePickupTimeStr() {
		return rideePickupTimeStr;
	}
	public void setRideePickupTimeStr(String rideePickupTimeStr) {
		this.rideePickupTimeStr = rideePickupTimeStr;
	}
	public Long getRideePickupTime() {
		return rideePickupTime;
	}
	public void setRideePickupTime(Long rideePickupTime) {
		this.rideePickupTime = rideePickupTime;
	}
	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public double getRideePickupLatitude() {
		return rideePickupLatitude;
	}
	public void setRideePickupLatitude(double rideePickupLatitude) {
		this.rideePickupLatitude = rideePickupLatitude;
	}
	public double getRideePickupLongitude() {
		return rideePickupLongitude;
	}
	public void setRideePickupLongitude(double rideePickupLongitude) {
		this.rideePickupLongitude = rideePickupLongitude;
	}
	public String getRiderMobile() {
		return riderMobile;
	}
	public void setRiderMobile(String riderMobile) {
		this.riderMobile = riderMobile;
	}
	public String getRideeMobile() {
		return rideeMobile;
	}
	public void setRideeMobile(String rideeMobile) {
		this.rideeMobile = rideeMobile;
	}
	public String getRiderPicUrl() {
		return riderPicUrl;
	}
	public void setRiderPicUrl(String riderPicUrl) {
		this.riderPicUrl = riderPicUrl;
	}
	public String getRideePicUrl() {
		return rideePicUrl;
	}
	public void setRideePicUrl(String rideePicUrl) {
		this.rideePicUrl = rideePicUrl;
	}
	@Override
	public String toString() {
		return "TimelineItem [rideStartTimeStr=" + rideStartTimeStr
				+ ", rideStartTime=" + rideStartTime + ", riderName="
				+ riderName + ", riderPicUrl="+ riderPicUrl + ", rideeName="
				+ rideeName + ", rideePicUrl="+ rideePicUrl + ", rideePickupTimeStr=" + rideePickupTimeStr
				+ ", rideePickupTime=" + rideePickupTime + ", fare=" + fare
				+ ", rideePickupLatitude=" + rideePickupLatitude
				+ ", rideePickupLongitude=" + rideePickupLongitude
				+ ", riderMobile=" + riderMobile + ", rideeMobile="
				+ rideeMobile + "]";
	}
}
