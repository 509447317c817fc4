package com.welvinex.awf.validation.rules;

/**
 * Base of the rules for fields that may stay unfilled: null and the empty string pass, and only
 * other values are checked.
 */
public abstract class AbstractOptionalRule extends AbstractSimpleRule {

	@Override
	protected boolean doValidate(Object toValidate) {
		if (toValidate == null || "".equals(toValidate)) {
			return true;
		}
		return validateValue(toValidate);
	}

	protected abstract boolean validateValue(Object toValidate);

}
