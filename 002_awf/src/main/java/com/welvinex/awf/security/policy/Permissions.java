package com.welvinex.awf.security.policy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is the default Permissions implementation.
 * 
 */

public final class Permissions extends AbstractPermissionCollection {
	static final long serialVersionUID = -1199965730700747510L;

	/**
	 * Key is permission class, value is PermissionCollection for that class.
	 */
	private Map<Class<? extends Permission>, PermissionCollection> perms;

	private PermissionCollection allPermission;

	/**
	 * Creates a new Permissions object containing no PermissionCollections.
	 */
	public Permissions() {
		// Holds one collection per permission class. 11 is only the initial capacity.
		perms = new HashMap<Class<? extends Permission>, PermissionCollection>(
				11);
		allPermission = null;
	}

	/**
	 * Adds a permission to the Permissions. The key for the hash is
	 * permission.getClass().
	 * 
	 * @param permission
	 *            the Permission object to add.
	 * 
	 * @exception IllegalStateException
	 *                - if this Permissions object has been marked readonly
	 */
	public void add(Permission permission) {
		if (isReadOnly())
			throw new IllegalStateException(
					"Attempt to add a Permission to a readonly Permissions object");

		// The collection is created on first use for the exact class. If that collection rejects
		// the permission, the exception comes from here, and the empty collection stays in the
		// map.
		PermissionCollection pc = getPermissionCollection(permission);
		pc.add(permission);

		// Remembered so that implies can answer from it before the per-class lookup.
		if (permission instanceof AllPermission) {
			allPermission = pc;
		}
	}

	/**
	 * Checks to see if the specified permission is implied by the collection of
	 * Permission objects held in this Permissions object.
	 * 
	 * @param permission
	 *            the Permission object to compare.
	 * 
	 * @return true if "permission" is implied by this Permissions collections.
	 */
	public boolean implies(Permission permission) {
		// short circuit if the "AllPermission" if present
		if (allPermission != null) {
			// Any added AllPermission grants everything, so no class-specific collection is
			// consulted.
			if (allPermission.implies(permission))
				return true;
		}

		// find permission collection
		PermissionCollection pc = getPermissionCollection(permission);
		return pc.implies(permission);
	}

	/**
	 * Returns an iterator for the collection.
	 * 
	 * @return an iterator over all the Permission objects.
	 */
	public Iterator<Permission> iterator() {
		return new PermissionsIterator(perms.values().iterator());
	}

	/**
	 * Returns an iterator for the collection restricted to the class of the
	 * specified Permission.
	 * 
	 * @param p
	 *            the Permission to restrict the iterator to.
	 * 
	 * @return an iterator over all the Permission objects held for the class
	 *         of the specified Permission.
	 */
	public Iterator<Permission> iterator(Permission p) {
		PermissionCollection pc = getPermissionCollection(p);
		return pc.iterator();
	}

	/**
	 * Looks for the PermissionCollection for the specific Permission class
	 * hashed in the Permissions map. Returns that PermissionCollection if found
	 * or creates a new PermissionCollection and returns that.
	 * 
	 * @param p
	 *            the Permission object to look for.
	 * 
	 * @return the PermissionCollection for the specific class of Permission
	 *         which matches the request.
	 */
	private PermissionCollection getPermissionCollection(Permission p) {
		// Keyed by the exact runtime class, matching the exact-class rule in NamePermission and
		// ActionPermission.
		Class<? extends Permission> c = p.getClass();

		PermissionCollection pc = null;
		// The lock covers only the lookup and insert. Adds to the returned collection run outside
		// it.
		synchronized (perms) {
			pc = perms.get(c);
			if (pc == null) {
				pc = p.newPermissionCollection();
				// A permission that supplies no collection of its own falls back to
				// PermissionsHash.
				if (pc == null) {
					pc = new PermissionsHash();
				}
				perms.put(c, pc);
			}
		}
		return pc;
	}
}
