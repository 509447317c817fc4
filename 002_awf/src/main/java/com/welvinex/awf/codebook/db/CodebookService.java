package com.welvinex.awf.codebook.db;

/**
 * Gives codebook items. The application supplies it as the bean {@code codebookService}.
 */
public interface CodebookService {

	/**
	 * @param clazz the class of the codebook items
	 * @param code the code
	 * @return the item with the code
	 */
	<T extends CodebookEntity> T getValueByCode(Class<? extends T> clazz, String code);
}
