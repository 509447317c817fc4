/*
 * Passes when the value differs from the compared property's value; two nulls count as equal and
 * fail.
 */
package com.welvinex.awf.validation.rules;

public class NotEqualPropertyRule extends AbstractCompareRule {

	@Override
	protected boolean doValidate(Object toValidate, Object propertyValue) {
		if(toValidate == null) {
			return propertyValue != null;
		}
		return !toValidate.equals(propertyValue);
	}
	
}
