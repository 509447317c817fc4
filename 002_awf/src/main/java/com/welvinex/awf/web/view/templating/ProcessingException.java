/*
 * Unchecked error raised while a definition is rendered, carrying a message and optionally the
 * exception that caused it.
 */
package com.welvinex.awf.web.view.templating;

/**
 * Error while rendering a definition.
 */
public class ProcessingException extends TemplatingException {

	private static final long serialVersionUID = 1L;

	public ProcessingException(String message) {
		super(message);
	}

	public ProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
