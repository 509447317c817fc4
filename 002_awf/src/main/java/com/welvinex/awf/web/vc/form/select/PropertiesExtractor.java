/*
 * Turns arbitrary beans into option items by reading two named properties through Spring's
 * BeanWrapper. Both property names are checked once, at construction, to be non-blank.
 */
package com.welvinex.awf.web.vc.form.select;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.Assert;

/**
 * This class is a simple bridge between complex objects and their representation within an option.
 */
public class PropertiesExtractor {

	private String idProperty;
	private String labelProperty;

	public PropertiesExtractor(String idProperty, String labelProperty) {
		Assert.hasText(labelProperty, "label property name must not be null or empty");
		Assert.hasText(idProperty, "id property name must not be null or empty");
		this.idProperty = idProperty;
		this.labelProperty = labelProperty;
	}

	public OptionItem extract(Object object) {
		OptionItem item = null;
		if (object != null) {
			BeanWrapper wrapper = new BeanWrapperImpl(object);
			// String.valueOf turns a null property value into the text "null". BeanWrapper throws
			// a BeansException if a property cannot be read, and a null object yields a null item.
			String id = String.valueOf(wrapper.getPropertyValue(idProperty));
			String label = String.valueOf(wrapper.getPropertyValue(labelProperty));
			item = new OptionItem(id, label);
		}
		return item;
	}

}
