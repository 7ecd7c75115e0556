/*
 * Modal dialog that shows every stored crawl from the model in a read-only, sortable table and
 * lets the user open, delete or close. Open records the selected crawl in crawlingToOpen and hides
 * the dialog, so the caller reads getCrawlingToOpen afterwards and gets null if nothing was
 * opened. Delete removes the crawl from the model's storage and from the table's list, and the
 * dialog stays open. Because sorting reorders rows, each lookup of the selected crawl converts the
 * view row to a model row first.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.Model;
import com.draberex.webcrawler.Model.CrawlInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

public final class RecentCrawlsDialog extends JDialog {
	private static final long serialVersionUID = 667229367731247542L;

	public static final int START_NEW_CRAWLING = 1;

	public static final int CONTINUE_SELECTED_CRAWLING = 2;

	private CrawlsTableModel crawlsTableModel;
	private JXTable tblCrawlings;

	private JButton btnOpen;
	private JButton btnDelete;
	private JButton btnClose;

	/**
	 * Reads and removes entries directly in the list that the model returned, so deletions made
	 * here change that same list object.
	 */
	private final class CrawlsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 7072218612350788891L;
		private final List<CrawlInfo> list;

		public CrawlsTableModel(List<CrawlInfo> list) {
			this.list = list;
		}

		/**
		 * Removes the entry by equals, then tells the table that every row may have changed so
		 * that it reloads its row count and values.
		 */
		public void deleteCrawlAndRefresh(CrawlInfo crawl) {
			list.remove(crawl);
			fireTableDataChanged();
		}

		public CrawlInfo getCrawlInfo(int row) {
			return list.get(row);
		}

		@Override
		public int getRowCount() {
			return list.size();
		}

		/**
		 * Column order here fixes the indices that getValueAt switches on: 0 site, 1 date/time, 2
		 * status.
		 */
		private final String[] COLUMNS = new String[] { "Site", "Date / Time", "Status" };

		@Override
		public String getColumnName(int columnIndex) {
			// Any index past the last column gets an empty name instead of throwing.
			return columnIndex < COLUMNS.length ? COLUMNS[columnIndex] : "";
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			CrawlInfo crawl = list.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return crawl.status.domain;
				case 1:
					return crawl.dateTime;
				case 2:
					// A crawl with no candidates left counts as complete, whatever its fetched
					// count is.
					if (crawl.status.candidates == 0) {
						return "Complete";
					} else if (crawl.status.fetched < 0) {
						return "Incomplete (no general info)";
					} else {
						// Shows fetched against fetched plus remaining candidates; for example
						// fetched 40 and candidates 10 give "Incomplete ( 40 / 50 )".
						return "Incomplete ( " + crawl.status.fetched + " / " +
							(crawl.status.fetched + crawl.status.candidates) + " )";
					}
				default:
					return "";
			}
		}
	}

	/**
	 * Stays null unless Open is pressed with a row selected.
	 */
	private CrawlInfo crawlingToOpen = null;

	public RecentCrawlsDialog(Frame parent, final Model model) {
		super(parent, true);

		List<CrawlInfo> crawlings = model.getAllCrawlingInfo();

		tblCrawlings = new JXTable();
		tblCrawlings.setEditable(false);
		tblCrawlings.setShowGrid(true);
		// Sorting makes view row order differ from model row order; getSelectedCrawling handles
		// this.
		tblCrawlings.setSortable(true);

		tblCrawlings.setModel(crawlsTableModel = new CrawlsTableModel(crawlings));
		tblCrawlings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblCrawlings.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				// Open and Delete are enabled only while a row is selected.
				boolean enabled = tblCrawlings.getSelectedRow() >= 0;
				btnDelete.setEnabled(enabled);
				btnOpen.setEnabled(enabled);
			}
		});

		btnOpen = new JButton(new AbstractAction("Open") {
			private static final long serialVersionUID = 5953909906648433207L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CrawlInfo crawling = getSelectedCrawling();
				// Guards against an action fired with no row selected.
				if (crawling == null) {
					return;
				}

				crawlingToOpen = crawling;
				setVisible(false);
			}
		});
		btnOpen.setEnabled(false);

		btnDelete = new JButton(new AbstractAction("Delete Crawl") {
			private static final long serialVersionUID = 5953909906648433207L;

			@Override
			public void actionPerformed(ActionEvent e) {
				CrawlInfo crawling = getSelectedCrawling();
				if (crawling == null) {
					return;
				}

				// Storage is updated before the table list, so if deleteCrawling throws, the row
				// stays visible.
				model.deleteCrawling(crawling);
				crawlsTableModel.deleteCrawlAndRefresh(crawling);
			}
		});
		// Starts disabled because no row is selected at first.
		btnDelete.setEnabled(false);

		btnClose = new JButton(new AbstractAction("Close") {
			private static final long serialVersionUID = 5953909906648433207L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		// Open sits on the left, Delete in the center and Close on the right, with 16 pixels of
		// side padding.
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.setBorder(new EmptyBorder(0, 16, 8, 16));

		JPanel centerButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		centerButtons.add(btnDelete);

		buttons.add(btnOpen, BorderLayout.WEST);
		buttons.add(centerButtons, BorderLayout.CENTER);
		buttons.add(btnClose, BorderLayout.EAST);

		JPanel content = new JPanel(new BorderLayout());

		JPanel tableContent = new JPanel(new BorderLayout());
		tableContent.setBorder(new CompoundBorder(new EmptyBorder(8, 8, 8, 8), tableContent.getBorder()));
		tableContent.add(
			new JScrollPane(tblCrawlings, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
			BorderLayout.CENTER);

		content.add(tableContent, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(content);

		setPreferredSize(new Dimension(560, 400));
		// The title comes from the first crawl; before any crawl is stored the list is empty.
		setTitle(crawlings.isEmpty() ? "Recent Crawls" : crawlings.get(0).status.domain);

		pack();
		setLocationRelativeTo(parent);
	}

	public CrawlInfo getCrawlingToOpen() {
		return crawlingToOpen;
	}

	private CrawlInfo getSelectedCrawling() {
		int row = tblCrawlings.getSelectedRow();
		// A negative row means there is no selection.
		if (row < 0) {
			return null;
		}

		// Maps the view row to the model row; for example, after sorting by Site, view row 0 may
		// be model row 3.
		row = tblCrawlings.convertRowIndexToModel(row);

		return crawlsTableModel.getCrawlInfo(row);
	}

}
