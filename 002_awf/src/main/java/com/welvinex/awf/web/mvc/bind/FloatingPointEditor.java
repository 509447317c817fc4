package com.welvinex.awf.web.mvc.bind;

import java.beans.PropertyEditorSupport;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.springframework.util.NumberUtils;
import org.springframework.util.StringUtils;

/**
 * PropertyEditor for floating point numbers, parsed and formatted by the given
 * {@code NumberFormat}. The whole text has to be a number.
 */
public class FloatingPointEditor extends PropertyEditorSupport {

	private final Class<? extends Number> numberClass;

	private final NumberFormat numberFormat;

	private final boolean allowEmpty;

	/**
	 * @param numberClass the number class to create
	 * @param numberFormat the format to parse and format with
	 * @param allowEmpty if {@code true}, an empty or blank text becomes {@code null}
	 */
	public FloatingPointEditor(Class<? extends Number> numberClass, NumberFormat numberFormat,
			boolean allowEmpty) {
		this.numberClass = numberClass;
		this.numberFormat = numberFormat;
		this.allowEmpty = allowEmpty;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
	 */
	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		if (allowEmpty && !StringUtils.hasText(text)) {
			setValue(null);
			return;
		}
		String trimmed = text.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = numberFormat.parse(trimmed, position);
		if (number == null || position.getIndex() != trimmed.length()) {
			throw new IllegalArgumentException("Could not parse number: " + text);
		}
		setValue(number);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value) {
		if (value instanceof Number) {
			super.setValue(NumberUtils.convertNumberToTargetClass((Number) value, numberClass));
		} else {
			super.setValue(value);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	@Override
	public String getAsText() {
		Object value = getValue();
		return value == null ? "" : numberFormat.format(value);
	}
}
