/*
 * Gives table parts a back-reference to the owning TableModel, set when they are added.
 */
package com.welvinex.awf.web.vc.table.model;

public abstract class AbstractTableElement extends AbstractElement
{
	private TableModel table;

	public void setTable(TableModel table)
	{
		this.table = table;
	}

	public TableModel getTable()
	{
		return table;
	}
}
