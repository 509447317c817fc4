package com.welvinex.awf.codebook;

/**
 * Gives codebooks by name. The application supplies it as the bean {@code codebookFactory}.
 */
public interface CodebookFactory {

	/**
	 * @param name the codebook name
	 * @return the codebook
	 */
	Codebook getCodebook(String name);
}
