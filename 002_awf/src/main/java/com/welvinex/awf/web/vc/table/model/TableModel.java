/*
 * Keeps a table's columns and rows in insertion order and exposes counters and a string map that
 * templates render from. addColumn and addRow number each element and set its table
 * back-reference, which Row.addCell needs before cells can be added. Rows are built one at a time,
 * so getCurrentRow, getRowNumber and isFirstIteration describe the row most recently added, while
 * the last-iteration flag is set from outside.
 */
package com.welvinex.awf.web.vc.table.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model contains the logic around the structure and state of the table.
 * 
 */
public class TableModel extends AbstractElement
{
	private static final String MODEL_ID = "id";

	private static final String MODEL_CLASS = "class";

	private static final String MODEL_NUM_COLUMNS = "numColumns";

	private static final String MODEL_NUM_ROWS = "numRows";

	private static final String MODEL_NUM_ROWS_TOTAL = "numRowsTotal";
	
	private static final String MODEL_ALLOW_SELECT_ITEMS_ON_ALL_PAGES = "allowSelectItemsOnAllPages";

	private static final String MODEL_EMPTY_TABLE_TEXT = "emptyTableText";

	/**
	 * The model name for additional dynamic attributes coming in from the JSP.
	 */
	public static final String MODEL_DYNA_ATTRS = "dynaAttrs";

	public static final String MODEL_FOOTER_CONTENT = "footerContent";

	private Footer footer;

	private List<Column> columns = new ArrayList<Column>();

	private List<Row> rows = new ArrayList<Row>();

	/**
	 * Total number of rows in the table, or <code>null</code> if not set.
	 */
	private Integer numRowsTotal;

	private boolean allowSelectItemsOnAllPages = false;
	
	private boolean lastIteration = false;
	
	private String templateName;

	private String emptyTableText;

	/**
	 * The footer must be non-null; it is linked back to this table before being stored.
	 */
	public void setFooter(Footer footer)
	{
		footer.setTable(this);
		this.footer = footer;
	}

	public Footer getFooter()
	{
		return footer;
	}

	/**
	 * Returns an empty string rather than null when no footer is set.
	 */
	public String getFooterContent()
	{
		if (getFooter() == null)
		{
			return "";
		}
		else
		{
			return getFooter().getValue();
		}
	}

	public void addColumn(Column column)
	{
		// Columns are numbered from zero: the first added gets 0, the third gets 2.
		column.setColumnNumber(columns.size());
		column.setTable(this);
		columns.add(column);
	}

	public void addRow(Row row)
	{
		// Rows are numbered from one, unlike columns: the first added gets 1, so rowNumber equals
		// the row count right after adding.
		row.setRowNumber(rows.size() + 1);
		row.setTable(this);
		rows.add(row);
	}

	/**
	 * @return a reference to the explicitly configured columns.
	 */
	public List<Column> getColumns()
	{
		return columns;
	}

	public List<Row> getRows()
	{
		return rows;
	}

	/**
	 * Gives the row added last, or null before any row exists.
	 */
	public Row getCurrentRow()
	{
		if (rows.isEmpty())
		{
			return null;
		}
		return rows.get(rows.size() - 1);
	}

	public int getRowNumber()
	{
		return rows.size();
	}

	public Integer getModelNumRowsTotal()
	{
		return numRowsTotal;
	}

	public int getColumnNumber()
	{
		return columns.size();
	}

	public boolean isEmpty()
	{
		return rows.isEmpty();
	}

	/**
	 * True only while exactly one row has been added, i.e. while the first row is being filled.
	 */
	public boolean isFirstIteration()
	{
		return getRowNumber() == 1;
	}
	
	public void setLastIteration(boolean lastIteration)
	{
		this.lastIteration = lastIteration;
	}

	public boolean isLastIteration()
	{
		return lastIteration;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public String getTemplateName()
	{
		return templateName;
	}

	public void setEmptyTableText(String emptyTableText)
	{
		this.emptyTableText = emptyTableText;
	}

	public String getEmptyTableText()
	{
		return emptyTableText;
	}

	/**
	 * @return the total number of rows in the table - or <code>null</code> if that hasn't been defined.
	 */
	public Integer getNumRowsTotal()
	{
		return numRowsTotal;
	}

	public void setNumRowsTotal(Integer numRowsTotal)
	{
		this.numRowsTotal = numRowsTotal;
	}
	
	public boolean isAllowSelectItemsOnAllPages() 
	{
		return allowSelectItemsOnAllPages;
	}

	public void setAllowSelectItemsOnAllPages(boolean allowSelectItemsOnAllPages) 
	{
		this.allowSelectItemsOnAllPages = allowSelectItemsOnAllPages;
	}

	public Map<String, String> getModel()
	{
		// A fresh map is built per call; counts come from the list sizes, e.g. 3 columns and 2
		// rows give "3" and "2".
		Map<String, String> model = new HashMap<String, String>();

		model.put(MODEL_ID, getId());
		model.put(MODEL_CLASS, getCssClass());
		model.put(MODEL_NUM_COLUMNS, String.valueOf(getColumnNumber()));
		model.put(MODEL_NUM_ROWS, String.valueOf(getRowNumber()));
		// An unset total stays a null entry instead of the string "null".
		model.put(MODEL_NUM_ROWS_TOTAL, getModelNumRowsTotal() == null ? null : String
				.valueOf(getModelNumRowsTotal()));
		model.put(MODEL_EMPTY_TABLE_TEXT, getEmptyTableText());
		model.put(MODEL_ALLOW_SELECT_ITEMS_ON_ALL_PAGES, Boolean.toString(allowSelectItemsOnAllPages));
		

		return model;
	}
}
