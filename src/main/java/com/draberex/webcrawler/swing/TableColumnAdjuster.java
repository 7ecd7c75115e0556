package com.draberex.webcrawler.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizes each column of a table to the wider of its header and its cells, kept within the column's
 * own minimum and maximum, so a column hidden at width 0 stays hidden.
 */
public class TableColumnAdjuster {

	private static final int SPACING = 6;

	private final JTable table;

	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}

	public void adjustColumns() {
		TableColumnModel columns = table.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			adjustColumn(i, columns.getColumn(i));
		}
	}

	private void adjustColumn(int index, TableColumn column) {
		int width = 0;
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null && table.getTableHeader() != null) {
			headerRenderer = table.getTableHeader().getDefaultRenderer();
		}
		if (headerRenderer != null) {
			Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, index);
			width = c.getPreferredSize().width;
		}
		for (int row = 0; row < table.getRowCount(); row++) {
			Component c = table.prepareRenderer(table.getCellRenderer(row, index), row, index);
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		width = Math.min(column.getMaxWidth(), Math.max(column.getMinWidth(), width + SPACING));
		// Marked as the column being resized, so the table layout keeps the width set here.
		if (table.getTableHeader() != null) {
			table.getTableHeader().setResizingColumn(column);
		}
		column.setWidth(width);
		column.setPreferredWidth(width);
	}
}
