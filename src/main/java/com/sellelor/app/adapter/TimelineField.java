/*
 * Three constants that TimelineFieldConfig pairs with a hide-duplicate flag.
 */
package com.sellelor.app.adapter;

public enum TimelineField {
	FIELD_TIME_TIMELINE, FIELD_NAME, FIELD_TIME_DETAIL
}
