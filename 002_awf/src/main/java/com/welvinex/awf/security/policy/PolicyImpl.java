package com.welvinex.awf.security.policy;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of <code>Policy</code>.
 * 
 * 
 */
public class PolicyImpl implements Policy
{
    /**
     * Created for the runtime class, so subclasses log under their own class name.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Dao to access permissions.
     */
    private PolicyDao dao;

    /**
     * The permission builder.
     */
    private PermissionBuilder permissionBuilder = new DefaultPermissionBuilder();

    /**
     * Set the dao.
     * 
     * @param dao
     *            the dao to set
     */
    public void setPolicyDao(final PolicyDao dao)
    {
        this.dao = dao;
    }

    /**
     * @param permissionBuilder
     *            the permissionBuilder to set
     */
    public void setPermissionBuilder(final PermissionBuilder permissionBuilder)
    {
        this.permissionBuilder = permissionBuilder;
    }

    /**
     * @return the dao
     */
    protected PolicyDao getPolicyDao()
    {
        return dao;
    }

    /**
     * @return the permission builder
     */
    protected PermissionBuilder getPermissionBuilder()
    {
        return permissionBuilder;
    }

    /**
     * @see com.welvinex.awf.security.policy.Policy#getAccessController(com.welvinex.awf.security.policy.Principal)
     */
    @Override
    public AccessController getAccessController(final Principal principal)
    {
        // The dao must be set through setPolicyDao first; if it is not, this line throws
        // NullPointerException.
        Set<PermissionRecord> permissionRecords = dao.getPermissionRecords(principal);
        return createAccessController(permissionRecords);
    }

    /**
     * @see com.welvinex.awf.security.policy.Policy#getAccessController(com.welvinex.awf.security.policy.Role)
     */
    @Override
    public AccessController getAccessController(final Role role)
    {
        Set<PermissionRecord> permissionRecords = dao.getPermissionRecords(role);
        return createAccessController(permissionRecords);
    }

    /**
     * Create the <code>AccessController</code> starting from a set of
     * <code>PermissionRecord</code>.
     * 
     * @param permissionRecords
     *            the set of <code>PermissionRecord</code>
     * @return the <code>AccessController</code>
     */
    protected AccessController createAccessController(final Set<PermissionRecord> permissionRecords)
    {
        // Grants and denials are kept in separate collections, and both are handed to the
        // controller. The record's granted flag alone decides which collection a permission joins.
        // An empty record set yields a controller with two empty collections.
        PermissionCollection granted = new Permissions();
        PermissionCollection denied = new Permissions();
        for (PermissionRecord record : permissionRecords) {
            Permission p = null;
            try {
                // Any failure here is rethrown as PolicyException, such as a type whose class
                // cannot be loaded or an error from the builder. One bad record therefore fails
                // the whole lookup instead of being skipped.
                p = toPermission(record);
            } catch (Exception e) {
                throw new PolicyException(e);
            }
            if (record.isGranted()) {
                granted.add(p);
            } else {
                denied.add(p);
            }
        }
        return new AccessControllerImpl(granted, denied);
    }

    /**
     * @see com.welvinex.awf.security.policy.Policy#grantPermissionToPrincipal(com.welvinex.awf.security.policy.Principal,
     *      com.welvinex.awf.security.policy.Permission)
     */
    @Override
    public void grantPermissionToPrincipal(final Principal principal, final Permission permission)
    {
        addPermissionToPrincipal(principal, permission, true);
    }

    /**
     * @see com.welvinex.awf.security.policy.Policy#denyPermissionToPrincipal(com.welvinex.awf.security.policy.Principal,
     *      com.welvinex.awf.security.policy.Permission)
     */
    @Override
    public void denyPermissionToPrincipal(final Principal principal, final Permission permission)
    {
        addPermissionToPrincipal(principal, permission, false);
    }

    /**
     * @see com.welvinex.awf.security.policy.Policy#addPermissionToPrincipal(com.welvinex.awf.security.policy.Principal,
     *      com.welvinex.awf.security.policy.Permission, boolean)
     */
    @Override
    public void addPermissionToPrincipal(final Principal principal, final Permission permission, final boolean grant)
    {
        // These checks run before anything is written, so an invalid call never reaches the dao.
        if (principal == null || permission == null) {
            throw new IllegalArgumentException("Principal and permission are both mandatory parameters!");
        }
        if (principal.getPrincipalId() == null) {
            throw new IllegalArgumentException("The Principal must have a defined principalId!");
        }
        // The role is passed as null because toPermissionRecord accepts exactly one of principal
        // and role.
        PermissionRecord record = toPermissionRecord(permission, grant, principal, null);
        dao.insertPermissionRecord(record);
    }

    /**
     * Transform a <code>PermissionRecord</code> into a
     * <code>Permission</code> object.
     * 
     * @param r
     *            the permission record to transform
     * @return the permission
     * @throws ClassNotFoundException
     *             if the class of the permission cannot be loaded
     */
    @SuppressWarnings("unchecked")
    protected Permission toPermission(final PermissionRecord r)
            throws ClassNotFoundException
    {
        // The type is loaded through the current thread's context class loader, so a permission
        // class need only be visible to that loader. The type is the class name stored by
        // toPermissionRecord. Moving or renaming a permission class makes older records fail here
        // with ClassNotFoundException.
        Class<? extends Permission> clazz = (Class<? extends Permission>) Thread.currentThread()
                .getContextClassLoader().loadClass(r.getType());
        return permissionBuilder.buildPermission(clazz, r.getName(), r.getActions());
    }

    /**
     * Transform a <code>Permission</code> object into a
     * <code>PermissionRecord<code>.
     * 
     * @param p
     *            the permission
     * @param grant
     *            true if access is granted, false otherwise
     * @param principal
     *            the principal
     * @param role
     *            the role
     * @return the permission record
     */
    protected PermissionRecord toPermissionRecord(final Permission p, final boolean grant, final Principal principal, final Role role)
    {
        PermissionRecord r = new PermissionRecord();
        // Exactly one of principal and role must be given; both or neither is rejected.
        if (principal != null) {
            r.setPrincipal(principal);
            if (role != null) {
                throw new IllegalArgumentException(
                    "Both principal and role cannot be specified, one of them must be null!");
            }
        } else {
            if (role == null) {
                throw new IllegalArgumentException(
                    "The principal or the role must be not null!");
            }
            r.setRole(role);
        }

        // The concrete runtime class name is stored so that toPermission can load and rebuild the
        // same type.
        r.setType(p.getClass().getName());
        // Name and actions are copied only when the permission implements the matching interface;
        // otherwise they stay unset on the record.
        if (p instanceof NamePermission) {
            r.setName(((NamePermission) p).getName());
        }
        if (p instanceof ActionPermission) {
            r.setActions(((ActionPermission) p).getActions());
        }
        r.setGranted(grant);
        return r;
    }

}
