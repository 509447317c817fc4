package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;

import java.util.List;

/**
 * Base of the rules that compare the field with another property of the command, read through
 * the nested property resolver.
 */
public abstract class AbstractCompareRule extends AbstractSimpleRule {

	private String property;

	private NestedPropertyResolver nestedPropertyResolver = new DefaultNestedPropertyResolver();

	@Override
	protected boolean isValid(ValidationContext ctx) {
		Object propertyValue = nestedPropertyResolver.getNestedProperty(ctx.getCommand(), property);
		return doValidate(getFieldValue(ctx), propertyValue);
	}

	/**
	 * Compare rules need the other property, so they are checked only through
	 * {@link #doValidate(Object, Object)}.
	 */
	@Override
	protected boolean doValidate(Object toValidate) {
		throw new UnsupportedOperationException("A compare rule validates against a property");
	}

	protected abstract boolean doValidate(Object toValidate, Object propertyValue);

	/**
	 * The label of the other property follows the field's label.
	 */
	@Override
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx) {
		List<MessageArgument> args = super.getMessageArgs(ctx);
		args.add(new MessageArgument(args.size(), ctx.getLabel(property)));
		return args;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setNestedPropertyResolver(NestedPropertyResolver nestedPropertyResolver) {
		this.nestedPropertyResolver = nestedPropertyResolver;
	}
}
