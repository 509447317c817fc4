package com.welvinex.awf.web.view.templating;

import java.util.Map;

/**
 * Condition evaluated against the current request.
 */
public interface ConditionalRule {

	/**
	 * Configures the rule.
	 * 
	 * @param parameters rule parameters by name
	 */
	void init(Map<String, String> parameters);

	/**
	 * @param processingCtx current {@link ProcessingContext}
	 * @return true if the condition holds
	 */
	boolean evaluate(ProcessingContext processingCtx);
}
