package com.welvinex.awf.web.view.templating;

/**
 * {@link Attribute} holding one value and its type.
 */
public class AttributeImpl implements Attribute {

	/**
	 * The value is printed as it is.
	 */
	public static final int DIRECT = 0;

	/**
	 * The value is the path of a page to include.
	 */
	public static final int PATH = 1;

	/**
	 * The value is the name of a definition to include.
	 */
	public static final int REFERENCE = 2;

	private final String name;

	private final String value;

	private final int type;

	/**
	 * @param name attribute name
	 * @param value attribute value
	 * @param type one of DIRECT, PATH, REFERENCE
	 */
	public AttributeImpl(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isDirect() {
		return type == DIRECT;
	}

	@Override
	public boolean isReference() {
		return type == REFERENCE;
	}

	@Override
	public String getDirectValue() {
		return type == DIRECT ? value : null;
	}

	@Override
	public String getPathValue() {
		return type == PATH ? value : null;
	}

	@Override
	public String getReferenceValue() {
		return type == REFERENCE ? value : null;
	}

	@Override
	public String toString() {
		return "Attribute(name=" + name + ", value=" + value + ", type=" + type + ")";
	}
}
