/*
 * Fails only for null or the empty string; any other value passes.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;

import java.util.Map;

public class RequiredRule extends AbstractSimpleRule implements JavaScriptRule {

	private static final String REQUIRED_RULE = "required";

	@Override
	protected boolean doValidate(Object toValidate) {
		
		if(toValidate == null){
			return false;
		}
		
		// if toValidate is empty string "" it is invalid
		if(toValidate instanceof String){
			String str = (String)toValidate;
			// Length decides, not trimmed content, so a single space passes.
			return str.length() != 0;
		}
		
		// Non-string values pass once they are non-null, an empty array or collection included.
		return true;
	}
	
	@Override
	public String getCssClass(Object command) {
		return REQUIRED_RULE;
	}
	
	@Override
	public Map<String, String> getConfigMap() {
		return null;
	}

}
