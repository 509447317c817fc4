package com.welvinex.awf.security.policy;

/**
 * Builds a permission from the data of a {@link PermissionRecord}.
 */
public interface PermissionBuilder {

	/**
	 * @param permissionClass
	 *            the class of the permission
	 * @param name
	 *            the name of the permission or null
	 * @param actions
	 *            the actions of the permission or null
	 * @return the permission
	 * @throws PermissionBuildException
	 *             if the permission cannot be built
	 */
	Permission buildPermission(Class<? extends Permission> permissionClass, Object name, String actions);
}
