package com.welvinex.awf.security.policy;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the permissions of all the collections of a {@link Permissions} object.
 */
final class PermissionsIterator implements Iterator<Permission> {

	private final Iterator<PermissionCollection> collections;

	private Iterator<Permission> current;

	PermissionsIterator(Iterator<PermissionCollection> collections) {
		this.collections = collections;
	}

	public boolean hasNext() {
		// skip collections that have no permissions
		while (current == null || !current.hasNext()) {
			if (!collections.hasNext()) {
				return false;
			}
			current = collections.next().iterator();
		}
		return true;
	}

	public Permission next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more permissions");
		}
		return current.next();
	}
}
