/*
 * Lays out an HTML label in the center and a Close button at the bottom right, then sizes the
 * dialog to fit and centers it over the parent.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.WebCrawler;
import com.draberex.webcrawler.analytics.AnalyticsTracker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Names the program, its version and its web site.
 */
@SuppressWarnings("serial")
public class AboutDialog extends JDialog {

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, "About", modal);
		// The label renders its HTML, so each <br> starts a new line, giving three lines.
		JLabel text = new JLabel("<html><b>SEO Crawler</b><br>Version " + AnalyticsTracker.VERSION + "<br>" + WebCrawler.URL + "</html>");
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton btnClose = new JButton("Close");
		// Close disposes the dialog, which also ends a modal wait.
		btnClose.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnClose);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// pack must come first, since centering uses the packed size.
		pack();
		setLocationRelativeTo(parent);
	}
}
