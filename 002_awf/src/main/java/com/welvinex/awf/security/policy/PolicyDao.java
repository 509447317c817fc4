package com.welvinex.awf.security.policy;

import java.util.Set;

/**
 * Persistence of the permission records of a {@link Policy}.
 */
public interface PolicyDao {

	/**
	 * @return the permission records of a principal.
	 */
	Set<PermissionRecord> getPermissionRecords(Principal principal);

	/**
	 * @return the permission records of a role.
	 */
	Set<PermissionRecord> getPermissionRecords(Role role);

	/**
	 * Stores a new permission record.
	 */
	void insertPermissionRecord(PermissionRecord record);
}
