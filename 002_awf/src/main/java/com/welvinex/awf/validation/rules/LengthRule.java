/*
 * Checks that a string's length lies within an inclusive minimum, maximum or both, and passes the
 * same bounds to client-side checks and to messages. onInit requires at least one bound,
 * non-negative values and min not above max.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;
import com.welvinex.awf.validation.ValidationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LengthRule extends AbstractOptionalRule implements JavaScriptRule {

	private static final String LENGTH_RULE = "strlen";
	

	/**
	 * Lengths are counted as String.length counts them, in UTF-16 chars, so a character outside
	 * the Basic Multilingual Plane counts as two.
	 */
	private Integer min;
	
	private Integer max;
	
	public void setMin(Integer min) {
		this.min = min;
	}
	
	public void setMax(Integer max) {
		this.max = max;
	}


	@Override
	protected void onInit() {
		if(min == null && max == null){
			throw new ValidationException("You have to specify either 'min' or 'max' variable for the length rule!");
		}
		if (this.min != null && this.min < 0) {
			throw new ValidationException("Value for 'min' variable in 'length' rule must be a positive integer");
		}
		if (this.max != null && this.max < 0) {
			throw new ValidationException("Value for 'max' variable in 'length' rule must be a positive integer");
		}
		if (this.min != null && this.max != null && this.min > this.max) {
			throw new ValidationException("Value for 'min' variable must not be greater than value for 'max' variable in 'length' rule");
		}
	}
	
	protected String getDefaultMessage() {
		String messagePart = null;
		// Only max gives max, only min gives min, and both give between. For example, min 2 and
		// max 10 with getName() returning x give validation.x.between.message.
		if(this.min == null)
			messagePart = "max";
		else if(this.max == null)
			messagePart = "min";
		else
			messagePart = "between";
		return "validation."+getName()+"."+messagePart+".message";
	}
	
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx){
		List<MessageArgument> args = super.getMessageArgs(ctx);
		// Both are always added, null or not, so min and max keep the same indexes whatever is
		// configured.
		args.add(new MessageArgument(args.size(), this.min));
		args.add(new MessageArgument(args.size(), this.max));
		return args;
	}

	@Override
	protected boolean validateValue(Object toValidate) {
		String str = null;
		if (toValidate instanceof String) {
			str = (String)toValidate;
		} else 	{
			throw new ValidationException("Lenght rule validates only strings, but was " + toValidate);
		}
		// Inclusive on both ends: with min 3 and max 5, abc and abcde pass while ab and abcdef
		// fail.
		if (this.min != null && str.length() < this.min) {
			return false;
		}
		if (this.max != null && str.length() > this.max) {
			return false;
		}
		return true;
	}
	
	@Override
	public String getCssClass(Object command) {
		return LENGTH_RULE;
	}

	@Override
	public Map<String, String> getConfigMap() {
		Map<String, String> config = new HashMap<String, String>();
		// Only the bounds that are set become entries, so a max-only rule sends just max.
		if (this.min != null) {
			config.put("min", min.toString());
		}
		if (this.max != null) {
			config.put("max", max.toString());
		}
		return config;
	}

}
