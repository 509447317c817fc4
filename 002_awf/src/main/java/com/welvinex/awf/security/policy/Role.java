package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * A role which permission records belong to.
 */
public class Role implements Serializable {

	private Long roleId;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}
}
