package com.peldelix.sdk;

/**
 * An error answered by the Peldelix API, with its error code.
 */
public class PeldelixApiException extends Exception {

	private final int code;

	public PeldelixApiException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
