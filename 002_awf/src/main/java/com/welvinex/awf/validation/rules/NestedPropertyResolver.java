/*
 * Contract for reading a possibly nested property value from a target object.
 */
package com.welvinex.awf.validation.rules;

public interface NestedPropertyResolver {

	Object getNestedProperty(Object target, String property);

}
