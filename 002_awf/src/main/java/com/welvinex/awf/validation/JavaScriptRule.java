package com.welvinex.awf.validation;

import java.util.Map;

/**
 * A rule that is also checked in the browser. The CSS class marks the field for the client
 * script and the config map carries the rule's settings to it.
 */
public interface JavaScriptRule {

	String getCssClass(Object command);

	/**
	 * May return null when the rule has no settings.
	 */
	Map<String, String> getConfigMap();

}
