package com.welvinex.awf.web.mvc.bind;

/**
 * Creates the value that {@link FormDataBinder} binds to a field the request leaves out.
 */
public interface EmptyValueFactory {

	/**
	 * @param fieldType the type of the field
	 * @return the empty value
	 */
	Object createEmptyObject(Class<?> fieldType);
}
