package com.welvinex.awf.web.vc;

/**
 * Failure of a visual component tag. Unchecked, so setters and callbacks
 * without a throws clause can raise it too.
 */
public class TagException extends RuntimeException {

	public TagException(String message) {
		super(message);
	}

	public TagException(String message, Throwable cause) {
		super(message, cause);
	}
}
