package com.sellelor.app.model;

/**
 * One vehicle of the user. The field names are the keys of a vehicle in the server's vehicle
 * lists ("vehicleList", "defaultVehicle"), so Gson maps the JSON onto them unchanged.
 */
public class VehicleVO {
	private String vehicleId;
	private String vehicleType;
	private String model;
	private String colour;
	private String registrationNo;
	private String seatsCapacity;
	private String verificationStatus;
}
