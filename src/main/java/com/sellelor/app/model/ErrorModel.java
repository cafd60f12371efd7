package com.sellelor.app.model;

/**
 * A failure reply: the status id and message.
 */
public class ErrorModel {
	private String id;
	private String errorMessage;

	public void setId(String id) {
		this.id = id;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
