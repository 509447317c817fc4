package com.welvinex.awf.security.policy;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * AllPermissionCollections are used to hold AllPermission instances.
 * 
 */
final class AllPermissionCollection extends AbstractPermissionCollection {
    static final long serialVersionUID = 1870839347022064598L;
    /**
     * Whether an AllPermission has been added.
     */
    private boolean allAllowed = false;

    public AllPermissionCollection() {
    }

    /**
     * Adds a permissions to this permission collection if it is an
     * AllPermission.
     * 
     * @param permission
     *            the Permission object to add.
     * 
     * @exception IllegalArgumentException
     *                - if the permission is not an AllPermission.
     * @exception IllegalStateException
     *                - if this permission collection is marked as read-only.
     */
    public void add(Permission permission) {
        // The type is checked before read-only, so a wrong type reports IllegalArgumentException
        // even on a frozen collection.
        if (!(permission instanceof AllPermission)) {
            throw new IllegalArgumentException("invalid permission: " + permission);
        }
        if (isReadOnly()) {
            throw new IllegalStateException("attempt to add a Permission to a readonly PermissionCollection");
        }
        // Only a flag is kept, so adding several AllPermissions has the same effect as adding one.
        allAllowed = true;
    }

    /**
     * Returns true for any permission once an AllPermission has been added.
     * 
     * @param permission
     *            the Permission to check.
     * 
     * @return true if the permission should be granted.
     */
    public boolean implies(Permission permission) {
        // The argument is never looked at, null included. The result is false until an
        // AllPermission is added and true for anything after.
        return allAllowed;
    }

    /**
     * Returns an iterator for all Permission instances of the permission
     * collection. Either none or exactly one instance of an AllPermission
     * instances is returned.
     * 
     * @return an iterator for all configured AllPermissions.
     */
    public Iterator<Permission> iterator() {
        return new Iterator<Permission>() {
            // Captured when the iterator is created, so a later add does not show up in it.
            private boolean hasNext = allAllowed;

            public boolean hasNext() {
                return hasNext;
            }

            public Permission next() throws NoSuchElementException {
                if (!hasNext) {
                    throw new NoSuchElementException("No more elements accessible via iterator!");
                }
                hasNext = false;
                // Returns a fresh instance, not the one added. Iteration yields at most one
                // element.
                return new AllPermission();
            }

            public void remove() {
                throw new UnsupportedOperationException("Remove is not supported on this collection!");
            }
        };
    }
}
