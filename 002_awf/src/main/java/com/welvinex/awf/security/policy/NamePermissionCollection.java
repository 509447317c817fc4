package com.welvinex.awf.security.policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a collection of NamePermission objects.
 * 
 */
class NamePermissionCollection extends AbstractPermissionCollection {
	static final long serialVersionUID = 739301742472979399L;

	private List<Permission> permissions = new ArrayList<Permission>();

	/**
	 * Once set it stays true, since nothing removes permissions.
	 */
	private boolean allAllowed = false;

	private String permClassName;

	public NamePermissionCollection() {
		super();
	}

	/**
	 * Adds a Permission to this Permission collection.
	 * 
	 * @param p
	 *            the permission to be added.
	 * 
	 * @exception IllegalArgumentException
	 *                if the permission to add is not a NamePermission of the
	 *                class already held by this collection.
	 * @exception IllegalStateException
	 *                - if this permission collection is marked as read-only.
	 */
	public void add(Permission p) {
		if (isReadOnly())
			throw new IllegalStateException(
					"attempt to add a Permission to a readonly PermissionCollection");

		// The first permission fixes the class, and later ones must match it exactly.
		if (permissions.size() == 0) {
			if (!(p instanceof NamePermission)) {
				throw new IllegalArgumentException("invalid permission: " + p);
			}
			permClassName = p.getClass().getName();
		} else {
			if (!p.getClass().getName().equals(permClassName)) {
				throw new IllegalArgumentException("invalid permission: " + p);
			}
		}

		// Added before the wildcard check, and duplicates are kept.
		permissions.add(p);

		// if we already know all is allowed, we don't have to check anymore
		if (allAllowed)
			return;

		// check if an all-allowed NamePermission is added
		Name name = ((NamePermission) p).getNameObject();
		// check for a TreeName
		if (name instanceof TreeName) {
			TreeName tn = (TreeName) name;
			// check if the Permission was created with the wildcards as name
			if (((NamePermission) p).getName().equals(
					String.valueOf(tn.getWildCardChar()))) {
				allAllowed = true;
			}
		}
	}

	/**
	 * Checks if the permission argument is implied by the permissions in this
	 * Permission collection.
	 * 
	 * @param permission
	 *            the permission to check.
	 * 
	 * @return true if the permission is implied by the permissions in this
	 *         collection.
	 */
	public boolean implies(Permission permission) {
		if (!(permission instanceof NamePermission)) {
			return false;
		}
		// The class check comes before allAllowed, so a wildcard only covers this collection's own
		// class.
		if (permClassName == null
				|| !permission.getClass().getName().equals(permClassName)) {
			return false;
		}

		// if all is allowed, we don't have to check anymore
		if (allAllowed)
			return true;

		Iterator<Permission> iter = permissions.iterator();

		while (iter.hasNext()) {
			Permission p = iter.next();
			// Linear scan that stops at the first entry implying the permission.
			if (p.implies(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an iterator over all the NamePermission objects in the
	 * container.
	 * 
	 * @return an iterator over all the NamePermission objects.
	 */

	public Iterator<Permission> iterator() {
		return permissions.iterator();
	}
}
