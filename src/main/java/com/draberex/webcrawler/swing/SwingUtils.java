/*
 * Static Swing helpers: a global hook that keeps the application icons on every window that
 * becomes active, menu item builders, clearing a table, showing or hiding a column by its width,
 * and exporting table rows as tab-separated text. getTableData builds its column list with
 * getIntegers and exclude, then uses appendRowData to write one header line and one line per row.
 * initSwing must run before windows appear for the icon hook to reach them, and WebCrawler.ICONS
 * must hold at least one image.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.WebCrawler;

import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public final class SwingUtils {

	private SwingUtils() {
	}

	/**
	 * Initializes Swing. Does the following:
	 * <ul>
	 * <li>sets default window icon
	 * <li>sets a listener to activeWindow property to ensure set icon wasn't changed
	 * </ul>
	 */
	public static void initSwing() {
		// setting default icon
		UIManager.put("InternalFrame.icon", new ImageIcon(WebCrawler.ICONS.get(0)));

		// setting the listener
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Fires on every change of the active window; the active window is null when focus
				// leaves all of this application's windows.
				Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				if (window == null) {
					return;
				}

				List<Image> images = window.getIconImages();

				// A missing icon list or one of a different length is replaced outright.
				if (images == null || images.size() != WebCrawler.ICONS.size()) {
					window.setIconImages(WebCrawler.ICONS);
					return;
				}

				// Compares each icon by position; on the first mismatch the whole list is reset to
				// ICONS.
				for (int i = 0; i < WebCrawler.ICONS.size(); i++) {
					if (!WebCrawler.ICONS.get(i).equals(images.get(i))) {
						window.setIconImages(WebCrawler.ICONS);
						return;
					}
				}
			}
		};
		// Each call adds another listener, so initSwing is meant to run once.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow", listener);
	}

	public static JMenuItem createMenuItem(Action action, String text) {
		JMenuItem item = new JMenuItem(action);
		// Setting the text after construction overrides the name the item took from the action.
		item.setText(text);
		return item;
	}

	public static JCheckBoxMenuItem createCheckMenuItem(Action action, String text, boolean selected) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setText(text);
		item.setSelected(selected);
		return item;
	}

	public static void clearTable(JTable table) {
		// Only DefaultTableModel is cleared; any other model is left as it is. Firing the
		// data-changed event makes the table reload and show no rows.
		if (table.getModel() instanceof DefaultTableModel) {
			((DefaultTableModel) table.getModel()).getDataVector().clear();
			((DefaultTableModel) table.getModel()).fireTableDataChanged();
		}
	}

	public static void showColumn(TableColumn column) {
		if (column == null) {
			return;
		}

		// Width is limited to 75–775 pixels; the preferred width is looked up by model index, so
		// it follows the column's data rather than its current view position.
		column.setMinWidth(75);
		column.setMaxWidth(775);
		column.setWidth(Constants.getPreferredColumnWidth(column.getModelIndex()));
		column.setPreferredWidth(Constants.getPreferredColumnWidth(column.getModelIndex()));
	}

	public static void hideColumn(TableColumn column) {
		if (column == null) {
			return;
		}

		// Zero widths collapse the column but keep it in the column model; showColumn restores it.
		column.setMinWidth(0);
		column.setMaxWidth(0);
		column.setWidth(0);
		column.setPreferredWidth(0);
	}

	public static String getTableData(JXTable table, boolean allTable) {
		return getTableData(table, allTable, new int[0]);
	}

	public static String getTableData(JXTable table, boolean allTable, int[] excludedColumns) {
		// Row indices are view indices, and JXTable.getValueAt takes view coordinates, so the
		// output follows the current sort order.
		int[] selection = allTable ? getIntegers(0, table.getRowCount()) : table.getSelectedRows();

		// With no rows to export, the result is an empty string with no header line.
		if (selection.length == 0) {
			return ""; // NOI18N
		}

		StringBuilder buf = new StringBuilder();
		// Column indices are view indices too, so excludedColumns must use view positions; for
		// example, 4 columns with {1} excluded give [0, 2, 3].
		int[] columns = exclude(getIntegers(0, table.getColumnCount()), excludedColumns);

		// table header
		Object[] rowData = new Object[columns.length];
		// init array with column names
		for (int column = 0; column < columns.length; column++) {
			rowData[column] = table.getColumnName(columns[column]);
		}
		// append column names
		appendRowData(buf, rowData);

		// rowData is reused for the header and for every row, and it is overwritten in full on
		// each pass.
		for (int row : selection) {
			// now fill array with data
			for (int column = 0; column < columns.length; column++) {
				rowData[column] = table.getValueAt(row, columns[column]);
			}

			// append row
			appendRowData(buf, rowData);
		}

		return buf.toString();
	}

	public static void appendRowData(StringBuilder buf, Object[] rowData) {
		// Joins values with tabs and ends the line with a newline; a null value is written as
		// "null". rowData must not be empty, or the last-index access throws.
		for (int i = 0; i < rowData.length - 1; i++) {
			buf.append(rowData[i]).append('\t'); //NOI18N
		}
		buf.append(rowData[rowData.length - 1]).append('\n'); //NOI18N
	}

	/**
	 * Half-open range: getIntegers(2, 5) gives [2, 3, 4]; a to smaller than from throws
	 * NegativeArraySizeException.
	 */
	public static int[] getIntegers(int from, int to) {
		int[] ints = new int[to - from];

		int ndx = 0;
		for (int i = from; i < to; i++) {
			ints[ndx++] = i;
		}

		return ints;
	}

	/** Excludes all entries of <code>excluded</code> from <code>ints</code>. */
	public static int[] exclude(int[] ints, int[] excluded) {
		// Sized for the case where nothing is excluded, then trimmed to the kept count r.
		int[] res = new int[ints.length];
		int r = 0;
		for (int v : ints) {
			boolean contains = false;
			// Linear scan, so each value costs one pass over excluded; excluded values not present
			// in ints are ignored.
			for (int ex : excluded) {
				if (ex == v) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				res[r++] = v;
			}
		}

		// Returns the array without copying when nothing was removed; for example,
		// exclude([0,1,2,3], [1,5]) gives r = 3 and the copy [0, 2, 3].
		if (r == res.length) {
			return res;
		} else {
			int[] res2 = new int[r];
			System.arraycopy(res, 0, res2, 0, r);
			return res2;
		}
	}

}
