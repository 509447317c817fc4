package com.welvinex.awf.security.policy;

/**
 * Holds the permissions granted and denied to principals and roles.
 */
public interface Policy {

	/**
	 * @return the access controller for the permissions of a principal.
	 */
	AccessController getAccessController(Principal principal);

	/**
	 * @return the access controller for the permissions of a role.
	 */
	AccessController getAccessController(Role role);

	/**
	 * Grants a permission to a principal.
	 */
	void grantPermissionToPrincipal(Principal principal, Permission permission);

	/**
	 * Denies a permission to a principal.
	 */
	void denyPermissionToPrincipal(Principal principal, Permission permission);

	/**
	 * Grants (grant = true) or denies (grant = false) a permission to a
	 * principal.
	 */
	void addPermissionToPrincipal(Principal principal, Permission permission, boolean grant);
}
