package com.sellelor.app.executor;

/**
 * The "status" object of a server reply (status, message, id) and, for login and profile
 * update, the parsed "result".
 */
public class StatusResponser {
	private String responseStatus;
	private String responseMessage;
	private String responseId;
	private Object responseResult;

	public String getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public String getResponseId() {
		return responseId;
	}
	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}
	public Object getResponseResult() {
		return responseResult;
	}
	public void setResponseResult(Object responseResult) {
		this.responseResult = responseResult;
	}
}
