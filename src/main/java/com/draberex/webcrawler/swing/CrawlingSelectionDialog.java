/*
 * Modal dialog that lists the given crawls and asks whether to start a new crawl or continue the
 * selected one. The constructor builds a single-selection list over the caller's list and two
 * buttons. Each button stores its option constant in selected and hides the dialog. Because the
 * dialog is modal, a caller that shows it is blocked until it is hidden, and can then read
 * getSelectedOption and getSelectedCrawling. Continue stays disabled until a list item is
 * selected.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.Model.CrawlInfo;
import com.draberex.webcrawler.swing.renderer.CrawlingListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class CrawlingSelectionDialog extends JDialog {
	private static final long serialVersionUID = 667329367731247542L;

	public static final int START_NEW_CRAWLING = 1;

	public static final int CONTINUE_SELECTED_CRAWLING = 2;

	private JList<CrawlInfo> lstCrawlings;

	private JButton btnStart;
	private JButton btnContinue;

	/**
	 * Wraps the caller's list without copying it and fires no change events, so the list should
	 * not change while the dialog is showing.
	 */
	private final class CrawlingListModel extends AbstractListModel<CrawlInfo> {
		private static final long serialVersionUID = 7072218614350788891L;
		private final List<CrawlInfo> list;

		public CrawlingListModel(List<CrawlInfo> list) {
			this.list = list;
		}

		@Override
		public int getSize() {
			return list.size();
		}

		@Override
		public CrawlInfo getElementAt(int index) {
			return list.get(index);
		}

	}

	/**
	 * Stays 0 if the dialog is closed from the window frame without pressing a button, which
	 * matches neither option constant.
	 */
	private int selected = 0;

	public CrawlingSelectionDialog(Frame parent, List<CrawlInfo> crawlings) {
		super(parent, true);

		final JList<CrawlInfo> list = new JList<CrawlInfo>();
		list.setCellRenderer(new CrawlingListCellRenderer(list));
		list.setModel(new CrawlingListModel(crawlings));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the interim events sent while the selection is still being changed, so the
				// button state is set once per final selection.
				if (e.getValueIsAdjusting()) {
					return;
				}

				// btnContinue is assigned later in this constructor; the listener reads the field
				// only when a selection event arrives.
				btnContinue.setEnabled(list.getSelectedValue() != null);
			}
		});

		btnStart = new JButton(new AbstractAction("Start new crawling") {
			private static final long serialVersionUID = 5663397810203686225L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = START_NEW_CRAWLING;
				setVisible(false);
			}
		});
		btnContinue = new JButton(new AbstractAction("Continue selected crawling") {
			private static final long serialVersionUID = 5953909906648433207L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selected = CONTINUE_SELECTED_CRAWLING;
				setVisible(false);
			}
		});
		// Starts disabled because the list opens with nothing selected.
		btnContinue.setEnabled(false);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 32, 8));
		buttons.add(btnStart);
		buttons.add(btnContinue);

		JPanel content = new JPanel(new BorderLayout());

		JPanel listContent = new JPanel(new BorderLayout());
		// Wraps the panel's current border in 8 pixels of empty padding on every side.
		listContent.setBorder(new CompoundBorder(new EmptyBorder(8, 8, 8, 8), listContent.getBorder()));

		// Kept in a field so getSelectedCrawling can read the selection after the dialog is
		// hidden.
		lstCrawlings = list;
		listContent.add(new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
		BorderLayout.CENTER);

		content.add(listContent, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(content);

		setPreferredSize(new Dimension(560, 400));
		// The title comes from the first crawl's domain, so crawlings must hold at least one entry
		// or get(0) throws.
		setTitle(crawlings.get(0).status.domain);

		// Packs first so the size is known before the dialog is placed relative to the parent.
		pack();
		setLocationRelativeTo(parent);
	}

	public int getSelectedOption() {
		return selected;
	}

	/**
	 * Returns null when nothing is selected; it is meaningful mainly after
	 * CONTINUE_SELECTED_CRAWLING was chosen.
	 */
	public CrawlInfo getSelectedCrawling() {
		return lstCrawlings.getSelectedValue();
	}

}
