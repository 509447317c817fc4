/*
 * Passes when the value equals the compared property's value, with two nulls counted as equal.
 */
package com.welvinex.awf.validation.rules;

public class EqualPropertyRule extends AbstractCompareRule {

	@Override
	protected boolean doValidate(Object toValidate, Object propertyValue) {
		if(toValidate == null) {
			return propertyValue == null;
		}
		return toValidate.equals(propertyValue);
	}
	
}
