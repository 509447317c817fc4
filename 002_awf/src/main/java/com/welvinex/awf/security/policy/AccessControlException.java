package com.welvinex.awf.security.policy;

/**
 * This exception is thrown when access to an object is denied. The exception
 * contains a reference to the permission which was checked, and whether it
 * was explicitly denied.
 * 
 */
public class AccessControlException extends com.welvinex.awf.security.SecurityException
{
    /**
     * The permission which was denied.
     */
    private Permission perm;

    /**
     * Set to true if the exception occurred because a permission was explicitly
     * denied, or false if the exception occurred because there was not enough
     * permissions to authorize the operation.
     */
    private boolean wasDenied;

    /**
     * Constructs the exception with the specified permission, and denial status.
     * 
     * @param p
     *            the Permission which was denied.
     * @param wasDenied
     *            set to <code>true</code> if the permission was denied, or <code>false</code> if there was not enough
     *            permissions to authorize the operation.
     */
    public AccessControlException(Permission p, boolean wasDenied)
    {
        // AccessControllerImpl passes true when a denied permission matched and false when nothing
        // granted it. The permission is stored as given, null included.
        perm = p;
        this.wasDenied = wasDenied;
    }

    /**
     * Gets the associated permission.
     * 
     * @return Permission
     */
    public Permission getPermission()
    {
        return perm;
    }

    /**
     * Returns true if the exception occurred because a permission was explicitly denied, or false if there was not
     * enough permissions to authorize the operation.
     * 
     * @return boolean
     */
    public boolean wasDenied()
    {
        return wasDenied;
    }
}
