package com.welvinex.awf.security;

/**
 * The unchecked base of the framework's security exceptions.
 */
public class SecurityException extends RuntimeException {

	public SecurityException() {
		super();
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
