/*
 * Turns a rule declaration element into an abstract root bean definition of the given class, with
 * init as its init method, registered under the element's name attribute. Being abstract it is
 * never created itself; it serves as the parent that ValidatorParser's child rule definitions
 * name.
 */
package com.welvinex.awf.validation.spring;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.SimplePropertyNamespaceHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RuleParser extends ValidationParserSupport
{
	private NamespaceHandler attributeHandler = new SimplePropertyNamespaceHandler();

	public BeanDefinition parse(Element element, ParserContext parserContext)
	{
		String ruleName = element.getAttribute("name");
		String className = element.getAttribute("class");
		BeanDefinitionBuilder ruleDefBuilder = BeanDefinitionBuilder.rootBeanDefinition(className);
		ruleDefBuilder.setAbstract(true);
		ruleDefBuilder.setInitMethodName("init");

		NamedNodeMap attributeMap = element.getAttributes();
		// Removes class from the element itself so the loop below does not apply it as a property;
		// name stays and becomes a name property.
		attributeMap.removeNamedItem("class");

		BeanDefinitionHolder definitionHolder = new BeanDefinitionHolder(ruleDefBuilder.getBeanDefinition(), "");
		for (int i = 0; i < attributeMap.getLength(); i++)
		{
			Node attr = attributeMap.item(i);
			// The holder wraps the builder's own definition, so each attribute decorated here,
			// such as minTime="08:00", becomes a property value on the definition registered
			// below.
			attributeHandler.decorate(attr, definitionHolder, parserContext);
		}
		BeanDefinition def = ruleDefBuilder.getBeanDefinition();
		parserContext.getRegistry().registerBeanDefinition(ruleName, def);
		return null;
	}

}
