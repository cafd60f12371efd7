/*
 * Lists the two vehicle kinds, FOUR_WHEELER then TWO_WHEELER, in ordinal order.
 */
package com.sellelor.app.utils;

public enum VehicleType {
	FOUR_WHEELER, TWO_WHEELER
}
