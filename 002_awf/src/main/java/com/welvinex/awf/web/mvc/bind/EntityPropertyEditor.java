/*
 * Binds an entity property from its id text. setAsText asks the EntityLoader to load the
 * configured entity class by that text, and getAsText returns the entity's id as a string.
 */
package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.domain.Entity;

import java.beans.PropertyEditorSupport;

import org.springframework.util.StringUtils;

public class EntityPropertyEditor extends PropertyEditorSupport {

	private Class<? extends Entity<?>> entityClass;

	private EntityLoader entityLoader;

	public EntityPropertyEditor(Class<? extends Entity<?>> entityClass, EntityLoader entityLoader) {
		this.entityClass = entityClass;
		this.entityLoader = entityLoader;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (!StringUtils.hasText(text)) {
			setValue(null);
		} else {
			setValue(entityLoader.loadEntity(entityClass, text));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	@Override
	public String getAsText() {
		Entity<?> entity = (Entity<?>) getValue();
		// A null value and an entity that has no id yet both render as "", and setAsText turns
		// that text back into null.
		if (entity == null || entity.getEntityId() == null) {
			return "";
		} else {
			return entity.getEntityId().toString();
		}
	}
}
