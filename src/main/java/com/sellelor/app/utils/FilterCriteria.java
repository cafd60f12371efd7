package com.sellelor.app.utils;

/**
 * Filter of the matching rides; a null field does not filter.
 */
public class FilterCriteria {

	private Gender gender;
	private VehicleType vehicleType;

	public Gender getGender() {
		return gender;
	}
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	public VehicleType getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}
}
