package com.welvinex.awf.validation.spring;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Handler of the validation namespace: top-level {@code rule} and {@code validator} elements.
 * The elements inside a validator are read by {@link ValidatorParser} itself.
 */
public class ValidationNamespaceHandler extends NamespaceHandlerSupport
{
	public void init()
	{
		registerBeanDefinitionParser("rule", new RuleParser());
		registerBeanDefinitionParser("validator", new ValidatorParser());
	}
}
