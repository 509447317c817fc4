package com.welvinex.awf.web.view.templating;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link AttributeContainer} that exposes parameter to specified container.
 * 
 */
public class SetParameter implements AttributeContainer {

	/**
	 * Scope names accepted by setScope. Matching is exact and case-sensitive, so "Request" is
	 * rejected.
	 */
	public static final String REQUEST_SCOPE_NAME = "request";

	public static final String MODEL_SCOPE_NAME = "model";
	
	public static final String SESSION_SCOPE_NAME = "session";
	
	public static final String APPLICATION_SCOPE_NAME = "application";
	/**
	 * Request scope.
	 */
	public static final int REQUEST_SCOPE = 0;

	/**
	 * Controller model scope.
	 */
	public static final int MODEL_SCOPE = 1;
	
	/**
	 * User session scope
	 */
	public static final int SESSION_SCOPE = 2;

	/**
	 * Application scope.
	 */
	public static final int APPLICATION_SCOPE = 3;
	
	/**
	 * Overwrite option - true, overwrite existing values.
	 */
	public static final String OVERWRITE_TRUE = "true"; 
	
	/**
	 * Overwrite option - false, do not overwrite existing values.
	 */
	public static final String OVERWRITE_FALSE = "false";

	/**
	 * Name of parameter to set.
	 */
	private String name;

	/**
	 * Value of the parameter to set. 
	 */
	private String value;

	/**
	 * Scope of parameter we expose to. 
	 */
	private int parameterScope = REQUEST_SCOPE;

	/**
	 * If true parameter will be overwritten if it is already present, otherwise parameter will be set only if it does not exist in target scope.
	 */
	private boolean overwriteFlag = true;

	/**
	 * Sets "name" property from associated tag.
	 * 
	 * @param name parameter name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Maps a scope name to its constant. Null or any other string throws IllegalArgumentException
	 * and leaves the current scope unchanged.
	 */
	public void setScope(String scope) {
		if (REQUEST_SCOPE_NAME.equals(scope)) {
			this.parameterScope = REQUEST_SCOPE;
		}
		else if (SESSION_SCOPE_NAME.equals(scope)) {
			this.parameterScope = SESSION_SCOPE;
		}
		else if (MODEL_SCOPE_NAME.equals(scope)) {
			this.parameterScope = MODEL_SCOPE;
		}
		else if (APPLICATION_SCOPE_NAME.equals(scope)) {
			this.parameterScope = APPLICATION_SCOPE;
		}
		else {
			throw new IllegalArgumentException("Unsupported parameterScope name '" + scope + "'.");
		}

	}

	/**
	 * Sets "value" property from associated tag.
	 * 
	 * @param value parameter value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Target scope of parameter.
	 * 
	 * @return one of the parameterScope constants
	 */
	public int getParameterScope() {
		return parameterScope;
	}

	/**
	 * Sets target scope of parameter.
	 * 
	 * @param scope valid scope const
	 */
	public void setParameterScope(int scope) {
		// The value is not checked here. An int outside 0..3 fails only later, when
		// exposeParameter reaches its default branch.
		this.parameterScope = scope;
	}

	/**
	 * Parameter name.
	 * 
	 * @return parameter name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Parameter value.
	 * 
	 * @return parameter value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Only the exact strings "true" and "false" are accepted. "TRUE", "yes" or null throw, and the
	 * current flag is kept.
	 */
	public void setOverwrite(String overwriteStr) {
		if (OVERWRITE_TRUE.equals(overwriteStr)) {
			this.overwriteFlag = true;
		}
		else if (OVERWRITE_FALSE.equals(overwriteStr)) {
			this.overwriteFlag = false;
		}
		else {
			throw new IllegalArgumentException("Unsupported overwriteFlag option '" + overwriteStr + "'.");
		}
	}

	/**
	 * Indicates whether parameter should be overwritten if it exists in target 
	 * scope. Otherwise parameter will be set only if it does not exist in target
	 * scope.
	 * 
	 * @return true if parameters should be overwritten, otherwise false.
	 */
	public boolean isOverwriteFlag() {
		return overwriteFlag;
	}

	/**
	 * Sets overwrite flag.
	 * 
	 * @param overwriteFlag true-overwrite existing parameters,
	 * false-do not overwrite existing parameters
	 */
	public void setOverwriteFlag(boolean overwriteFlag) {
		this.overwriteFlag = overwriteFlag;
	}

	@Override
	public Map<String, Attribute> processAttributes(ProcessingContext processingCtx) {
		// A null or empty name is rejected before any scope is touched, so nothing is written
		// anywhere.
		if (name == null || "".equals(name)) {
			throw new ProcessingException("Parameter name not set. Value: " + value);
		}

		exposeParameter(processingCtx);

		// real attributes are not processed
		return new HashMap<String, Attribute>();
	}

	/**
	 * For request, session and application scope, an existing attribute is kept when overwriteFlag
	 * is false. With overwrite on and a null value, the servlet API's setAttribute removes the
	 * attribute instead of storing null.
	 */
	protected void exposeParameter(ProcessingContext processingCtx) {
		Object param = null;
		switch (this.parameterScope) {
			case REQUEST_SCOPE:
				HttpServletRequest request = processingCtx.getRequest();
				param = request.getAttribute(name);
				// A null result means the attribute is absent, so it is set even when overwriting
				// is off.
				if (overwriteFlag || param == null) {
					request.setAttribute(name, value);
				}
				break;
			case MODEL_SCOPE:
				// new map for single value
				Map<String, Object> model = new HashMap<String, Object>();
				// For model scope, the overwrite decision is left to addToModel rather than
				// checked here.
				model.put(name, value);
				// resolve parameter to model
				processingCtx.addToModel(model, overwriteFlag);
				break;
			case SESSION_SCOPE:
				// getSession() creates a session if the request has none, so this scope can start
				// a session.
				HttpSession session = processingCtx.getRequest().getSession();
				param = session.getAttribute(name);
				if (overwriteFlag || param == null) {
					session.setAttribute(name, value);
				}
				break;
			case APPLICATION_SCOPE:
				ServletContext servletContext = processingCtx.getServletContext();
				param = servletContext.getAttribute(name);
				if (overwriteFlag || param == null) {
					servletContext.setAttribute(name, value);
				}
				break;
			// Only reachable through setParameterScope with an unknown int, because setScope never
			// stores one.
			default:
				throw new IllegalArgumentException("Unsupported parameterScope " + this.parameterScope);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("SetParameter(");
		buf.append("name=").append(name).append(", value=").append(value).append(")");
		return buf.toString();
	}

}
