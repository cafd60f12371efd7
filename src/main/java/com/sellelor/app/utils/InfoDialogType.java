/*
 * Two constants that separate the rider setup-save case from the ridee one.
 */
package com.sellelor.app.utils;

public enum InfoDialogType {
	SAVE_RIDER_SETUP, SAVE_RIDEE_SETUP
}
