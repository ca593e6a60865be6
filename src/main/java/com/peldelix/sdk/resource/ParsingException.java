/*
 * Checked exception that ResourceFactory throws when building resources from JSON fails, with the
 * original error kept as the cause.
 */
package com.peldelix.sdk.resource;

public class ParsingException extends Exception {

	private static final long serialVersionUID = 6495098033470132691L;

	public ParsingException(Throwable e) {
		super(e);
	}
	
}
