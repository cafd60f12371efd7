/*
 * Bundles the parts of a login result: a post-login page string, the User, two setup-complete
 * flags, a FacilityVO and a vehicle list. Each part is read and written independently.
 */
package com.sellelor.app.model;

import java.util.List;

public class LoginResultResVO {
	private String postLoginPage;
	private User user;
	/**
	 * Both flags default to false. Their setters drop the is prefix, so the accessor pair is
	 * isRideSetupComplete and setRideSetupComplete.
	 */
	private boolean isRideSetupComplete;
	private boolean isProfileSetupComplete;
	private FacilityVO facilityVO;
	
	
	/**
	 * The list here is typed as List, while User keeps its own ArrayList of VehicleVO; nothing
	 * copies between them.
	 */
	private List<VehicleVO> vehicleList;

	public List<VehicleVO> getVehicleList() {
		return vehicleList;
	}

	public void setVehicleList(List<VehicleVO> vehicleList) {
		this.vehicleList = vehicleList;
	}

	public String getPostLoginPage() {
		return postLoginPage;
	}

	public void setPostLoginPage(String postLoginPage) {
		this.postLoginPage = postLoginPage;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isRideSetupComplete() {
		return isRideSetupComplete;
	}

	public void setRideSetupComplete(boolean isRideSetupComplete) {
		this.isRideSetupComplete = isRideSetupComplete;
	}

	public boolean isProfileSetupComplete() {
		return isProfileSetupComplete;
	}

	public void setProfileSetupComplete(boolean isProfileSetupComplete) {
		this.isProfileSetupComplete = isProfileSetupComplete;
	}

	public FacilityVO getFacilityVO() {
		return facilityVO;
	}

	public void setFacilityVO(FacilityVO facilityVO) {
		this.facilityVO = facilityVO;
	}
	
}
