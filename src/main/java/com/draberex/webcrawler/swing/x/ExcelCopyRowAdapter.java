/*
 * Copies the selected table rows to the system clipboard as tab-separated text when Ctrl+C or
 * Ctrl+Insert is pressed in the focused table. The columns copied come from the inspector bean for
 * the frame's currently selected inspection filter, and they are read anew on each copy. The
 * constructor registers this listener on the table itself, so creating the adapter is all the
 * wiring needed.
 */
package com.draberex.webcrawler.swing.x;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.swing.EasyModeFrame;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * <code>Copy to clipboard</code> for JTable.
 */
public final class ExcelCopyRowAdapter implements ActionListener {

    private final JTable table;
    private final EasyModeFrame window;

    public ExcelCopyRowAdapter(JTable table, EasyModeFrame window) {
        this.table = table;
        this.window = window;
        // Both keystrokes fire on key press (false) and carry the "Copy" command that
        // actionPerformed checks before doing anything.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke copy2 = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK, false);
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Copy", copy2, JComponent.WHEN_FOCUSED);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!"Copy".equals(e.getActionCommand())) {
            return;
        }

        InspectorBean inspector = window.getInspectorBean();
        String filterCode = window.getSelectedInspectionFilterCode();
System.out.println("FILTER CODE: " + filterCode); // TODO: remove

        int[] rowsselected = table.getSelectedRows();
        int[] columns = inspector.getColumns(filterCode);
        boolean hasUrl = false;
        
        // hasUrl is true when the filter's columns include the URL column.
        for (int x : columns) {
            hasUrl |= x == Constants.URL_ADDRESS;
        }
        
        StringBuilder buf = new StringBuilder();

        for (int r : rowsselected) {
            // Selected indices are view indices, and converting them keeps the copied values
            // matched to the right rows when the table is sorted or filtered.
            int convertedRow = table.convertRowIndexToModel(r);
            
            // When the URL column is not among the filter's columns, it is prepended, so every
            // copied line still starts with that value.
            if (!hasUrl) {
                // keep it 1st by default
                buf.append(table.getModel().getValueAt(convertedRow, Constants.URL_ADDRESS))
                        .append("\t");
            }

            // Columns are written in the order the filter lists them. For example, filter columns
            // {A, B} without the URL column give "url TAB a TAB b" and a newline for each row,
            // with no tab after the last value.
            for (int c = 0; c < columns.length; c++) {
                buf.append(table.getModel().getValueAt(convertedRow, columns[c]));
                if (c < columns.length - 1) {
                    buf.append("\t");
                }
            }
            
            buf.append("\n");
        }

System.out.println("==== COPY ===="); // TODO: remove
System.out.println(buf); // TODO: remove

        StringSelection stsel = new StringSelection(buf.toString());
        // The selection object is also passed as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stsel, stsel);
    }
}
