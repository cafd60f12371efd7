package com.sellelor.app.adapter;

/**
 * Callback to be invoked when image compression starts and completes.
 */
public interface OnCompressedListener {

	/**
	 * Both calls take notificationID, so a listener can match a completion to its start.
	 */
	void onStartCompression(int notificationID);
	void onImageCompressed(int notificationID, String imagePath);
}
