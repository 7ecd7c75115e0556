/*
 * Renders each inspection entry in a list as a large-font label showing its URL count and
 * description, coloured by severity. On selection, the severity colour and the list's background
 * swap between foreground and background.
 */
package com.draberex.webcrawler.swing.renderer;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.inspections.InspectionListEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * List cell renderer for inspection entries. The method
 * {@link #getListCellRendererComponent} reconfigures and returns this
 * same label for every cell.
 */
public final class InspectionListEntryCellRenderer
        extends JLabel
        implements ListCellRenderer<InspectionListEntry> {

    private static final long serialVersionUID = -106131002804120171L;

    // Background color of the parent list, used to invert colors on selection.
    private Color defaultBackgroundColor;

    public InspectionListEntryCellRenderer(JList<InspectionListEntry> parent) {
        setOpaque(true);
        setBorder(new EmptyBorder(0, 8, 0, 0));
        setPreferredSize(new Dimension(-1, 30));
        setFont(getFont().deriveFont(16.0F));
        // The background is read once here, so a later change to the list's background is not
        // picked up by this renderer.
        defaultBackgroundColor = parent.getBackground();
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends InspectionListEntry> list,
            InspectionListEntry value, int index, boolean isSelected, boolean cellHasFocus) {

        if (isSelected) {
            setForeground(defaultBackgroundColor);
            // The severity's ordinal indexes Constants.SEVERITY_COLORS, so that array needs one
            // colour per severity value in declaration order.
            setBackground(Constants.SEVERITY_COLORS[value.severity.ordinal()]);
        } else {
            setForeground(Constants.SEVERITY_COLORS[value.severity.ordinal()]);
            setBackground(defaultBackgroundColor);
        }

        // For an entry with three URLs the text reads "(3) " followed by the description returned
        // by Constants.
        setText("(" + value.urls.size() + ") " + Constants.getInspectionDescription(value));

        return this;
    }

}
