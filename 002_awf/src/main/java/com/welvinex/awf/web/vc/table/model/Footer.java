package com.welvinex.awf.web.vc.table.model;

/**
 * The footer of a table; its value is the rendered footer content.
 */
public class Footer extends AbstractTableElement
{
	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
