/*
 * Converts between a codebook entity and its code text for form binding: setAsText looks the
 * entity up through the CodebookService for the configured class, and getAsText returns the
 * entity's code. The service must be set before any non-blank text is parsed.
 */
package com.welvinex.awf.web.mvc.bind;

import com.welvinex.awf.codebook.db.CodebookEntity;
import com.welvinex.awf.codebook.db.CodebookService;

import java.beans.PropertyEditorSupport;

import org.springframework.util.StringUtils;

/**
 * PropertyEditor for codebook entities.
 * 
 */
public class CodebookEntityEditor extends PropertyEditorSupport {

	private CodebookService codebookService;

	private Class<? extends CodebookEntity> clazz;

	public CodebookEntityEditor(Class<? extends CodebookEntity> clazz) {
		this.clazz = clazz;
	}

	public void setCodebookService(CodebookService codebookService) {
		this.codebookService = codebookService;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// Blank, empty or null text binds to null without calling the service, so getAsText then
		// yields "".
		if (!StringUtils.hasText(text)) {
			setValue(null);
		} else {
			setValue(codebookService.<CodebookEntity> getValueByCode(clazz, text));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	@Override
	public String getAsText() {
		CodebookEntity value = (CodebookEntity) getValue();
		if (value == null) {
			return "";
		} else {
			return value.getCode();
		}
	}
}
