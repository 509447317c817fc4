/*
 * Builds a two-column, two-row table model the way a rendering template would, then checks the
 * string values it exposes: counts, per-column data, the link from each cell to its column, and
 * the footer text.
 */
package com.welvinex.awf.web.vc.table.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TableModelTest {

	@Test
	void buildsWhatTheTemplateReads() {
		TableModel table = new TableModel();
		for (String title : new String[] { "Name", "Email" }) {
			Column column = new Column();
			column.setTitle(title);
			column.setFilterUrl("list?page=2");
			column.setImgRoot("/img");
			table.addColumn(column);
		}
		table.addRow(new Row("alice"));
		// isFirstIteration is true while only one row has been added and false once a second row
		// exists.
		assertTrue(table.isFirstIteration());
		// Cells go to the current row, the last one added, and the second cell ends up tied to the
		// second column.
		table.getCurrentRow().addCell(new Cell());
		table.getCurrentRow().addCell(new Cell());
		table.addRow(new Row("bob"));
		assertFalse(table.isFirstIteration());
		// Before a footer is set, the footer content is the empty string rather than null.
		assertEquals("", table.getFooterContent());
		Footer footer = new Footer();
		footer.setValue("2 users");
		table.setFooter(footer);

		Map<String, String> model = table.getModel();
		assertEquals("2", model.get("numColumns"));
		assertEquals("2", model.get("numRows"));
		assertEquals(2, table.getCurrentRow().getRowNumber());
		Cell cell = table.getRows().get(0).getCells().get(1);
		assertSame(table.getColumns().get(1), cell.getColumn());
		Map<String, String> email = cell.getColumn().getModel();
		assertEquals("1", email.get("columnNumber"));
		assertEquals("Email", email.get("title"));
		// From filterUrl list?page=2 the sort-down link is list?page=2&ascending=false, and from
		// imgRoot /img the sort-up icon is /img/icons/sort-asc.gif.
		assertEquals("list?page=2&ascending=false", email.get("sortDownUrl"));
		assertEquals("/img/icons/sort-asc.gif", email.get("sortUpIcon"));
		assertEquals("2 users", table.getFooterContent());
	}
}
