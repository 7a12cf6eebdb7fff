/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the error of a Graph answer
 * (its HTTP status and {"error": {"message"}}) or of the connection (code -1).
 */
package com.facebook;

public class FacebookRequestError {
	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** A string resource telling the user what to do; the stand-in has none, so 0. */
	public int getUserActionMessageId() {
		return 0;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: code " + errorCode + ", message " + errorMessage + "}";
	}
}
