/*
 * JAXB fills these fields from the XML attributes of one attribute element by matching field
 * names. Any XML attribute that no field names is collected into parameters, keyed by its
 * qualified name.
 */
package com.welvinex.awf.web.view.templating.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * &lt;attribute name value|ref|path [rule]&gt;; with a rule, its other XML
 * attributes are the rule's parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttributeDto {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String value;

	@XmlAttribute
	private String ref;

	@XmlAttribute
	private String path;

	@XmlAttribute
	private String rule;

	/**
	 * Keys are QNames, so a parameter is found by its qualified name. For example, an XML
	 * attribute role="admin" sits under the QName whose local part is role.
	 */
	@XmlAnyAttribute
	private Map<QName, String> parameters = new HashMap<QName, String>();

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getRef() {
		return ref;
	}

	public String getPath() {
		return path;
	}

	public String getRule() {
		return rule;
	}

	public Map<QName, String> getParameters() {
		return parameters;
	}
}
