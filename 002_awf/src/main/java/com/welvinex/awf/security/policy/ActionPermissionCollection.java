package com.welvinex.awf.security.policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Permission collection for ActionPermission objects of a single
 * permission class.
 * 
 */
class ActionPermissionCollection extends AbstractPermissionCollection {
	static final long serialVersionUID = -4146639973294612126L;

	private List<Permission> permissions = new ArrayList<Permission>();

	private String permClassName;

	public ActionPermissionCollection() {
		super();
	}

	/**
	 * Returns true if the actions of the permission are covered by the
	 * permissions in this collection whose names imply its name.
	 */
	public boolean implies(Permission p) {
		if (!(p instanceof ActionPermission)) {
			return false;
		}
		// Only the class fixed by the first add can be implied. An empty collection implies
		// nothing.
		if (permClassName == null
				|| !p.getClass().getName().equals(permClassName)) {
			return false;
		}

		// Masks of several matching entries are combined. When 011 is wanted, an entry with 001
		// and another with 010 together imply it, though neither does alone.
		int desired = ((ActionPermission) p).getMask();
		int effective = 0;
		int needed = desired;

		Iterator<Permission> i = permissions.iterator();
		while (i.hasNext()) {
			ActionPermission x = (ActionPermission) i.next();
			// Entries that share no still-needed bit are skipped before their name is checked.
			if (((needed & x.getMask()) != 0) && x.impliesIgnoreMask(p)) {
				effective |= x.getMask();
				if ((effective & desired) == desired) {
					return true;
				}
				needed = (desired ^ effective);
			}
		}
		return false;
	}

	/**
	 * Adds a new ActionPermission object to this PermissionCollection.
	 * 
	 * @param p
	 *            the new ActionPermission object to be added to this
	 *            PermissionCollection.
	 * 
	 * @exception IllegalStateException
	 *                if this permission collection is marked as read-only.
	 * @exception IllegalArgumentException
	 *                if the permission parameter is not an ActionPermission
	 *                of the class already held by this collection.
	 */
	public void add(Permission p) {
		if (isReadOnly())
			throw new IllegalStateException(
					"attempt to add a Permission to a readonly PermissionCollection");

		// The first permission fixes the class, and later ones must have exactly that class name.
		if (permissions.size() == 0) {
			if (!(p instanceof ActionPermission)) {
				throw new IllegalArgumentException("invalid permission: " + p);
			}
			permClassName = p.getClass().getName();
		} else {
			if (!p.getClass().getName().equals(permClassName)) {
				throw new IllegalArgumentException("invalid permission: " + p);
			}
		}
		permissions.add(p);
	}

	public Iterator<Permission> iterator() {
		return permissions.iterator();
	}
}
