package com.welvinex.awf.web.view.templating.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

/**
 * &lt;definition name path parent controller&gt; holding &lt;attribute&gt; and
 * &lt;set-parameter&gt; elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DefinitionDto {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String path;

	@XmlAttribute
	private String parent;

	@XmlAttribute
	private String controller;

	/**
	 * Null when the definition has no attribute elements.
	 */
	@XmlElement(name = "attribute")
	private List<AttributeDto> attributes;

	/**
	 * Null when the definition has no set-parameter elements.
	 */
	@XmlElement(name = "set-parameter")
	private List<SetParameterDto> setParameters;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getParent() {
		return parent;
	}

	public String getController() {
		return controller;
	}

	public List<AttributeDto> getAttributes() {
		return attributes;
	}

	public List<SetParameterDto> getSetParameters() {
		return setParameters;
	}
}
