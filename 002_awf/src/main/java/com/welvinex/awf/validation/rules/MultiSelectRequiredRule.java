/*
 * Checks how many entries a string-array value holds against an inclusive minimum and maximum
 * count, and renders those counts as a client-side expression.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.ValidationException;

import java.util.Map;

public class MultiSelectRequiredRule extends AbstractSimpleRule implements JavaScriptRule {

	private static final String MULTI_SELECT_REQUIRED_RULE = "multiselect";
	
	/**
	 * Both default to 1, so exactly one selected entry passes.
	 */
	private int minSelected = 1;
	private int maxSelected = 1;
	
	/**
	 * There are no settings to check, so init does nothing.
	 */
	@Override
	protected void onInit() {
		
	}

	@Override
	protected boolean doValidate(Object toValidate) {
		// A null array counts as zero selections, which passes only when minSelected is 0.
		if(toValidate == null) {
			return minSelected == 0;
		} else {
			final String[] str;
			if(toValidate instanceof String[]) {
				str = (String[]) toValidate;
			} else {
				throw new ValidationException("multiselect rule validates only string arrays, but received " + toValidate);
			}
			return str.length >= minSelected && str.length <= maxSelected;
		}
	}

	/**
	 * With the defaults this yields multiselect:{min:1,max:1}.
	 */
	public String getJavaScriptExpression() {
		final StringBuilder	sb = new StringBuilder(MULTI_SELECT_REQUIRED_RULE);
		sb.append(":{min:").append(minSelected).append(",max:").append(maxSelected).append("}");
		return sb.toString();
	}
	
	@Override
	public String getCssClass(Object command) {
		return MULTI_SELECT_REQUIRED_RULE;
	}

	@Override
	public Map<String, String> getConfigMap() {
		return null;
	}

}
