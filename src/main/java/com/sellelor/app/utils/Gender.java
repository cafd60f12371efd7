/*
 * Two values that FilterCriteria uses to restrict the matching rides by gender.
 */
package com.sellelor.app.utils;

public enum Gender {
	MALE, FEMALE
}
