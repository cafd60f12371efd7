// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm), not served here.
// Pushes reach the app as the broadcast GCM sends (com.google.android.c2dm.intent.RECEIVE with the message extras).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_GCM = MESSAGE_TYPE_MESSAGE;

	private static GoogleCloudMessaging instance;

	private final String packageName;
	private String registrationId;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/**
	 * Hands back this install's registration id, made once from the package name and a random UUID.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (registrationId == null) {
			registrationId = packageName + ":" + UUID.randomUUID();
		}
		return registrationId;
	}

	/**
	 * The type a received intent carries in its "message_type" extra; plain messages have none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
