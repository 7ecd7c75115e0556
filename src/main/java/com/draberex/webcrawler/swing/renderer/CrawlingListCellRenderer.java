package com.draberex.webcrawler.swing.renderer;

import com.draberex.webcrawler.Model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * List cell renderer for crawl entries. The method {@link #getListCellRendererComponent}
 * reconfigures and returns this same label for every cell.
 */
public final class CrawlingListCellRenderer
        extends JLabel implements ListCellRenderer<Model.CrawlInfo> {
	
	private static final long serialVersionUID = -106131002834120171L;

	/**
	 * Index 0 colors crawls still in progress, index 1 completed ones.
	 */
	public static final Color[] COLORS = {
		new Color(23, 23, 178),
		new Color(23, 178, 23)
	};

    // Background color of the parent list, used to invert colors on selection.
    private Color defaultBackgroundColor;

    public CrawlingListCellRenderer(JList<Model.CrawlInfo> parent) {
        setOpaque(true);
        setBorder(new EmptyBorder(0, 8, 0, 0));
        setPreferredSize(new Dimension(-1, 30));
        setFont(getFont().deriveFont(16.0F));
        defaultBackgroundColor = parent.getBackground();
    }
    
    @Override
    public Component getListCellRendererComponent(JList<? extends Model.CrawlInfo> list
    		, Model.CrawlInfo value, int index, boolean isSelected, boolean cellHasFocus) {
    	
    	// Zero remaining candidates counts as completed. Entries without status info (fetched < 0)
    	// are colored by candidates alone.
    	boolean completed = value.status.candidates == 0;
    	
    	// Selection swaps the colors: the status color fills the background and the list
    	// background becomes the text color.
    	if (isSelected) {
            setForeground(defaultBackgroundColor);
            setBackground(COLORS[completed ? 1 : 0]);
        } else {
            setForeground(COLORS[completed ? 1 : 0]);
            setBackground(defaultBackgroundColor);
        }
    	
    	// A negative fetched count means no status is known. It is checked first, so such entries
    	// always read "in progress" whatever candidates holds.
    	if (value.status.fetched < 0) {
    		// no status info - crawl can be continued
    		setText(value.dateTime + " - no info" + " - in progress" + " - can continue"); // NOI18N
    	} else if (value.status.candidates == 0) {
    		// completed successfully
    		setText(value.dateTime + " - " + value.status.fetched + " fetched" + " - completed"); // NOI18N
    	} else {
    		setText(value.dateTime + " - " + value.status.fetched + " fetched"
    				+ " - " + value.status.candidates + " to crawl" + " - in progress"); // NOI18N
    	}
    	
    	return this;
    }
    
}
