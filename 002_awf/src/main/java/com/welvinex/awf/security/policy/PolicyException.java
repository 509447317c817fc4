package com.welvinex.awf.security.policy;

import com.welvinex.awf.security.SecurityException;

/**
 * Thrown when the policy cannot turn its records into permissions.
 */
public class PolicyException extends SecurityException {

	public PolicyException(Throwable cause) {
		super(cause);
	}
}
