package com.welvinex.awf.codebook;

/**
 * A named list of values.
 */
public interface Codebook {

	/**
	 * @return the class of the items: {@code String} for plain codes, or a
	 *         {@link com.welvinex.awf.codebook.db.CodebookEntity} class
	 */
	Class<?> getCodebookClass();
}
