/*
 * Checks that a number or numeric text equals a configured long value, and exposes that value to
 * client-side checks and messages. onInit refuses a rule whose value was never set.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.ValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqualRule extends AbstractOptionalRule implements JavaScriptRule {
	
	private static final String EQUAL_RULE = "equal";
	
	private Long value;
	
	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	protected void onInit() {
		if(value == null){
			throw new ValidationException("Equal rule value not set.");
		}
	}

	@Override
	protected boolean validateValue(Object toValidate) {
		Number num = null;
		if(toValidate instanceof Number){
			// longValue drops any fraction, so 3.9 equals a configured 3.
			num = ((Number)toValidate).longValue();
		}else{
			// Other values go through their string form, so text such as " 42" or "4.2" cannot be
			// parsed and raises ValidationException rather than returning false.
			String stringValue = String.valueOf(toValidate);
			try {
				num = Long.parseLong(stringValue);
			} catch (NumberFormatException nfe) {
				throw new ValidationException("Equal rule can validate only values convertable to long type, " +
						"current value '"+toValidate+"' could not be converted!", nfe);
			}
		}
		return ((Long)num.longValue()).equals(value.longValue());
	}

	@Override
	public Map<String, String> getConfigMap() {
		Map<String, String> config = new HashMap<String, String>();
		config.put("value", value.toString());
		return config;
	}
	
	@Override
	public String getCssClass(Object command) {
		return EQUAL_RULE;
	}

	
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx){
		List<MessageArgument> args = super.getMessageArgs(ctx);
		// The value is appended at the index right after the inherited arguments.
		args.add(new MessageArgument(args.size(), String.valueOf(this.value)));
		return args;
	}
	
}
