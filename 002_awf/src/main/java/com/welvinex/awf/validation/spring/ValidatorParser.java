/*
 * Builds bean definitions for a validator element and its nested rules. parse registers a plain
 * Validator holding id, labelBase and a rules list, then a BeanValidator under the element's id
 * that refers to it. Ordinary bean elements become rules as usual; any other element becomes a
 * child of the rule bean with the same name, with attributes as properties and children as nested
 * rules.
 */
package com.welvinex.awf.validation.spring;

import com.welvinex.awf.validation.Validator;

import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.SimplePropertyNamespaceHandler;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ValidatorParser extends ValidationParserSupport
{
	/**
	 * The plain Validator is registered under this prefix plus the id, such as
	 * "com.welvinex.awf.validation.Validator.userForm". The id itself names the BeanValidator
	 * that wraps it.
	 */
	private static final String RAW_VALIDATOR_PREFIX = Validator.class.getName() + ".";

	private NamespaceHandler attributeHandler = new SimplePropertyNamespaceHandler();

	public BeanDefinition parse(Element element, ParserContext parserContext)
	{
		BeanDefinitionBuilder beanValidatorBuilder = BeanDefinitionBuilder.rootBeanDefinition(BeanValidator.class);
		BeanDefinitionBuilder validatorBuilder = BeanDefinitionBuilder.rootBeanDefinition(Validator.class);

		String validatorId = element.getAttribute("id");
		validatorBuilder.addPropertyValue("id", validatorId);
		validatorBuilder.addPropertyValue("labelBase", element.getAttribute("labelBase"));

		// The returned elements become the validator's rules in the same order; with none, the
		// validator still gets an empty rules list.
		List<Element> ruleElements = getChildElements(element);
		parseInnerRules(ruleElements, validatorBuilder, parserContext);

		String rawValidatorId = RAW_VALIDATOR_PREFIX + validatorId;
		parserContext.getRegistry().registerBeanDefinition(rawValidatorId, validatorBuilder.getBeanDefinition());

		// Refers to the raw Validator by bean name, resolved when the BeanValidator is created.
		beanValidatorBuilder.addPropertyReference("validator", rawValidatorId);
		BeanDefinition def = beanValidatorBuilder.getBeanDefinition();
		parserContext.getRegistry().registerBeanDefinition(validatorId, def);
		return null;
	}

	protected BeanDefinition parseRule(Element ruleElement, ParserContext parserContext)
	{
		String namespace = ruleElement.getNamespaceURI();
		// Elements in the default beans namespace, such as bean, are read as ordinary bean
		// definitions and used as rules directly.
		if (parserContext.getDelegate().isDefaultNamespace(namespace))
		{
			BeanDefinitionHolder bean = parserContext.getDelegate().parseBeanDefinitionElement(ruleElement);
			return bean.getBeanDefinition();
		}

		String ruleName = ruleElement.getLocalName();
		NamedNodeMap attributeMap = ruleElement.getAttributes();
		// A generic rule element names its parent through the name attribute, which is removed so
		// it is not applied again as a property; otherwise the element's own name, e.g. time, is
		// the parent.
		if (ruleName.equals("rule"))
		{
			Attr attr = (Attr) attributeMap.getNamedItem("name");
			ruleName = attr.getValue();
			attributeMap.removeNamedItem("name");
		}

		// The child inherits class, init method and property values from the abstract definition
		// RuleParser registered under that name, and also gets the name as a property.
		BeanDefinitionBuilder ruleBuilder = BeanDefinitionBuilder.childBeanDefinition(ruleName);
		ruleBuilder.addPropertyValue("name", ruleName);

		BeanDefinitionHolder definitionHolder = new BeanDefinitionHolder(ruleBuilder.getBeanDefinition(), "");
		
		for (int i = 0; i < attributeMap.getLength(); i++)
		{
			Node attr = attributeMap.item(i);
			attributeHandler.decorate(attr, definitionHolder, parserContext);
		}

		List<Element> subRuleElements = getChildElements(ruleElement);
		
		// Only rules with child elements get a rules property, so a leaf rule keeps whatever rules
		// value its parent defines.
		if (subRuleElements.size() > 0)
			parseInnerRules(subRuleElements, ruleBuilder, parserContext);

		return ruleBuilder.getBeanDefinition();
	}

	private void parseInnerRules(List<Element> ruleElements, BeanDefinitionBuilder definitionBuilder,
					ParserContext parserContext)
	{
		ManagedList<BeanDefinition> ruleList = new ManagedList();
		for (Element ruleElement : ruleElements)
		{
			BeanDefinition ruleDefinition = parseRule(ruleElement, parserContext);
			ruleList.add(ruleDefinition);
		}

		definitionBuilder.addPropertyValue("rules", ruleList);
	}

}
