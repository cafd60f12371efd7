/*
 * Describes one setup record: an owning user ID, start-time and active-since text for an office
 * trip and for a home trip, a check-in latitude and longitude, and created and modified dates.
 * Every value is a String, and each accessor stores or returns it unchanged, so no format is
 * enforced on times, dates or coordinates.
 */
package com.sellelor.app.model;

public class RideeSetup {
	/**
	 * setupId and userId start null, and nothing here requires either before other fields are set.
	 */
	private String setupId;
	private String userId;
	private String officeTripStarttime;
	private String officeTripActiveSince;
	private String homeTripStartTime;
	private String homeTripActiveSince;
	
	/**
	 * The check-in pair is held as two independent strings; setting one leaves the other as it
	 * was.
	 */
	private String checkinLatitude;
	private String checkinLongitude;
	
	private String createdDate;
	private String modifiedDate;
	
	public String getSetupId() {
		return setupId;
	}
	public void setSetupId(String setupId) {
		this.setupId = setupId;
	}
	public String getCheckinLatitude() {
		return checkinLatitude;
	}
	public void setCheckinLatitude(String checkinLatitude) {
		this.checkinLatitude = checkinLatitude;
	}
	public String getCheckinLongitude() {
		return checkinLongitude;
	}
	public void setCheckinLongitude(String checkinLongitude) {
		this.checkinLongitude = checkinLongitude;
	}
	/**
	 * The two trips spell their accessors differently. The office one is getOfficeTripStarttime
	 * with a lowercase t, while the home one is getHomeTripStartTime, so callers must match each
	 * spelling exactly.
	 */
	public String getOfficeTripStarttime() {
		return officeTripStarttime;
	}
	public void setOfficeTripStarttime(String officeTripStarttime) {
		this.officeTripStarttime = officeTripStarttime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getOfficeTripActiveSince() {
		return officeTripActiveSince;
	}
	public void setOfficeTripActiveSince(String officeTripActiveSince) {
		this.officeTripActiveSince = officeTripActiveSince;
	}
	public String getHomeTripStartTime() {
		return homeTripStartTime;
	}
	public void setHomeTripStartTime(String homeTripStartTime) {
		this.homeTripStartTime = homeTripStartTime;
	}
	public String getHomeTripActiveSince() {
		return homeTripActiveSince;
	}
	public void setHomeTripActiveSince(String homeTripActiveSince) {
		this.homeTripActiveSince = homeTripActiveSince;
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
