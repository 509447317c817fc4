/*
 * Reads a value from an object by parsing the property string as a Spring Expression Language
 * expression and evaluating it with the object as root, so a path such as address.city follows
 * getters.
 */
package com.welvinex.awf.validation.rules;

import com.welvinex.awf.validation.ValidationException;

import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Resolves nested properties by evaluating them as SpEL expressions on the target
 *
 */
public class DefaultNestedPropertyResolver implements NestedPropertyResolver {
	
	/**
	 * One parser is reused for every call, while each call builds a fresh evaluation context.
	 */
	private ExpressionParser parser = new SpelExpressionParser();

	public Object getNestedProperty(Object target, String property) {

		try {
			StandardEvaluationContext context = new StandardEvaluationContext(target);
			Expression expression = parser.parseExpression(property);
			return expression.getValue(context);
		} catch (Exception e) {
			throw new ValidationException("Unable to get nested property '" + property + "' on object " + target, e);
		}
	}

}
