package com.welvinex.awf.security.policy;

/**
 * A permission which can be granted or denied to a principal or a role.
 */
public interface Permission {

	/**
	 * Checks if the specified permission is implied by this permission.
	 * 
	 * @param permission
	 *            the permission to check.
	 * @return true if the specified permission is implied by this one.
	 */
	boolean implies(Permission permission);

	/**
	 * Returns a new, empty collection for storing permissions of this kind,
	 * or null if the permission has no collection of its own.
	 * 
	 * @return the new PermissionCollection or null.
	 */
	PermissionCollection newPermissionCollection();
}
