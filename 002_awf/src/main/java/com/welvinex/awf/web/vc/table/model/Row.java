/*
 * Represents one table row, wrapping its data object and collecting its cells in column order.
 */
package com.welvinex.awf.web.vc.table.model;

import java.util.ArrayList;
import java.util.List;

public class Row extends AbstractTableElement
{
	private Object rowObject;

	private int rowNumber;

	private List<Cell> cells = new ArrayList<Cell>();

	/**
	 * @param rowObject
	 */
	public Row(Object rowObject)
	{
		this.rowObject = rowObject;
	}

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
	}

	public Object getRowObject()
	{
		return rowObject;
	}

	/**
	 * Adds a cell to the table, also assigning the current column automatically.
	 * 
	 * @param cell
	 */
	public void addCell(Cell cell)
	{
		// The count of existing cells is the new cell's zero-based column index, e.g. two cells
		// present gives column 2; the row must already belong to a table with enough columns.
		int columnNumber = cells.size();
		Column currentColumn = getTable().getColumns().get(columnNumber);

		cell.setColumn(currentColumn);
		cell.setRow(this);
		cells.add(cell);
	}

	public List<Cell> getCells()
	{
		return cells;
	}
}
