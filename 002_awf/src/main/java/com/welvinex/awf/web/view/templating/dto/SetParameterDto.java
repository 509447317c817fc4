/*
 * Binds the name, value, scope and overwrite attributes of one set-parameter element to plain
 * strings by field access; an attribute missing from the element leaves its field null, and
 * nothing here converts or checks the values.
 */
package com.welvinex.awf.web.view.templating.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * &lt;set-parameter name value [scope] [overwrite]&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SetParameterDto {

	/**
	 * With no name given, each XML attribute takes the name of its field.
	 */
	@XmlAttribute
	private String name;

	@XmlAttribute
	private String value;

	@XmlAttribute
	private String scope;

	@XmlAttribute
	private String overwrite;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getScope() {
		return scope;
	}

	public String getOverwrite() {
		return overwrite;
	}
}
