/*
 * Rejects strings that contain a space, a newline or a tab; null passes, and any non-string raises
 * ValidationException.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.ValidationException;

import java.util.Map;

public class NoSpacesRule extends AbstractSimpleRule implements JavaScriptRule {

	/**
	 * Only these three characters are searched, so a carriage return or a non-breaking space still
	 * passes.
	 */
	private static final String[] SPACE_CHARACTERS = {" ", "\n", "\t"};
	private static final String NO_SPACES_RULE = "nospaces";
	
	@Override
	protected boolean doValidate(Object toValidate) {
		if(toValidate == null){
			return true;
		}
		
		String strValue = null;
		if(toValidate instanceof String){
			strValue = (String)toValidate;
		}else{
			throw new ValidationException("Nospaces rule can validate Strings only but was "+ toValidate);
		}
		
		// One match anywhere in the string fails the value.
		for(int i = 0; i < SPACE_CHARACTERS.length; i++){
			if(strValue.indexOf(SPACE_CHARACTERS[i]) != -1){
				return false;
			}
		}
		
		return true;
	}
	

	@Override
	public String getCssClass(Object command) {
		return NO_SPACES_RULE;
	}

	@Override
	public Map<String, String> getConfigMap() {
		return null;
	}
	
}
