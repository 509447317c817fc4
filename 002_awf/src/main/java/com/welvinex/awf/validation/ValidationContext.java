package com.welvinex.awf.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What one validation run of a command works in: the command, the label base of its validator,
 * the message resources with the locale, and the failures the rules report.
 */
public class ValidationContext {

	private final Object command;

	private final String labelBase;

	private final MessageResources messageResources;

	private final Locale locale;

	private final List<Failure> failures = new ArrayList<Failure>();

	public ValidationContext(Object command, String labelBase, MessageResources messageResources, Locale locale) {
		this.command = command;
		this.labelBase = labelBase;
		this.messageResources = messageResources;
		this.locale = locale;
	}

	public Object getCommand() {
		return command;
	}

	/**
	 * The label of a field is the message under labelBase + "." + field, or under the field
	 * alone when there is no label base.
	 */
	public String getLabel(String field) {
		String code = (labelBase == null || labelBase.isEmpty()) ? field : labelBase + "." + field;
		return messageResources.getMessage(code, null, locale);
	}

	public void addFailure(String field, String messageCode, List<MessageArgument> args) {
		failures.add(new Failure(field, messageCode, args));
	}

	public List<Failure> getFailures() {
		return failures;
	}

	/**
	 * A field that failed a rule, with the rule's message code and arguments.
	 */
	public record Failure(String field, String messageCode, List<MessageArgument> args) {
	}
}
