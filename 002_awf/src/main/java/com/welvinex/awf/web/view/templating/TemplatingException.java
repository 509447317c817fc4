package com.welvinex.awf.web.view.templating;

/**
 * Base of the templating engine's unchecked exceptions.
 */
public class TemplatingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TemplatingException(String message) {
		super(message);
	}

	public TemplatingException(String message, Throwable cause) {
		super(message, cause);
	}
}
