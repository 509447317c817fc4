package com.welvinex.awf.security.policy;

import java.util.Iterator;

/**
 * A collection of permissions which can be asked whether it implies a permission.
 */
public interface PermissionCollection {

	/**
	 * Adds a permission to this collection.
	 * 
	 * @param permission
	 *            the permission to add.
	 * @exception IllegalStateException
	 *                if this collection is marked as read-only.
	 */
	void add(Permission permission);

	/**
	 * Checks if the specified permission is implied by the permissions held in
	 * this collection.
	 * 
	 * @param permission
	 *            the permission to check.
	 * @return true if the permission is implied.
	 */
	boolean implies(Permission permission);

	/**
	 * @return an iterator over all the permissions of this collection.
	 */
	Iterator<Permission> iterator();

	/**
	 * Marks this collection as read-only. No permissions can be added after.
	 */
	void setReadOnly();

	/**
	 * @return true if this collection is marked as read-only.
	 */
	boolean isReadOnly();
}
