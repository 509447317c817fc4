package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.MessageArgument;
import com.welvinex.awf.validation.ValidationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.PropertyAccessorFactory;

/**
 * Base of the rules: checks one field of the command and, when the field passes, the nested
 * rules. A failure is reported to the context with the rule's message code and arguments.
 */
public abstract class AbstractSimpleRule {

	private String name;

	private String field;

	private List<AbstractSimpleRule> rules = new ArrayList<AbstractSimpleRule>();

	/**
	 * Init method of the rule beans.
	 */
	public void init() {
		onInit();
	}

	/**
	 * Checks the settings of the rule; does nothing unless overridden.
	 */
	protected void onInit() {
	}

	/**
	 * Validates the field and, only when it passes, the nested rules.
	 */
	public void validate(ValidationContext ctx) {
		if (!isValid(ctx)) {
			ctx.addFailure(field, getDefaultMessage(), getMessageArgs(ctx));
			return;
		}
		for (AbstractSimpleRule rule : rules) {
			rule.validate(ctx);
		}
	}

	protected boolean isValid(ValidationContext ctx) {
		return doValidate(getFieldValue(ctx));
	}

	/**
	 * The field is a bean property path on the command, such as "address.city".
	 */
	protected Object getFieldValue(ValidationContext ctx) {
		return PropertyAccessorFactory.forBeanPropertyAccess(ctx.getCommand()).getPropertyValue(field);
	}

	protected abstract boolean doValidate(Object toValidate);

	protected String getDefaultMessage() {
		return "validation." + getName() + ".message";
	}

	/**
	 * The first argument is the label of the field. Subclasses append theirs after it.
	 */
	protected List<MessageArgument> getMessageArgs(ValidationContext ctx) {
		List<MessageArgument> args = new ArrayList<MessageArgument>();
		args.add(new MessageArgument(0, ctx.getLabel(field)));
		return args;
	}

	/**
	 * The client-side expression of a {@link JavaScriptRule}: its CSS class followed by its
	 * config map, such as "strlen:{max:20}" or "required:{}".
	 */
	public String getJavaScriptExpression() {
		JavaScriptRule jsRule = (JavaScriptRule) this;
		StringBuilder sb = new StringBuilder(jsRule.getCssClass(null)).append(":{");
		Map<String, String> config = jsRule.getConfigMap();
		if (config != null) {
			for (Iterator<Map.Entry<String, String>> it = config.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				sb.append(entry.getKey()).append(':').append(entry.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
		}
		return sb.append('}').toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public List<AbstractSimpleRule> getRules() {
		return rules;
	}

	public void setRules(List<AbstractSimpleRule> rules) {
		this.rules = rules;
	}
}
