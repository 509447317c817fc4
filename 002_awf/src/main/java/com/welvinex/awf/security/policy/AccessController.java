package com.welvinex.awf.security.policy;

/**
 * Decides on permissions for the principal or role it was created for.
 */
public interface AccessController {

	/**
	 * Checks that the permission is granted and not denied.
	 * 
	 * @param permission
	 *            the permission to check.
	 * @throws AccessControlException
	 *             if the permission is denied or not granted.
	 */
	void checkPermission(Permission permission) throws AccessControlException;

	/**
	 * Returns whether the permission is granted.
	 * 
	 * @param permission
	 *            the permission to check.
	 * @return true if granted, false if not granted.
	 * @throws AccessControlException
	 *             if the permission is explicitly denied.
	 */
	boolean hasPermission(Permission permission) throws AccessControlException;
}
