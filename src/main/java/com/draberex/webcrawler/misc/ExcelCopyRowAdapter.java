/*
 * Copies the selected rows of a results table to the system clipboard as tab-separated lines, a
 * layout spreadsheets paste into separate cells. The constructor binds Ctrl+C and Ctrl+Insert on
 * the focused table to this listener under the action command "Copy". On that command, the column
 * list comes from the frame's inspector for its selected code, and each selected view row is
 * mapped to its model row before its values are read.
 */
package com.draberex.webcrawler.misc;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.EasyModeFrame;
import com.draberex.webcrawler.beans.InspectorBean;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class ExcelCopyRowAdapter implements ActionListener {

	private final JTable table;
	private final EasyModeFrame window;

	public ExcelCopyRowAdapter(JTable jtable, EasyModeFrame window) {
		table = jtable;
		this.window = window;
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
		KeyStroke copy2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK, false);
		// Both keystrokes share the "Copy" command, which actionPerformed checks before doing
		// anything.
		jtable.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
		jtable.registerKeyboardAction(this, "Copy", copy2, JComponent.WHEN_FOCUSED);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("Copy".equals(e.getActionCommand())) {
			final InspectorBean inspector = window.getInspectorBean();
			final int[] rowsselected = table.getSelectedRows();
			final int[] columns = inspector.getColumns(window.getSelectedCode());
			boolean hasUrl = false;
			for (int x : columns) {
				// hasUrl records whether the URL column is already in the list, so it is not
				// written twice.
				hasUrl |= x == Constants.URL_ADDRESS;
			}
			StringBuilder sbf = new StringBuilder();
			// With no rows selected the loop is skipped and an empty string replaces the clipboard
			// contents.
			for (int r : rowsselected) {
				int convertedRow = table.convertRowIndexToModel(r);
				// the URL is always copied first, even when it is not among the shown columns
				if (!hasUrl) {
					sbf.append(table.getModel().getValueAt(convertedRow, Constants.URL_ADDRESS)).append("\t");
				}
				// Example: with columns STATUS_CODE and TITLE and no URL column, a row becomes
				// URL, tab, status code, tab, title, newline.
				for (int c = 0; c < columns.length; c++) {
					sbf.append(table.getModel().getValueAt(convertedRow, columns[c]));
					if (c < columns.length - 1) {
						sbf.append("\t");
					}
				}
				sbf.append("\n");
			}
			StringSelection stsel = new StringSelection(sbf.toString());
			// The selection serves as both the clipboard contents and their owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
		}
	}

}
