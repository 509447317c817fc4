package com.welvinex.awf.web.vc.table.model;

/**
 * A cell of a table row; knows the column and the row it sits in.
 */
public class Cell extends AbstractElement
{
	private Column column;

	private Row row;

	public Column getColumn()
	{
		return column;
	}

	public void setColumn(Column column)
	{
		this.column = column;
	}

	public Row getRow()
	{
		return row;
	}

	public void setRow(Row row)
	{
		this.row = row;
	}
}
