package com.welvinex.awf.validation.spring;

import java.util.List;

import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * Base of the validation namespace parsers.
 */
public abstract class ValidationParserSupport implements BeanDefinitionParser
{
	/**
	 * The child elements of the given element in document order; text and comments are skipped.
	 */
	protected List<Element> getChildElements(Element element)
	{
		return DomUtils.getChildElements(element);
	}
}
