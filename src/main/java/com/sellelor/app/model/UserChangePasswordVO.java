package com.sellelor.app.model;

/**
 * The change-password form: current, new and confirmed new password.
 */
public class UserChangePasswordVO {
	private String oldPass;
	private String newPass;
	private String confirmPass;

	public String getOldPass() {
		return oldPass;
	}
	public String getNewPass() {
		return newPass;
	}
	public String getConfirmPass() {
		return confirmPass;
	}
}
