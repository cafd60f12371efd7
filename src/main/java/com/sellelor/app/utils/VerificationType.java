package com.sellelor.app.utils;

/**
 * Its name is sent as the Verification-Type header.
 */
public enum VerificationType {
	MOBILE, EMAIL
}
