package com.welvinex.awf.web.vc;

import com.welvinex.awf.validation.JavaScriptRule;
import com.welvinex.awf.validation.rules.AbstractSimpleRule;
import com.welvinex.awf.validation.spring.BeanValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.PageContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * The client-side rules of one form field: the {@link JavaScriptRule}s declared on the field in
 * the validator whose id is the command name, nested rules included.
 */
public class ClientSideFieldConfig {

	private final Object command;

	private final List<AbstractSimpleRule> rules = new ArrayList<AbstractSimpleRule>();

	public ClientSideFieldConfig(PageContext pageContext, String commandName, String fieldName) {
		this.command = pageContext.findAttribute(commandName);
		WebApplicationContext ctx = RequestContextUtils.findWebApplicationContext(
				(HttpServletRequest) pageContext.getRequest(), pageContext.getServletContext());
		if (ctx != null && ctx.containsBean(commandName)) {
			Object validator = ctx.getBean(commandName);
			if (validator instanceof BeanValidator) {
				collectRules(((BeanValidator) validator).getValidator().getRules(), fieldName);
			}
		}
	}

	private void collectRules(List<AbstractSimpleRule> candidates, String fieldName) {
		for (AbstractSimpleRule rule : candidates) {
			if (rule instanceof JavaScriptRule && fieldName.equals(rule.getField())) {
				rules.add(rule);
			}
			collectRules(rule.getRules(), fieldName);
		}
	}

	/**
	 * The CSS classes of the field's rules separated by spaces, or null when it has none.
	 */
	public String getCssClass() {
		List<String> classes = new ArrayList<String>();
		for (AbstractSimpleRule rule : rules) {
			classes.add(((JavaScriptRule) rule).getCssClass(command));
		}
		return classes.isEmpty() ? null : String.join(" ", classes);
	}

	/**
	 * The JavaScript expressions of the field's rules separated by commas, such as
	 * "required:{},strlen:{max:20}", or null when it has none. Field tags hand it to their
	 * template under {@link TagUtils#FIELD_CHECKER_ATTR_NAME}.
	 */
	public String getJavaScriptExpression() {
		List<String> expressions = new ArrayList<String>();
		for (AbstractSimpleRule rule : rules) {
			expressions.add(rule.getJavaScriptExpression());
		}
		return expressions.isEmpty() ? null : String.join(",", expressions);
	}
}
