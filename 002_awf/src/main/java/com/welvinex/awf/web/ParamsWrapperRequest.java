package com.welvinex.awf.web;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * Request wrapper answering every parameter call from the given parameter map.
 */
public class ParamsWrapperRequest extends HttpServletRequestWrapper {

	private final Map<String, String[]> params;

	/**
	 * @param request the wrapped request
	 * @param params the parameters to answer with
	 */
	public ParamsWrapperRequest(HttpServletRequest request, Map<String, String[]> params) {
		super(request);
		this.params = params;
	}

	@Override
	public String getParameter(String name) {
		String[] values = params.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return Collections.unmodifiableMap(params);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(params.keySet());
	}

	@Override
	public String[] getParameterValues(String name) {
		return params.get(name);
	}
}
