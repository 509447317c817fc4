package com.welvinex.awf.security.policy;

import java.io.Serializable;

/**
 * A principal (a user) which permission records belong to.
 */
public class Principal implements Serializable {

	private Long principalId;

	public Long getPrincipalId() {
		return principalId;
	}

	public void setPrincipalId(Long principalId) {
		this.principalId = principalId;
	}
}
