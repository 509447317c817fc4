package com.welvinex.awf.web.mvc.bind;

import jakarta.servlet.ServletContext;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.web.bind.ServletRequestDataBinder;

/**
 * Data binder that knows its {@code ServletContext} and binds registered empty values to the
 * fields that the request leaves out, e.g. an unchecked set of checkboxes binds as an empty
 * collection.
 */
public class FormDataBinder extends ServletRequestDataBinder {

	private final ServletContext servletContext;

	private final Map<String, EmptyValueFactory> propertyEmptyValues = new LinkedHashMap<>();

	private final Map<Class<?>, EmptyValueFactory> typeEmptyValues = new LinkedHashMap<>();

	/**
	 * @param target the target object to bind onto
	 * @param objectName the name of the target object
	 * @param servletContext the servlet context
	 */
	public FormDataBinder(Object target, String objectName, ServletContext servletContext) {
		super(target, objectName);
		this.servletContext = servletContext;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Registers an empty value for a property.
	 * 
	 * @param factory the factory of the empty value
	 * @param property the property path
	 */
	public void addEmptyValue(EmptyValueFactory factory, String property) {
		propertyEmptyValues.put(property, factory);
	}

	/**
	 * Registers an empty value for all properties of a type.
	 * 
	 * @param factory the factory of the empty value
	 * @param type the property type
	 */
	public void addEmptyValue(EmptyValueFactory factory, Class<?> type) {
		typeEmptyValues.put(type, factory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.web.bind.WebDataBinder#doBind(org.springframework.beans.
	 * MutablePropertyValues)
	 */
	@Override
	protected void doBind(MutablePropertyValues mpvs) {
		for (Map.Entry<String, EmptyValueFactory> entry : propertyEmptyValues.entrySet()) {
			String property = entry.getKey();
			if (!mpvs.contains(property) && getPropertyAccessor().isWritableProperty(property)) {
				Class<?> type = getPropertyAccessor().getPropertyType(property);
				mpvs.add(property, entry.getValue().createEmptyObject(type));
			}
		}
		if (!typeEmptyValues.isEmpty()) {
			for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(getTarget().getClass())) {
				if (pd.getWriteMethod() == null || mpvs.contains(pd.getName())) {
					continue;
				}
				for (Map.Entry<Class<?>, EmptyValueFactory> entry : typeEmptyValues.entrySet()) {
					if (entry.getKey().isAssignableFrom(pd.getPropertyType())) {
						mpvs.add(pd.getName(), entry.getValue().createEmptyObject(pd.getPropertyType()));
						break;
					}
				}
			}
		}
		super.doBind(mpvs);
	}
}
