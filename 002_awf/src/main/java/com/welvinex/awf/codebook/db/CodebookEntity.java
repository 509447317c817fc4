package com.welvinex.awf.codebook.db;

/**
 * A codebook item kept in the database.
 */
public interface CodebookEntity {

	/**
	 * @return the code of the item
	 */
	String getCode();
}
