package com.welvinex.awf.validation;

/**
 * Failure of the validation machinery itself, such as a misconfigured rule or a value of a type
 * the rule cannot check. A value that merely fails a rule is not an exception.
 */
public class ValidationException extends RuntimeException {

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
