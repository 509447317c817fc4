package com.welvinex.awf.web.view.templating;

/**
 * Named attribute of a {@link Definition}. Its value is either direct text, the
 * path of a page to include or the name of a referenced definition.
 */
public interface Attribute {

	String getName();

	boolean isDirect();

	boolean isReference();

	/**
	 * @return the direct value, or null if the attribute is not direct
	 */
	String getDirectValue();

	/**
	 * @return the page path, or null if the attribute is not a page
	 */
	String getPathValue();

	/**
	 * @return the referenced definition name, or null if the attribute is not a
	 *         reference
	 */
	String getReferenceValue();
}
