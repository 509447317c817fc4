/*
 * Accepts text only if all of it matches a case-insensitive address pattern. The pattern is a
 * local part of letters, digits and listed special characters, an at-sign, and a domain part of
 * letters, digits, hyphens and dots.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailRule extends AbstractOptionalRule implements JavaScriptRule {

	private static final String EMAIL_RULE = "email";

	private static final String PREFIX = "(?i)^";
	private static final String SUFFIX = "$";
	private static final String LOCAL_PART_ALLOWED_SPECIAL_CHARACTERS = "!\\#\\$%&'\\*+\\-/=\\?^_`\\{|\\}~\\.";
	private static final String LOCAL_PART_ALLOWED_CHARACTERS = "[a-z0-9"+LOCAL_PART_ALLOWED_SPECIAL_CHARACTERS+"]";
	private static final String LOCAL_PART_DOES_NOT_START_WITH = "(?!^\\.)";
	private static final String LOCAL_PART_DOES_NOT_END_WITH = "(?!\\.@)";
	/**
	 * Each lookahead runs right after one local-part character is consumed, so a.b passes, a..b
	 * fails at the first dot, and a.@ fails before the at-sign.
	 */
	private static final String LOCAL_PART_DISALLOWED_PATTERNS = "(?!\\.\\.)";

	//No leading dot, no consecutive dots and no dot before the at-sign
	protected static final String LOCAL_PART = LOCAL_PART_DOES_NOT_START_WITH +
			"(" + LOCAL_PART_ALLOWED_CHARACTERS + LOCAL_PART_DISALLOWED_PATTERNS + LOCAL_PART_DOES_NOT_END_WITH + ")+";

	/**
	 * The domain part has no structure rules, so a single label or consecutive dots still match.
	 */
	private static final String DOMAIN_PART = "[a-z0-9-\\.]+";

	private static final String EMAILADDRESS = LOCAL_PART + "@" + DOMAIN_PART;

	private Pattern pattern = Pattern.compile(PREFIX + EMAILADDRESS + SUFFIX);


	@Override
	public String getCssClass(Object command) {
		return EMAIL_RULE;
	}

	/**
	 * Returns null: this rule passes no parameters to the client side.
	 */
	@Override
	public Map<String, String> getConfigMap() {
		return null;
	}

	@Override
	protected boolean validateValue(Object toValidate) {
		// matches() requires the whole value to fit, in line with the ^ and $ anchors.
		Matcher matcher = this.pattern.matcher((CharSequence) toValidate);
		return matcher.matches();
	}


}
