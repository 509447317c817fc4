package com.welvinex.awf.validation;

import com.welvinex.awf.validation.rules.AbstractSimpleRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rules declared for one command. Every rule is checked, in declaration order, and each
 * failure is collected.
 */
public class Validator {

	private String id;

	private String labelBase;

	private List<AbstractSimpleRule> rules = new ArrayList<AbstractSimpleRule>();

	public List<ValidationContext.Failure> validate(Object command, MessageResources messageResources, Locale locale) {
		ValidationContext ctx = new ValidationContext(command, labelBase, messageResources, locale);
		for (AbstractSimpleRule rule : rules) {
			rule.validate(ctx);
		}
		return ctx.getFailures();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabelBase() {
		return labelBase;
	}

	public void setLabelBase(String labelBase) {
		this.labelBase = labelBase;
	}

	public List<AbstractSimpleRule> getRules() {
		return rules;
	}

	public void setRules(List<AbstractSimpleRule> rules) {
		this.rules = rules;
	}
}
