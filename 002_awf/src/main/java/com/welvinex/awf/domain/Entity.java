package com.welvinex.awf.domain;

/**
 * A domain object with an identity.
 * 
 * @param <ID> the type of the id
 */
public interface Entity<ID> {

	/**
	 * @return the id, {@code null} while not stored
	 */
	ID getEntityId();
}
