package com.welvinex.awf.security.policy;

import com.welvinex.awf.security.SecurityException;

/**
 * Thrown when a permission cannot be built.
 */
public class PermissionBuildException extends SecurityException {

	public PermissionBuildException(String message, Throwable cause) {
		super(message, cause);
	}
}
