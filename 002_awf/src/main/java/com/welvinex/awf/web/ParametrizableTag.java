package com.welvinex.awf.web;

/**
 * A tag that takes parameters from nested {@code ParamTag}s.
 */
public interface ParametrizableTag {

	/**
	 * Adds a parameter.
	 * 
	 * @param name the parameter name
	 * @param value the parameter value
	 */
	void addParameter(String name, Object value);
}
