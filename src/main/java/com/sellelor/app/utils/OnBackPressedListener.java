package com.sellelor.app.utils;

/**
 * Lets a fragment handle the back key of its activity.
 */
public interface OnBackPressedListener {

	void doBack();
}
