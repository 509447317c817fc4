package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * Base of the permission collections, keeping the read-only flag.
 */
public abstract class AbstractPermissionCollection implements PermissionCollection, Serializable {

	/**
	 * Whether this collection is read-only.
	 */
	private boolean readOnly;

	public void setReadOnly() {
		readOnly = true;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
