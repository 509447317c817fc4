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
 * the actual binding to underlaying editor depending on the codebook type.
 *
 */
public class CodebookItemEditor extends PropertyEditorSupport {

	private PropertyEditor underlayingEditor = new CodebookCodeEditor();

	private Class<?> codebookClass;

	public CodebookItemEditor(Class<?> clazz) {
		codebookClass = clazz;
		if (clazz == String.class) {
			underlayingEditor = new CodebookCodeEditor();
		} else if (CodebookEntity.class.isAssignableFrom(clazz)) {
			underlayingEditor = new CodebookEntityEditor((Class<? extends CodebookEntity>) clazz);
		} else {
			throw new IllegalArgumentException("Unsupported codebook class " + clazz);
		}
	}

	public Class<?> getCodebookClass() {
		return this.codebookClass;
	}

	public void setCodebookService(CodebookService codebookService) {
		if (underlayingEditor instanceof CodebookEntityEditor) {
			((CodebookEntityEditor) underlayingEditor).setCodebookService(codebookService);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		underlayingEditor.setAsText(text);
	}

	@Override
	public String getAsText() {
		return underlayingEditor.getAsText();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		underlayingEditor.addPropertyChangeListener(listener);
	}

	@Override
	public Component getCustomEditor() {
		return underlayingEditor.getCustomEditor();
	}

	@Override
	public String getJavaInitializationString() {
		return underlayingEditor.getJavaInitializationString();
	}

	@Override
	public String[] getTags() {
		return underlayingEditor.getTags();
	}

	@Override
	public Object getValue() {
		return underlayingEditor.getValue();
	}

	@Override
	public boolean isPaintable() {
		return underlayingEditor.isPaintable();
	}

	@Override
	public void paintValue(Graphics gfx, Rectangle box) {
		underlayingEditor.paintValue(gfx, box);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		underlayingEditor.removePropertyChangeListener(listener);
	}

	@Override
	public void setValue(Object value) {
		underlayingEditor.setValue(value);
	}

	@Override
	public boolean supportsCustomEditor() {
		return underlayingEditor.supportsCustomEditor();
	}
}
