package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * Checks a permission against a deny set and a grant set. A matching deny always wins over a
 * matching grant.
 */
public class AccessControllerImpl implements Serializable, AccessController {
    static final long serialVersionUID = 7949292831499667076L;

    /**
     * Holds the granted permissions
     */
    private final PermissionCollection grantedPermissions;

    /**
     * Holds the denied permissions
     */
    private final PermissionCollection deniedPermissions;

    public AccessControllerImpl(PermissionCollection grantedPermissions,
            PermissionCollection deniedPermissions) {
        if (grantedPermissions == null)
            throw new IllegalArgumentException(
                    "Param grantedPermissions must be not null!");
        if (deniedPermissions == null)
            throw new IllegalArgumentException(
                    "Param deniedPermissions must be not null!");

        // The collections are stored without copying, so setReadOnly below also freezes the
        // objects the caller still holds.
        this.grantedPermissions = grantedPermissions;
        this.deniedPermissions = deniedPermissions;

        // set both permissions collections to read only mode
        this.grantedPermissions.setReadOnly();
        this.deniedPermissions.setReadOnly();

    }

    /**
     * @throws AccessControlException
     * 
     * @see AccessController#checkPermission(Permission)
     */
    public void checkPermission(Permission permission) throws AccessControlException {
        // Deny is checked first so that an explicit denial holds even when a grant also implies
        // the permission.
        if (deniedPermissions.implies(permission)) {
            // the permission was denied
            throw new AccessControlException(permission, true);
        }

        if (grantedPermissions.implies(permission)) {
            // the permission was granted, everything is ok.
            return;
        }
        // the permission was not explicitely granted or denied
        throw new AccessControlException(permission, false);
    }

    /**
     * @throws AccessControlException
     * 
     * @see AccessController#hasPermission(Permission)
     */
    public boolean hasPermission(Permission permission) throws AccessControlException {
        // Unlike checkPermission, only an explicit denial throws here. A permission that is simply
        // not granted yields false.
        if (deniedPermissions.implies(permission)) {
            // the permission was denied
            throw new AccessControlException(permission, true);
        }

        if (grantedPermissions.implies(permission)) {
            // the permission was granted, everything is ok.
            return true;
        }
        // the permission was not explicitly granted
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("grantedPermissions = " + grantedPermissions);
        buf.append(", deniedPermissions = " + deniedPermissions);
        return buf.toString();
    }

}
