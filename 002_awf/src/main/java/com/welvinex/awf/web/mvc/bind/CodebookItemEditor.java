/*
 * Picks, from the codebook class, an editor for plain String codes or one for codebook entities,
 * and forwards every PropertyEditor call to it. Value, text and listeners therefore live in that
 * inner editor, not in this object's own PropertyEditorSupport state. setCodebookService reaches
 * only the entity editor, because a String codebook needs no service.
 */
package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.codebook.db.CodebookEntity;
import com.welvinex.awf.codebook.db.CodebookService;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for codebook entities or codebook code (which is String). It delegates
 * the actual binding to underlying editor depending on the codebook type.
 *
 */
public class CodebookItemEditor extends PropertyEditorSupport {

	/**
	 * Every constructor path either replaces this default or throws, so it never handles a call.
	 */
	private PropertyEditor underlyingEditor = new CodebookCodeEditor();

	private Class<?> codebookClass;

	public CodebookItemEditor(Class<?> clazz) {
		codebookClass = clazz;
		// Only String itself or a CodebookEntity subtype is accepted. Any other class, such as
		// Integer, fails with IllegalArgumentException.
		if (clazz == String.class) {
			underlyingEditor = new CodebookCodeEditor();
		} else if (CodebookEntity.class.isAssignableFrom(clazz)) {
			underlyingEditor = new CodebookEntityEditor((Class<? extends CodebookEntity>) clazz);
		} else {
			throw new IllegalArgumentException("Unsupported codebook class " + clazz);
		}
	}

	public Class<?> getCodebookClass() {
		return this.codebookClass;
	}

	public void setCodebookService(CodebookService codebookService) {
		// For a String codebook this call does nothing.
		if (underlyingEditor instanceof CodebookEntityEditor) {
			((CodebookEntityEditor) underlyingEditor).setCodebookService(codebookService);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// CodebookCollectionPropertyEditor relies on this. It calls setAsText with each code and
		// then reads getValue, and both calls reach the same inner editor.
		underlyingEditor.setAsText(text);
	}

	@Override
	public String getAsText() {
		return underlyingEditor.getAsText();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		underlyingEditor.addPropertyChangeListener(listener);
	}

	@Override
	public Component getCustomEditor() {
		return underlyingEditor.getCustomEditor();
	}

	@Override
	public String getJavaInitializationString() {
		return underlyingEditor.getJavaInitializationString();
	}

	@Override
	public String[] getTags() {
		return underlyingEditor.getTags();
	}

	@Override
	public Object getValue() {
		return underlyingEditor.getValue();
	}

	@Override
	public boolean isPaintable() {
		return underlyingEditor.isPaintable();
	}

	@Override
	public void paintValue(Graphics gfx, Rectangle box) {
		underlyingEditor.paintValue(gfx, box);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		underlyingEditor.removePropertyChangeListener(listener);
	}

	@Override
	public void setValue(Object value) {
		// DataBinderUtils.collectionAsText sets each item here and then reads getAsText, so both
		// must go to the same inner editor.
		underlyingEditor.setValue(value);
	}

	@Override
	public boolean supportsCustomEditor() {
		return underlyingEditor.supportsCustomEditor();
	}
}
