/*
 * Stores one setup record as plain strings: two top-level times, a group of office-trip values and
 * a matching group of home-trip values, plus created and modified dates. Each group holds
 * Polyline, DistMts, DurnMins, Leg0StepStarts and ActiveSince fields. Every accessor passes its
 * string through unchanged, and unlike RideeSetup this record holds no user ID.
 */
package com.sellelor.app.model;

public class RiderSetup {
	private String setupId;
	/**
	 * homeOfficeTime and officeHomeTime are separate from the per-trip groups below; nothing links
	 * either time to the matching trip's fields.
	 */
	private String homeOfficeTime;
	private String officeHomeTime;
	public String getHomeOfficeTime() {
		return homeOfficeTime;
	}
	public void setHomeOfficeTime(String homeOfficeTime) {
		this.homeOfficeTime = homeOfficeTime;
	}
	public String getOfficeHomeTime() {
		return officeHomeTime;
	}
	public void setOfficeHomeTime(String officeHomeTime) {
		this.officeHomeTime = officeHomeTime;
	}
	/**
	 * These fields are declared after the first accessors. Java resolves fields regardless of
	 * where they are declared, so the order is only textual.
	 */
	private String officeTripPolyline;
	private String officeTripDistMts;
	private String officeTripDurnMins;
	/**
	 * Leg0StepStarts is held as one unparsed string per trip, so any splitting is left to whoever
	 * reads it.
	 */
	private String officeTripLeg0StepStarts;
	private String officeTripActiveSince;
	
	/**
	 * The home-trip group mirrors the office-trip group field for field; setting a value in one
	 * group never updates the other.
	 */
	private String homeTripPolyline;
	private String homeTripDistMts;
	private String homeTripDurnMins;
	private String homeTripLeg0StepStarts;
	private String homeTripActiveSince;
	
	/**
	 * The dates are free-form strings, and modifiedDate is not updated when any setter runs.
	 */
	private String createdDate;
	private String modifiedDate;
	
	
	public String getSetupId() {
		return setupId;
	}
	public void setSetupId(String setupId) {
		this.setupId = setupId;
	}
	public String getOfficeTripPolyline() {
		return officeTripPolyline;
	}
	public void setOfficeTripPolyline(String officeTripPolyline) {
		this.officeTripPolyline = officeTripPolyline;
	}
	public String getOfficeTripActiveSince() {
		return officeTripActiveSince;
	}
	public void setOfficeTripActiveSince(String officeTripActiveSince) {
		this.officeTripActiveSince = officeTripActiveSince;
	}
	public String getOfficeTripDistMts() {
		return officeTripDistMts;
	}
	public void setOfficeTripDistMts(String officeTripDistMts) {
		this.officeTripDistMts = officeTripDistMts;
	}
	public String getOfficeTripDurnMins() {
		return officeTripDurnMins;
	}
	public void setOfficeTripDurnMins(String officeTripDurnMins) {
		this.officeTripDurnMins = officeTripDurnMins;
	}
	public String getOfficeTripLeg0StepStarts() {
		return officeTripLeg0StepStarts;
	}
	public void setOfficeTripLeg0StepStarts(String officeTripLeg0StepStarts) {
		this.officeTripLeg0StepStarts = officeTripLeg0StepStarts;
	}
	public String getHomeTripPolyline() {
		return homeTripPolyline;
	}
	public void setHomeTripPolyline(String homeTripPolyline) {
		this.homeTripPolyline = homeTripPolyline;
	}
	public String getHomeTripActiveSince() {
		return homeTripActiveSince;
	}
	public void setHomeTripActiveSince(String homeTripActiveSince) {
		this.homeTripActiveSince = homeTripActiveSince;
	}
	public String getHomeTripDistMts() {
		return homeTripDistMts;
	}
	public void setHomeTripDistMts(String homeTripDistMts) {
		this.homeTripDistMts = homeTripDistMts;
	}
	public String getHomeTripDurnMins() {
		return homeTripDurnMins;
	}
	public void setHomeTripDurnMins(String homeTripDurnMins) {
		this.homeTripDurnMins = homeTripDurnMins;
	}
	public String getHomeTripLeg0StepStarts() {
		return homeTripLeg0StepStarts;
	}
	public void setHomeTripLeg0StepStarts(String homeTripLeg0StepStarts) {
		this.homeTripLeg0StepStarts = homeTripLeg0StepStarts;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	
}
