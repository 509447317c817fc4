package com.welvinex.awf.security.policy;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is an Hash implementation of a PermissionCollection.
 * 
 */
final class PermissionsHash extends AbstractPermissionCollection {
	/**
	 * Key is permission
	 */
	private Map<Permission, Permission> perms;

	public PermissionsHash() {
		// Hashtable rejects null keys, so adding or looking up null throws NullPointerException.
		perms = new Hashtable<Permission, Permission>(11);
	}

	/**
	 * Adds a permission to this permission collection.
	 * 
	 * @param permission
	 *            the Permission object to add.
	 */
	public void add(Permission permission) {
		// Keyed by the permission itself, so an equal permission replaces the stored one.
		perms.put(permission, permission);
	}

	/**
	 * Check and see if this collection of permissions implies the permissions
	 * expressed in "permission".
	 * 
	 * @param permission
	 *            the Permission object to compare.
	 * 
	 * @return true if "permission" is a proper subset of a permission in the
	 *         map, false if not.
	 */
	public boolean implies(Permission permission) {
		// Fast path for an equal entry, which is still asked whether it implies the permission.
		Permission p = perms.get(permission);
		if (p != null) {
			if (p.implies(permission))
				return true;
		}

		// check all permissions
		Iterator<Permission> it = iterator();
		while (it.hasNext()) {
			p = it.next();
			if (p.implies(permission))
				return true;
		}
		return false;
	}

	public Iterator<Permission> iterator() {
		return perms.values().iterator();
	}
}
