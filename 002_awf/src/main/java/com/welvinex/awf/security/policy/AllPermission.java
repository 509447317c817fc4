package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * A permission which implies every other permission.
 */
public final class AllPermission implements Permission, Serializable {

	public AllPermission() {
	}

	/**
	 * @return always true.
	 */
	public boolean implies(Permission permission) {
		return true;
	}

	/**
	 * @return a new AllPermissionCollection.
	 */
	public PermissionCollection newPermissionCollection() {
		return new AllPermissionCollection();
	}
}
