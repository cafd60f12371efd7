/*
 * Lists the two ride roles, RIDER then RIDEE, in ordinal order.
 */
package com.sellelor.app.utils;

public enum RideRole {
	RIDER, RIDEE
}
