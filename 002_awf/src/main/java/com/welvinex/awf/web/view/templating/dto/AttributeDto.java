package com.welvinex.awf.web.view.templating.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * &lt;attribute name value|ref|path&gt;.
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
}
