/*
 * JAXB root of a definitions document: with FIELD access, JAXB binds the private list directly,
 * and each repeated definition child element becomes one DefinitionDto in it, in document order.
 */
package com.welvinex.awf.web.view.templating.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element &lt;definitions&gt; holding &lt;definition&gt; elements.
 */
@XmlRootElement(name = "definitions")
@XmlAccessorType(XmlAccessType.FIELD)
public class DefinitionsDto {

	@XmlElement(name = "definition")
	private List<DefinitionDto> definitions = new ArrayList<DefinitionDto>();

	/**
	 * Returns the field itself rather than a copy, so changes made through it change this DTO.
	 */
	public List<DefinitionDto> getDefinitions() {
		return definitions;
	}
}
