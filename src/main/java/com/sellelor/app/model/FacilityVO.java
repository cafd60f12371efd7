/*
 * Holds the user's office record as the server reply describes it. Each field has a setter that
 * stores the given value as is. The address is the only field that can be read back through this
 * class.
 */
package com.sellelor.app.model;

/**
 * The user's office (facility) as the server sends it under "user.facility".
 */
public class FacilityVO {
	private String facilityID;
	private String buId;
	/**
	 * The only numeric field; the other ids, the active flag and both dates are kept as the text
	 * received.
	 */
	private int clusterId;
	private String facilityName;
	private String timeZoneOffset;
	private String locale;
	private String active;
	private String createdby;
	private String createddate;
	private String modifiedById;
	private String modifiedDate;
	/**
	 * The nested address and cluster objects are stored by reference, exactly as passed to their
	 * setters.
	 */
	private AddressVO address;
	private ClusterVO cluster;

	public void setFacilityID(String facilityID) {
		this.facilityID = facilityID;
	}
	public void setBuId(String buId) {
		this.buId = buId;
	}
	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}
	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}
	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}
	public void setLocale(String locale) {
		this.locale = locale;
	}
	public void setActive(String active) {
		this.active = active;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
	public void setCreateddate(String createddate) {
		this.createddate = createddate;
	}
	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	/**
	 * Returns the same AddressVO instance that setAddress stored, or null when none has been set.
	 */
	public AddressVO getAddress() {
		return address;
	}
	public void setAddress(AddressVO address) {
		this.address = address;
	}
	public void setCluster(ClusterVO cluster) {
		this.cluster = cluster;
	}
}
