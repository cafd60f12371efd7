package com.sellelor.app.model;

/**
 * One vehicle of the user in the server's vehicle lists ("vehicleList"). No code reads a vehicle's
 * keys from it, so it holds none.
 */
public class VehicleVO {
}
