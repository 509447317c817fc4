package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.domain.Entity;

import java.util.Collection;

import org.springframework.beans.propertyeditors.CustomCollectionEditor;

/**
 * PropertyEditor for a collection of entities. It delegates the binding of the ids to the
 * {@link EntityPropertyEditor}, which loads the entities through the {@link EntityLoader}.
 */
public class EntityCollectionPropertyEditor extends CustomCollectionEditor {

	private EntityPropertyEditor entityEditor;

	public EntityCollectionPropertyEditor(Class<? extends Collection> collectionType,
			Class<? extends Entity<?>> entityClass, EntityLoader entityLoader) {
		super(collectionType, true);
		this.entityEditor = new EntityPropertyEditor(entityClass, entityLoader);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.beans.propertyeditors.CustomCollectionEditor#alwaysCreateNewCollection()
	 */
	@Override
	protected boolean alwaysCreateNewCollection() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.springframework.beans.propertyeditors.CustomCollectionEditor#convertElement(java.lang.Object)
	 */
	@Override
	protected Object convertElement(Object element) {
		if (element instanceof String) {
			entityEditor.setAsText((String) element);
			return entityEditor.getValue();
		}
		return element;
	}

	@Override
	public String getAsText() {
		return DataBinderUtils.collectionAsText((Collection<?>) getValue(), entityEditor);
	}
}
