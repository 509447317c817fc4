package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.domain.Entity;

/**
 * Loads entities by their id, as text. The application supplies it as the bean
 * {@code entityLoader}.
 */
public interface EntityLoader {

	/**
	 * @param entityClass the class of the entity
	 * @param id the entity id, as text
	 * @return the entity
	 */
	<T extends Entity<?>> T loadEntity(Class<T> entityClass, String id);
}
