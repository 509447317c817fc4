package com.welvinex.awf.web.mvc.bind;

import java.util.Collection;

import org.springframework.beans.propertyeditors.CustomCollectionEditor;

/**
 * PropertyEditor for a collection of codebook items. It delegates the actual binding to the
 * {@link CodebookItemEditor}, thus allowing both loading values by code and directly setting code
 * collection.
 */
public class CodebookCollectionPropertyEditor extends CustomCollectionEditor {

	private CodebookItemEditor codebookItemEditor;

	public CodebookCollectionPropertyEditor(Class<? extends Collection> collectionType,
			CodebookItemEditor codebookItemEditor) {
		super(collectionType, true);
		this.codebookItemEditor = codebookItemEditor;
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
		if (element == null) {
			return null;
		} if (element instanceof String) {
			String code = (String)element;
			codebookItemEditor.setAsText(code);
			return codebookItemEditor.getValue();
		} else {
			return element;
		}
	}

	@Override
	public String getAsText() {
		return DataBinderUtils.collectionAsText((Collection<?>) getValue(), codebookItemEditor);
	}
}
