package com.welvinex.awf.web.view.templating;

/**
 * A definition to render or to insert is not known to the factory.
 */
public class DefinitionNotFoundException extends ProcessingException {

	private static final long serialVersionUID = 1L;

	public DefinitionNotFoundException(String message) {
		super(message);
	}
}
