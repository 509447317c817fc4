/*
 * Failure raised when definitions cannot be loaded, for example an unknown parent definition or an
 * unreadable modification time; it only hands message and cause on to TemplatingException.
 */
package com.welvinex.awf.web.view.templating.factory;

import com.welvinex.awf.web.view.templating.TemplatingException;

/**
 * Definitions cannot be loaded.
 */
public class DefinitionFactoryException extends TemplatingException {

	private static final long serialVersionUID = 1L;

	public DefinitionFactoryException(String message) {
		super(message);
	}

	public DefinitionFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
