/*
 * Builds and drives the main crawler window: a URL bar with start, stop and pause controls, a
 * results table fed from the model's result list, a tabbed detail area for the selected result
 * row, an inspection list that narrows the results, and a status bar with a memory gauge. Crawl
 * progress reaches the window through a listener registered on the model in the constructor and
 * removed again in dispose. Selecting an inspection entry swaps which rows and columns the results
 * table shows, and selecting a result row fills the information and link tabs from that row's
 * bean. Starting a crawl, exporting and memory cleanup run in SwingWorker tasks away from the
 * event thread. The menu is built as an AWT menu bar on macOS and as a Swing menu bar on other
 * systems.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.Model;
import com.draberex.webcrawler.WebCrawler;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.inspections.InspectionListEntry;
import com.draberex.webcrawler.inspections.Severity;
import com.draberex.webcrawler.swing.filechooser.CSVFileFilter;
import com.draberex.webcrawler.swing.filechooser.XLSFileFilter;
import com.draberex.webcrawler.swing.renderer.InspectionListEntryCellRenderer;
import com.draberex.webcrawler.x.CrawlEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.SystemUtils;
import org.jdesktop.swingx.JXTable;

public class EasyModeFrame extends JFrame {
    /**
     * Tab indexes inside tpPageInfo. They match the order in which initComponents adds the tabs
     * (Information, Incoming links, Outgoing links), so reordering those addTab calls means
     * changing these values too. The fourth tab, "More details", is reached by the literal index
     * 3.
     */
    private static final int PAGE_INFO = 0;
    private static final int PAGE_INCOMING_LINKS = 1;
    private static final int PAGE_OUTGOING_LINKS = 2;

    /**
     * Base tab titles. The link table models append the link count to them, e.g. "Incoming links
     * (12)", and put the plain title back when no row is selected.
     */
    private static final String PAGE_INCOMING_LINKS_TITLE = "Incoming links";
    private static final String PAGE_OUTGOING_LINKS_TITLE = "Outgoing links";

    private final Model model;
    /**
     * Held so that dispose can unregister exactly the instance that the constructor registered
     * with the model.
     */
    private final ModelListener listener;

    /**
     * Static so both the news pane's hyperlink listener and OpenUrlInBrowserAction can use it. It
     * returns without doing anything when the AWT desktop is unavailable or cannot browse.
     */
    public static void openInBrowser(String url) {

        /*
         Open a URL in the user's default browser, if the desktop supports browsing.
         */
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

        if (desktop == null) {
            return;
        }

        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return;
        }

        // A malformed URI and a failed browser launch both end up in this catch, so neither gives
        // the user any feedback.
        try {
            desktop.browse(new URI(url.toString()));
        } catch (Exception e) { // do nothing
        }
    }

    /**
     * Swing action for the entries of the recently checked URLs menu. It only fills the URL field;
     * starting the crawl is left to the user.
     */
    private final class SetUrlAction extends AbstractAction {
        private final String url;

        public SetUrlAction(String url) {
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EasyModeFrame.this.tfURL.setText(url);
        }
    }

    /**
     * Counterpart of SetUrlAction for the macOS AWT menu, which takes plain ActionListeners
     * instead of Swing Actions.
     */
    private final class SetUrlActionListener implements ActionListener {
        private final String url;

        public SetUrlActionListener(String url) {
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EasyModeFrame.this.tfURL.setText(url);
        }
    }

    /**
     * Menu action for one look-and-feel name. Choosing the name the model already holds does
     * nothing; otherwise the name is stored in the model first, and then WebCrawler is given the
     * class name that Model.LOOK_AND_FEEL maps it to.
     */
    private final class SetLookAndFeelAction extends AbstractAction {
        private final String name;

        public SetLookAndFeelAction(String name) {
            this.name = name;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (EasyModeFrame.this.model.getLookAndFeel().equals(name)) {
                return;
            }
            String className = Model.LOOK_AND_FEEL.get(name);
            EasyModeFrame.this.model.setLookAndFeel(name);
            WebCrawler.setLookAndFeelAndShowApplication(className);
        }
    }

    /**
     * Popup action labelled "Open in browser". It opens the URL captured when the popup was built,
     * not whatever is selected when it fires.
     */
    private final class OpenUrlInBrowserAction extends AbstractAction {
        private final String url;

        public OpenUrlInBrowserAction(String url) {
            super("Open in browser");
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            openInBrowser(url);
        }
    }

    /**
     * Copies table text to the system clipboard through SwingUtils.getTableData. The popups pass
     * allTable false for their "Selection" entry and true for their "Table" entry. excludedColumns
     * lists model column indexes to leave out; the results table passes {0}, its hidden bean
     * column.
     */
    private final class CopyToClipboard extends AbstractAction {
        private final JXTable table;
        private final boolean allTable;
        private final int[] excludedColumns;

        /**
         * Convenience form that excludes no columns, used for the information and link tables.
         */
        public CopyToClipboard(JXTable table, boolean allTable) {
            this(table, allTable, new int[0]);
        }

        public CopyToClipboard(JXTable table, boolean allTable, int[] excludedColumns) {
            super("Copy to clipboard");
            this.table = table;
            this.allTable = allTable;
            this.excludedColumns = excludedColumns;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The StringSelection is passed both as the contents and as the clipboard owner.
            StringSelection selection = new StringSelection(SwingUtils.getTableData(table, allTable, excludedColumns));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }

    /**
     * Receives the model's crawl and memory events. Apart from onInspectionListUpdate, each
     * callback moves its component updates onto the event dispatch thread with invokeLater,
     * whatever thread the model calls from.
     */
    private final class ModelListener extends Model.ListenerAdapter {

        public ModelListener() {
        }

        @Override
        public void onMemoryStatus(int totalMemory, int maxMemory, int freeMemory) {
            SwingUtilities.invokeLater(() -> {
                // The update is skipped while the memory bar does not exist.
                if (EasyModeFrame.this.pbMemory == null) {
                    return;
                }
                EasyModeFrame.this.pbMemory.setMaximum(maxMemory);
                EasyModeFrame.this.pbMemory.setValue(totalMemory - freeMemory);
                EasyModeFrame.this.pbMemory.setString(String.format("%dM of %dM", totalMemory - freeMemory, maxMemory));
            });
        }

        @Override
        public void onInspectionListUpdate() {
            // Unlike the other callbacks, this fires the list change directly on the calling
            // thread, without invokeLater.
            EasyModeFrame.this.inspectionListModel.onModelChange();
        }

        @Override
        public void crawlerStarted() {
            // Resets the window for a new run. Clearing the inspection selection means the results
            // are no longer narrowed, Start/Stop now reads "Stop", and Pause appears. A maximum of
            // 0 draws an empty bar until the sitemap or crawl totals arrive.
            SwingUtilities.invokeLater(() -> {
                EasyModeFrame.this.lstInspectionResults.clearSelection();
                EasyModeFrame.this.btnStartStop.setText("Stop");
                EasyModeFrame.this.btnPause.setVisible(true);
                EasyModeFrame.this.pbProgress.setMaximum(0);
                EasyModeFrame.this.pbProgress.setValue(0);
                EasyModeFrame.this.pbProgress.setString("Preparing...");
                EasyModeFrame.this.lblStatus.setText("Preparing the crawler");
                // The incoming links tab is disabled while crawling. If it was showing, the view
                // moves to Information so that a disabled tab is not left selected.
                if (EasyModeFrame.this.tpPageInfo.getSelectedIndex() == PAGE_INCOMING_LINKS) {
                    EasyModeFrame.this.tpPageInfo.setSelectedIndex(PAGE_INFO);
                }
                EasyModeFrame.this.tpPageInfo.setEnabledAt(PAGE_INCOMING_LINKS, false);
                // Reloads the full result list with a full data change and shows every column
                // except 0.
                EasyModeFrame.this.resultTableModel.onResultModelChange();
                // Each prepare method returns at once for a null menu. Only the active platform's
                // menu field is ever set, so one of these two calls does nothing.
                prepareRecentlyCheckedUrlsMenu(EasyModeFrame.this.miRecentlyCheckedUrls);
                prepareRecentlyCheckedUrlsMenuMac(EasyModeFrame.this.miRecentlyCheckedUrlsMac);
                // Re-enables the button that onStartStopCrawling disabled while the crawl was
                // being launched.
                EasyModeFrame.this.btnStartStop.setEnabled(true);
            });
        }

        @Override
        public void robotsCompleted() {
            SwingUtilities.invokeLater(() -> {
                EasyModeFrame.this.pbProgress.setString("Done with robots.txt");
                EasyModeFrame.this.lblStatus.setText("Processed robots.txt");
            });
        }

        @Override
        public void sitemapTaskCompleted(String url, int completed, int total) {
            SwingUtilities.invokeLater(() -> {
                // Sitemap progress reuses the main bar: 3 of 10 sitemaps done shows 3/10 filled
                // and "Sitemap 3 / 10".
                EasyModeFrame.this.pbProgress.setMaximum(total);
                EasyModeFrame.this.pbProgress.setValue(completed);
                EasyModeFrame.this.pbProgress.setString("Sitemap " + String.format("%d / %d", completed, total));
                EasyModeFrame.this.lblStatus.setText("Processed " + url);
            });
        }

        @Override
        public void sitemapsCompleted() {
            SwingUtilities.invokeLater(() -> {
                EasyModeFrame.this.pbProgress.setString("Done with sitemaps");
                EasyModeFrame.this.lblStatus.setText("Done with sitemaps");
            });
        }

        @Override
        public void crawlTaskCompleted(CrawlEvent event, boolean error, int completed, int total) {
            SwingUtilities.invokeLater(() -> {
                // Passing null keeps the current list, which may be an inspection entry's URLs, so
                // the only event fired here is a row insertion when that list has grown.
                // Refreshing the incoming links re-reads the selected bean's list, which can grow
                // while other pages are crawled, and updates the count in the tab title.
                EasyModeFrame.this.resultTableModel.onModelChange(null);
                EasyModeFrame.this.incomingLinksTableModel.refresh();
                EasyModeFrame.this.pbProgress.setMaximum(total);
                EasyModeFrame.this.pbProgress.setValue(completed);
                EasyModeFrame.this.pbProgress.setString("Link " + String.format("%d / %d", completed, total));
                // A null bean means the page could not be fetched, so the event's raw URL is
                // shown. Otherwise the bean's address is used.
                EasyModeFrame.this.lblStatus.setText(event.bean == null ? "Failure for " + event.url : "Inspecting " + event.bean.getUrlAddress());
            });
        }

        @Override
        public void crawlerPaused(int completed, int total) {
            SwingUtilities.invokeLater(() -> {
                // The pause has taken effect, so the two buttons that onPauseCrawling disabled
                // come back. Pause now reads "Resume", and the bar shows progress such as "Paused
                // (40/120)".
                EasyModeFrame.this.btnStartStop.setEnabled(true);
                EasyModeFrame.this.btnPause.setEnabled(true);
                EasyModeFrame.this.btnPause.setText("Resume");
                EasyModeFrame.this.pbProgress.setString("Paused (" + completed + "/" + total + ")");
                EasyModeFrame.this.lblStatus.setText(EasyModeFrame.this.model.getProjectBean().getSiteURL() + " crawling paused!");
            });
        }

        @Override
        public void crawlerCompleted(boolean interrupted, int completed, int total) {
            SwingUtilities.invokeLater(() -> {
                // Returns the window to idle. The incoming links tab becomes usable again, Pause
                // is hidden and reset, and an interrupted run keeps its counts, e.g. "Interrupted
                // (40/120)". A finished run just says "Finished".
                EasyModeFrame.this.tpPageInfo.setEnabledAt(PAGE_INCOMING_LINKS, true);
                EasyModeFrame.this.btnStartStop.setText("Start");
                EasyModeFrame.this.btnStartStop.setEnabled(true);
                EasyModeFrame.this.btnPause.setText("Pause");
                EasyModeFrame.this.btnPause.setVisible(false);
                EasyModeFrame.this.pbProgress.setString(interrupted ? "Interrupted (" + completed + "/" + total + ")" : "Finished");
                EasyModeFrame.this.lblStatus.setText(EasyModeFrame.this.model.getProjectBean().getSiteURL() + " crawling completed!");
            });
        }
    }

    /**
     * Adapts a list of ResultBean to the results table. The list reference switches between the
     * model's full result list and an inspection entry's URL list. modelSize is the row count last
     * announced to the table, so growth of the same list can be reported as an insertion of only
     * the new rows instead of a full reload.
     */
    private final class ResultTableModel extends AbstractTableModel {
        private List<ResultBean> list;
        private int modelSize = 0;

        public ResultTableModel(List<ResultBean> list) {
            this.list = list;
            modelSize = this.list.size();
        }

        /**
         * Always switches to the model's full result list with a full data change, then makes
         * every column except column 0 visible.
         */
        public void onResultModelChange() {
            onModelChange(EasyModeFrame.this.model.getResultList(), true);
            showAllColumns();
        }

        public void onModelChange(List<ResultBean> list) {
            // Null keeps the current list. A full change is signalled only for a non-null list
            // that is a different object from the current one; the same list again only reports
            // new rows.
            onModelChange(list, list != null && this.list != list);
        }

        public void refreshRowsView() {
            // Redraws rows 0 to modelSize-1 in place, for values that changed inside existing
            // beans, without changing the row count or structure.
            fireTableRowsUpdated(0, modelSize - 1);
        }

        private void onModelChange(List<ResultBean> list, boolean modelChanged) {
            this.list = list == null ? this.list : list;
            int size = this.list.size();
            // A full change makes the table drop and re-read everything, including re-running the
            // row filter. Without it, only growth is reported: modelSize 5 with the list now at 8
            // inserts rows 5 to 7.
            if (modelChanged) {
                fireTableDataChanged();
            } else if (size > modelSize) {
                int from = modelSize;
                int to = size - 1;
                fireTableRowsInserted(from, to);
            }

            modelSize = size;
            // Counts the rows of the current list against the full result list, e.g. "Shown 12
            // items out of 340" while an inspection is selected.
            EasyModeFrame.this.lblStats.setText(String.format("Shown %d items out of %d", modelSize, EasyModeFrame.this.model.getResultList().size()));
            EasyModeFrame.this.lblFilter.setText(Constants.getInspectionDescription(EasyModeFrame.this.lstInspectionResults.getSelectedValue()));
        }

        @Override
        public int getColumnCount() {
            // Fixed at 28 columns, whose indexes are the column constants that
            // ResultBean.getColumn understands. Column 0 holds the ResultBean itself, which
            // onTableResultSelection casts, so it is kept hidden and left out of copies.
            return 28;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex < getColumnCount() ? Constants.getColumnName(columnIndex) : "";
        }

        @Override
        public int getRowCount() {
            return list.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A row index past the end of the current list yields null rather than an exception.
            ResultBean bean = rowIndex < list.size() ? list.get(rowIndex) : null;
            return bean == null ? null : bean.getColumn(columnIndex);
        }
    }

    /**
     * Lists the links pointing at the selected result. The bean is remembered so that refresh can
     * re-read its incoming list while a crawl is still adding to it. The sixth column has an empty
     * header and always shows an empty string.
     */
    private final class IncomingLinksTableModel extends AbstractTableModel {
        private final String[] columns = new String[]{"From", "Anchor Text", "Image", "Image Alt", "Follow", ""};
        private ResultBean bean = null;
        private List<AnchorBean> anchors = new ArrayList<>();

        public IncomingLinksTableModel() {
        }

        /**
         * A null bean clears the rows and the count in the title. Otherwise the bean's incoming
         * list becomes the row source and its size goes into the tab title.
         */
        public void setBean(ResultBean bean) {
            if (bean == null) {
                anchors = new ArrayList<>();
                EasyModeFrame.this.tpPageInfo.setTitleAt(PAGE_INCOMING_LINKS, PAGE_INCOMING_LINKS_TITLE);
            } else {
                anchors = bean.getIncomingLinks();
                EasyModeFrame.this.tpPageInfo.setTitleAt(PAGE_INCOMING_LINKS, PAGE_INCOMING_LINKS_TITLE + "  (" + anchors.size() + ")");
            }
            this.bean = bean;
            fireTableDataChanged();
        }

        public void refresh() {
            setBean(bean);
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex < columns.length ? columns[columnIndex] : "";
        }

        @Override
        public int getRowCount() {
            return anchors.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A null entry in the anchor list reads as null in every column.
            AnchorBean bean = anchors.get(rowIndex);
            if (bean == null) {
                return null;
            }
            switch (columnIndex) {
                case 0:
                    return bean.getFrom();
                case 1:
                    return bean.getAnchor();
                case 2:
                    return bean.getImage();
                case 3:
                    return bean.getAltImage();
                case 4:
                    return bean.getFollow();
                default:
                    return "";
            }
        }
    }

    /**
     * Lists the links leaving the selected result. Column 5 adds the response code. No bean is
     * kept: refresh fires a data change over the list already held, which makes the table re-apply
     * the link search filter.
     */
    private final class OutgoingLinksTableModel extends AbstractTableModel {
        private final String[] columns = new String[]{"To", "Anchor Text", "Image", "Image Alt", "Follow", "Response Code"};
        private List<AnchorBean> anchors = new ArrayList<>();

        public OutgoingLinksTableModel() {
        }

        /**
         * Same rules as the incoming model: null clears the rows and title, and otherwise the
         * bean's outgoing list and its count are adopted.
         */
        public void setBean(ResultBean bean) {
            if (bean == null) {
                anchors = new ArrayList<>();
                EasyModeFrame.this.tpPageInfo.setTitleAt(PAGE_OUTGOING_LINKS, PAGE_OUTGOING_LINKS_TITLE);
            } else {
                anchors = bean.getOutgoingLinks();
                EasyModeFrame.this.tpPageInfo.setTitleAt(PAGE_OUTGOING_LINKS, PAGE_OUTGOING_LINKS_TITLE + "  (" + anchors.size() + ")");
            }
            fireTableDataChanged();
        }

        public void refresh() {
            fireTableDataChanged();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex < columns.length ? columns[columnIndex] : "";
        }

        @Override
        public int getRowCount() {
            return anchors.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            AnchorBean bean = anchors.get(rowIndex);
            if (bean == null) {
                return null;
            }
            switch (columnIndex) {
                case 0:
                    return bean.getTo();
                case 1:
                    return bean.getAnchor();
                case 2:
                    return bean.getImage();
                case 3:
                    return bean.getAltImage();
                case 4:
                    return bean.getFollow();
                case 5:
                    return bean.getResponseCode();
                default:
                    return "";
            }
        }
    }

    /**
     * Wraps the model's inspection list by reference. The model changes the entries itself and
     * calls onInspectionListUpdate, and onModelChange then tells the JList to repaint the whole
     * range.
     */
    private final class InspectionListModel extends AbstractListModel<InspectionListEntry> {
        private final List<InspectionListEntry> list;

        public InspectionListModel(List<InspectionListEntry> list) {
            this.list = list;
        }

        public void onModelChange() {
            fireContentsChanged("", 0, getSize());
        }

        @Override
        public int getSize() {
            return list.size();
        }

        @Override
        public InspectionListEntry getElementAt(int index) {
            return list.get(index);
        }
    }

    /**
     * Row filter that matches a substring in one column, starting the search after the first
     * startFrom characters, the length of the crawled site URL. With an 18-character site URL,
     * searching "blog" in a cell with "/blog" at index 18 finds it at 19 and keeps the row. A term
     * that occurs only within the first 18 characters gives -1 and hides the row, so typing part
     * of the site root does not match everything.
     */
    private final class SearchUrlFilter extends javax.swing.RowFilter<Object, Object> {
        private final int columnIndex;
        private final int startFrom;
        private String search = "";

        public SearchUrlFilter(int columnIndex, String url) {
            this.columnIndex = columnIndex;
            this.startFrom = url == null ? 0 : url.length();
        }

        public void setSearch(String search) {
            this.search = search;
        }

        @Override
        public boolean include(Entry<? extends Object, ? extends Object> entry) {
            // An empty or null search lets every row through.
            if (search == null || search.isEmpty()) {
                return true;
            }
            // The cell is cast to String and matched case-sensitively.
            String value = (String) entry.getValue(columnIndex);
            return value.indexOf(search, startFrom) >= 0;
        }
    }

    /**
     * Feeds the CSV export one String array at a time: first the header captured at construction,
     * then each row, then null. Rows are read through JTable.getValueAt, which uses view indexes,
     * so the current sorting and filtering of the table carry into the file.
     */
    private final class TableRowDataProvider implements Model.IRowDataProvider {
        private final JTable table;
        private final String[] header;
        private int nextIndex = -1;

        public TableRowDataProvider(JTable table) {
            this.table = table;
            String[] header = new String[table.getColumnCount()];
            for (int i = 0; i < header.length; i++) {
                header[i] = table.getColumnName(i);
            }
            this.header = header;
        }

        @Override
        public String[] getNextRow() {
            // nextIndex -1 is the header state. For a two-row table the calls return the header,
            // row 0, row 1, and then null.
            if (nextIndex < 0) {
                nextIndex++;
                return header;
            }
            if (nextIndex >= table.getRowCount()) {
                return null;
            }
            String[] row = new String[header.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = toString(table.getValueAt(nextIndex, i));
            }
            nextIndex++;
            return row;
        }

        private String toString(Object o) {
            // Null cells become empty text; anything else is turned into text through string
            // concatenation.
            return (o == null) ? "" : "" + o;
        }
    }

    /**
     * Column width fitter for tblResult. It is run after an inspection narrows the visible
     * columns.
     */
    private TableColumnAdjuster tca = null;
    private JButton btnExportXLS;
    private JButton btnStartStop;
    private JButton btnPause;
    private JTextPane tpNews;
    private JLabel lblStatus;
    private JLabel lblFilter;
    private JLabel lblStats;
    private JList<String> lstDuplicates;
    private JList<InspectionListEntry> lstInspectionResults;
    private JProgressBar pbProgress;
    private JProgressBar pbMemory;
    private JXTable tblResult;
    private JTabbedPane tpPageInfo;
    private JXTable tblInformation;
    private JXTable tblIncomingLinks;
    private JXTable tblOutgoingLinks;
    private JTextField tfURL;
    private JTextField tfSearchResult;
    private JTextField tfSearchLink;
    /**
     * The result filter stays null until the first crawl starts and is replaced on each start,
     * because its offset depends on that crawl's URL. The link filter is built once in the
     * constructor with offset 0 and is shared by both link tables.
     */
    private SearchUrlFilter resultSearchUrlFilter;
    private SearchUrlFilter linkSearchUrlFilter;
    private final ResultTableModel resultTableModel;
    private final InspectionListModel inspectionListModel;
    private final IncomingLinksTableModel incomingLinksTableModel;
    private final OutgoingLinksTableModel outgoingLinksTableModel;
    /**
     * Only one of these two menus is ever created, depending on which menu bar initMenu builds.
     */
    private JMenu miRecentlyCheckedUrls;
    private Menu miRecentlyCheckedUrlsMac;

    /**
     * The table models and the link filter must exist before initComponents, which builds tables
     * on them and installs the filter. The model listener is registered only once every component
     * it touches exists. When the window first opens, the recent crawls dialog is offered.
     */
    public EasyModeFrame(Model model) {
        this.model = model;
        this.resultTableModel = new ResultTableModel(this.model.getResultList());
        this.inspectionListModel = new InspectionListModel(this.model.getInspectionList());
        this.incomingLinksTableModel = new IncomingLinksTableModel();
        this.outgoingLinksTableModel = new OutgoingLinksTableModel();
        this.linkSearchUrlFilter = new SearchUrlFilter(0, "");
        initComponents(model);
        initMenu();

        this.model.addListener(this.listener = new ModelListener());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                onRecentCrawls();
            }
        });
    }

    @Override
    public void dispose() {
        // Unregisters the listener so the model stops calling into a frame that has been disposed.
        this.model.removeListener(this.listener);
        super.dispose();
    }

    /**
     * Lays out the URL bar on top, the results and detail tables on the left, the inspection list
     * and news pane on the right, and the status bar at the bottom, and wires each control to its
     * handler.
     */
    private void initComponents(final Model model) {
        JPanel contentPane = new JPanel(new BorderLayout(0, 5));
        contentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        setContentPane(contentPane);

        // the panel for the URL
        GridBagLayout gridBagLayout = new GridBagLayout();
        // URL row columns: the label, the URL field that takes all spare width, a 96-pixel
        // Start/Stop column and a 250-pixel progress bar.
        gridBagLayout.columnWidths = new int[]{0, 0, 96, 250, 0};
        gridBagLayout.rowHeights = new int[]{29, 0};
        gridBagLayout.columnWeights = new double[]{0, 1.0, 0, 0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0, Double.MIN_VALUE};
        JPanel urlPanel = new JPanel(gridBagLayout);

        JLabel lURL = new JLabel("URL:");
        GridBagConstraints gbc_lURL = new GridBagConstraints();
        gbc_lURL.fill = GridBagConstraints.HORIZONTAL;
        gbc_lURL.insets = new Insets(0, 0, 0, 5);
        gbc_lURL.gridx = 0;
        gbc_lURL.gridy = 0;
        urlPanel.add(lURL, gbc_lURL);

        tfURL = new JTextField();
        // Prefills the field with element 0 of the model's recent URLs, so the model must supply
        // at least one entry here.
        tfURL.setText(model.getRecentUrls()[0]);
        tfURL.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter in the URL field acts like the Start/Stop button, so pressing it during a
                // crawl stops that crawl.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    onStartStopCrawling();
                }
            }
        });

        btnPause = new JButton("Pause");
        // The width of 96 matches the Start/Stop column; the -1 height leaves the height to the
        // layout.
        btnPause.setPreferredSize(new Dimension(96, -1));
        btnPause.setVisible(false);
        btnPause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onPauseCrawling(e);
            }
        });

        GridBagConstraints gbc_tfURL = new GridBagConstraints();
        gbc_tfURL.fill = GridBagConstraints.BOTH;
        gbc_tfURL.insets = new Insets(0, 0, 0, 5);
        gbc_tfURL.gridx = 1;
        gbc_tfURL.gridy = 0;
        JPanel urlFieldPanel = new JPanel(new BorderLayout());
        urlFieldPanel.add(tfURL, BorderLayout.CENTER);
        // Pause sits at the right edge of the URL field and stays hidden until crawlerStarted
        // shows it.
        urlFieldPanel.add(btnPause, BorderLayout.EAST);

        urlPanel.add(urlFieldPanel, gbc_tfURL);

        btnStartStop = new JButton("Start");
        btnStartStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onStartStopCrawling();
            }
        });

        GridBagConstraints gbc_btnStartStop = new GridBagConstraints();
        gbc_btnStartStop.fill = GridBagConstraints.BOTH;
        gbc_btnStartStop.insets = new Insets(0, 0, 0, 10);
        gbc_btnStartStop.gridx = 2;
        gbc_btnStartStop.gridy = 0;
        urlPanel.add(btnStartStop, gbc_btnStartStop);

        pbProgress = new JProgressBar();
        pbProgress.setStringPainted(true);
        pbProgress.setString("");
        GridBagConstraints gbc_pbProgress = new GridBagConstraints();
        gbc_pbProgress.fill = GridBagConstraints.BOTH;
        gbc_pbProgress.gridx = 3;
        gbc_pbProgress.gridy = 0;
        urlPanel.add(pbProgress, gbc_pbProgress);

        contentPane.add(urlPanel, BorderLayout.NORTH);

        // the main parts of the form
        JSplitPane splitLeft = new JSplitPane();
        splitLeft.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Results on top and link details below share the height equally as the window resizes.
        splitLeft.setResizeWeight(0.5);
        splitLeft.setMinimumSize(new Dimension(250, 250));

        // /// we have left part

        gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{32, 180, 0, 0, 0, 0, 90, 0};
        gridBagLayout.rowHeights = new int[]{30};
        gridBagLayout.columnWeights = new double[]{0, 0, 1.0, 0.0, 0.0, 0, 0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0};

        // top part, with panel
        JPanel panel = new JPanel(gridBagLayout);
        panel.setPreferredSize(new Dimension(-1, 30));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 5, 0, 5);
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        panel.add(new JLabel("Search URL:"), gbc_panel);
        GridBagConstraints gbc_URL_Search = new GridBagConstraints();
        gbc_URL_Search.fill = GridBagConstraints.HORIZONTAL;
        gbc_URL_Search.insets = new Insets(0, 0, 0, 5);
        gbc_URL_Search.gridx = 1;
        gbc_URL_Search.gridy = 0;
        panel.add(tfSearchResult = new JTextField(16), gbc_URL_Search);
        // Every edit of the search text re-filters the results table immediately.
        tfSearchResult.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                process();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                process();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                process();
            }

            private void process() {
                String search = tfSearchResult.getText();
                // The filter is installed by the first crawl; until then there is nothing to search.
                if (resultSearchUrlFilter == null) {
                    return;
                }
                resultSearchUrlFilter.setSearch(search);
                // Keeps the current list but fires a full data change, which makes JXTable re-run
                // its row filter with the new search text.
                resultTableModel.onModelChange(null, true);
            }
        });

        lblFilter = new JLabel("", JLabel.RIGHT);
        lblFilter.setFont(lblFilter.getFont().deriveFont(Font.PLAIN, 13f));
        GridBagConstraints gbc_lblFilter = new GridBagConstraints();
        gbc_lblFilter.fill = GridBagConstraints.BOTH;
        gbc_lblFilter.insets = new Insets(0, 0, 5, 16);
        gbc_lblFilter.gridx = 4;
        gbc_lblFilter.gridy = 0;
        panel.add(lblFilter, gbc_lblFilter);

        lblStats = new JLabel();
        GridBagConstraints gbc_lblStats = new GridBagConstraints();
        gbc_lblStats.anchor = GridBagConstraints.EAST;
        gbc_lblStats.insets = new Insets(0, 0, 5, 16);
        gbc_lblStats.gridx = 5;
        gbc_lblStats.gridy = 0;
        panel.add(lblStats, gbc_lblStats);

        btnExportXLS = new JButton();
        GridBagConstraints gbc_btnExportXLS = new GridBagConstraints();
        gbc_btnExportXLS.anchor = GridBagConstraints.EAST;
        gbc_btnExportXLS.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportXLS.gridx = 6;
        gbc_btnExportXLS.gridy = 0;
        panel.add(btnExportXLS, gbc_btnExportXLS);
        btnExportXLS.setText("Export XLS");
        btnExportXLS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExportXLS(evt);
            }
        });

        tblResult = new JXTable(resultTableModel);
        tblResult.setEditable(false);
        tblResult.setShowGrid(true);

        // Every column, including column 0, starts hidden; crawlerStarted later shows all except
        // 0. The column adjuster is created while auto-resize is off, and then the table switches
        // to fitting all columns to its width.
        hideAllColumns();
        tblResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tca = new TableColumnAdjuster(tblResult);

        tblResult.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblResult.getTableHeader().setReorderingAllowed(false);
        tblResult.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblResult.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onTableResultSelection(e);
            }
        });

        tblResult.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onTableResultMousePressed(e);
            }
        });

        // Ctrl+C copies the selected rows without column 0, the bean column.
        tblResult.registerKeyboardAction(new CopyToClipboard(tblResult, false, new int[]{0}), "Copy",
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
                JComponent.WHEN_FOCUSED);

        JPanel urlsPanel = new JPanel(new BorderLayout());
        urlsPanel.add(panel, BorderLayout.NORTH);
        urlsPanel.add(new JScrollPane(tblResult));
        splitLeft.setTopComponent(urlsPanel);

        // bottom part, with tabs
        panel = new JPanel();
        gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{32, 180, 0, 0, 0, 90, 0, 0};
        gridBagLayout.rowHeights = new int[]{30};
        gridBagLayout.columnWeights = new double[]{0, 0, 1.0, 0.0, 0.0, 0, 0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0};
        panel.setLayout(gridBagLayout);
        panel.setPreferredSize(new Dimension(-1, 30));
        gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 5, 0, 5);
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        panel.add(new JLabel("Search URL:"), gbc_panel);
        GridBagConstraints gbc_URL_Search_Links = new GridBagConstraints();
        gbc_URL_Search_Links.fill = GridBagConstraints.HORIZONTAL;
        gbc_URL_Search_Links.insets = new Insets(0, 0, 0, 5);
        gbc_URL_Search_Links.gridx = 1;
        gbc_URL_Search_Links.gridy = 0;
        panel.add(tfSearchLink = new JTextField(16), gbc_URL_Search_Links);
        tfSearchLink.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                process();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                process();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                process();
            }

            private void process() {
                String search = tfSearchLink.getText();
                // Both link tables share this filter, so refreshing both models re-applies the new
                // search to each of them.
                linkSearchUrlFilter.setSearch(search);
                incomingLinksTableModel.refresh();
                outgoingLinksTableModel.refresh();
            }
        });

        JButton btnExportCSV = new JButton();
        GridBagConstraints gbc_btnExportCSV = new GridBagConstraints();
        gbc_btnExportCSV.anchor = GridBagConstraints.EAST;
        gbc_btnExportCSV.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportCSV.gridx = 5;
        gbc_btnExportCSV.gridy = 0;
        panel.add(btnExportCSV, gbc_btnExportCSV);
        btnExportCSV.setText("Export CSV");
        btnExportCSV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExportCSV(evt);
            }
        });

        tpPageInfo = new JTabbedPane();

        // tab for "Information"
        tblInformation = new JXTable(new DefaultTableModel(0, 2));
        TableColumn column = tblInformation.getColumn(0);
        column.setPreferredWidth(100);
        column.setHeaderValue("Property");

        column = tblInformation.getColumn(1);
        column.setPreferredWidth(800);
        column.setHeaderValue("Value");

        tblInformation.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblInformation.getTableHeader().setReorderingAllowed(false);
        tblInformation.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblInformation.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onTableInformationMousePressed(e);
            }
        });
        tblInformation.registerKeyboardAction(new CopyToClipboard(tblInformation, false), "Copy",
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
                JComponent.WHEN_FOCUSED);

        JPanel infoPanel = new JPanel(new BorderLayout());
        infoPanel.add(new JScrollPane(tblInformation));
        tpPageInfo.addTab("Information", infoPanel);

        // tab for "Incoming Links", "Outgoing Links"

        tblIncomingLinks = new JXTable(incomingLinksTableModel);
        // One preferred width per link model column, six in all.
        int[] incomingColumnWidths = new int[]{400, 400, 100, 100, 100, 100};
        for (int i = 0; i < incomingColumnWidths.length; i++) {
            tblIncomingLinks.getColumn(i).setPreferredWidth(incomingColumnWidths[i]);
        }
        tblIncomingLinks.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblIncomingLinks.setRowFilter(linkSearchUrlFilter);
        tblIncomingLinks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblIncomingLinks.setShowGrid(true);
        tblIncomingLinks.setSortable(true);
        tblIncomingLinks.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onTableLinksMousePressed(e);
            }
        });
        tblIncomingLinks.registerKeyboardAction(new CopyToClipboard(tblIncomingLinks, false), "Copy",
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
                JComponent.WHEN_FOCUSED);

        JPanel incomingPanel = new JPanel(new BorderLayout());
        incomingPanel.add(new JScrollPane(tblIncomingLinks));
        tpPageInfo.addTab(PAGE_INCOMING_LINKS_TITLE, incomingPanel);

        tblOutgoingLinks = new JXTable(outgoingLinksTableModel);
        int[] outgoingColumnWidths = new int[]{400, 400, 100, 100, 100, 100};
        for (int i = 0; i < outgoingColumnWidths.length; i++) {
            tblOutgoingLinks.getColumn(i).setPreferredWidth(outgoingColumnWidths[i]);
        }
        tblOutgoingLinks.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tblOutgoingLinks.setRowFilter(linkSearchUrlFilter);
        tblOutgoingLinks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tblOutgoingLinks.setShowGrid(true);
        tblOutgoingLinks.setSortable(true);
        tblOutgoingLinks.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                onTableLinksMousePressed(e);
            }
        });
        tblOutgoingLinks.registerKeyboardAction(new CopyToClipboard(tblOutgoingLinks, false), "Copy",
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false),
                JComponent.WHEN_FOCUSED);

        JPanel outgoingPanel = new JPanel(new BorderLayout());
        outgoingPanel.add(new JScrollPane(tblOutgoingLinks));
        tpPageInfo.addTab(PAGE_OUTGOING_LINKS_TITLE, outgoingPanel);

        // tab for "More details"
        lstDuplicates = new JList<>();
        lstDuplicates.setModel(new DefaultListModel<>());
        JPanel detailsPanel = new JPanel(new BorderLayout());
        detailsPanel.add(new JScrollPane(lstDuplicates));
        tpPageInfo.addTab("More details", detailsPanel);
        // The More details tab stays disabled until unlockTableColumns finds that the selected
        // inspection carries extra data.
        tpPageInfo.setEnabledAt(3, false);

        JPanel linksPanel = new JPanel(new BorderLayout());
        linksPanel.add(panel, BorderLayout.NORTH);
        linksPanel.add(tpPageInfo, BorderLayout.CENTER);
        splitLeft.setBottomComponent(linksPanel);

        // /// we have right part
        JSplitPane splitRight = new JSplitPane();
        splitRight.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitRight.setResizeWeight(0.7);
        // The right-hand column is held at 250 pixels wide, and the inspection list gets 70
        // percent of its height.
        splitRight.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        splitRight.setMinimumSize(new Dimension(250, 150));
        splitRight.setPreferredSize(new Dimension(250, 150));

        lstInspectionResults = new JList<>();
        lstInspectionResults.setModel(inspectionListModel);
        lstInspectionResults.setCellRenderer(new InspectionListEntryCellRenderer(lstInspectionResults));
        lstInspectionResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstInspectionResults.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onListInspectionResultsValueChanged(e);
            }
        });

        // top part, with title
        JPanel titlePanel = new JPanel();
        titlePanel.setPreferredSize(new Dimension(-1, 30));

        JPanel inspectionPanel = new JPanel(new BorderLayout());
        inspectionPanel.add(titlePanel, BorderLayout.NORTH);
        inspectionPanel.add(new JScrollPane(lstInspectionResults), BorderLayout.CENTER);
        splitRight.setTopComponent(inspectionPanel);

        JPanel buttonsPanel = new JPanel();
        GridBagLayout gbl_panel_1 = new GridBagLayout();
        gbl_panel_1.columnWidths = new int[]{0, 0};
        gbl_panel_1.rowHeights = new int[]{29, 29, 0};
        gbl_panel_1.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_panel_1.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        buttonsPanel.setLayout(gbl_panel_1);

        tpNews = new JTextPane();
        tpNews.setEditable(false);
        tpNews.setBorder(new EmptyBorder(8, 16, 16, 16));
        tpNews.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks (ACTIVATED) open the browser; hover enter and exit events are
                // ignored.
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
                    return;
                }
                openInBrowser(e.getURL().toString());
            }
        });
        inspectionPanel = new JPanel(new BorderLayout());
        inspectionPanel.add(buttonsPanel, BorderLayout.NORTH);
        inspectionPanel.add(new JScrollPane(tpNews), BorderLayout.SOUTH);
        splitRight.setBottomComponent(inspectionPanel);

        JSplitPane splitHorizontal = new JSplitPane();
        // A weight of 1.0 gives all extra width to the left side, so the right column keeps its
        // size.
        splitHorizontal.setResizeWeight(1.0);
        splitHorizontal.setPreferredSize(new Dimension(721, 555));
        splitHorizontal.setLeftComponent(splitLeft);
        splitHorizontal.setRightComponent(splitRight);

        contentPane.add(splitHorizontal, BorderLayout.CENTER);

        // status bar
        JPanel statusPane = new JPanel(new BorderLayout());

        lblStatus = new JLabel("Enter the URL to crawl and press Start button");

        pbMemory = new JProgressBar();
        pbMemory.setPreferredSize(new Dimension(150, 20));
        pbMemory.setStringPainted(true);
        pbMemory.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking the memory bar runs the model's cleanup off the event thread. The bar
                // reflects the result on the next onMemoryStatus callback.
                new SwingWorker<Object, Object>() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        model.cleanupMemory();
                        return "OK";
                    }
                }.execute();
            }
        });

        statusPane.add(lblStatus, BorderLayout.CENTER);
        statusPane.add(pbMemory, BorderLayout.EAST);
        contentPane.add(statusPane, BorderLayout.SOUTH);
    }

    private void initMenu() {
        // macOS gets an AWT MenuBar through setMenuBar, and other systems get a Swing JMenuBar.
        // The macOS menu has no look-and-feel or Recent Crawls entries, and it places About and
        // Configuration inside File.
        if (SystemUtils.IS_OS_MAC) {
            initAwtMenuBar();
        } else {
            initSwingMenuBar();
        }
    }

    private void initSwingMenuBar() {
        JMenuBar mnuMain = new JMenuBar();
        JMenu mnuFile = new JMenu();
        JMenuItem mnuFileExit = new JMenuItem();

        JMenuItem mnuConfiguration = new JMenuItem();
        JMenuItem mnuAbout = new JMenuItem();

        mnuFile.setText("File");
        // The menu is stored in a field so crawlerStarted can rebuild its entries at the start of
        // each crawl.
        mnuFile.add(miRecentlyCheckedUrls = prepareRecentlyCheckedUrlsMenu(new JMenu("Recently Checked URLs")));
        mnuFile.add(new AbstractAction("Recent Crawls") {
            @Override
            public void actionPerformed(ActionEvent e) {
                onRecentCrawls();
            }
        });
        mnuFile.add(prepareLookAndFeelMenu(new JMenu("LookAndFeel")));
        mnuFileExit.setText("Exit");
        mnuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFileExitActionPerformed(evt);
            }
        });

        mnuFile.add(mnuFileExit);
        mnuMain.add(mnuFile);

        mnuConfiguration.setText("Configuration");
        mnuConfiguration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onConfigurationActionPerformed(evt);
            }
        });

        mnuMain.add(mnuConfiguration);

        mnuAbout.setText("About");
        mnuAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAbout(evt);
            }
        });
        mnuMain.add(mnuAbout);
        setJMenuBar(mnuMain);
    }

    /**
     * Empties the menu and refills it with at most the first 8 recent URLs in the model's order;
     * 12 stored URLs give 8 entries. A null menu returns null, so callers can invoke this without
     * checking which platform menu exists.
     */
    private JMenu prepareRecentlyCheckedUrlsMenu(JMenu menu) {
        if (menu == null) {
            return null;
        }
        menu.getPopupMenu().removeAll();
        int maxUrls = 8;
        String[] recentUrls = model.getRecentUrls();
        if (recentUrls.length == 0) {
            return menu;
        }
        for (int i = 0; i < Math.min(maxUrls, recentUrls.length); i++) {
            String url = recentUrls[i];
            menu.add(SwingUtils.createMenuItem(new SetUrlAction(url), url));
        }
        return menu;
    }

    private JMenu prepareLookAndFeelMenu(JMenu menu) {
        if (menu == null) {
            return null;
        }
        // Adds one check item per Model.LOOK_AND_FEEL name. The item whose name equals the model's
        // current choice, ignoring case, starts checked.
        for (String laf : Model.LOOK_AND_FEEL.keySet()) {
            boolean selected = laf.equalsIgnoreCase(model.getLookAndFeel());
            menu.add(SwingUtils.createCheckMenuItem(new SetLookAndFeelAction(laf), laf, selected));
        }
        return menu;
    }

    private void initAwtMenuBar() {
        MenuBar mnuMain = new MenuBar();
        Menu mnuFile = new Menu();
        MenuItem mnuFileExit = new MenuItem();

        MenuItem mnuConfiguration = new MenuItem();
        MenuItem mnuAbout = new MenuItem();

        mnuFile.setLabel("File");
        mnuFile.add(mnuAbout);
        mnuFile.add(mnuConfiguration);
        mnuFile.add(miRecentlyCheckedUrlsMac = prepareRecentlyCheckedUrlsMenuMac(new Menu("Recently Checked URLs")));
        mnuFileExit.setLabel("Exit");
        mnuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFileExitActionPerformed(evt);
            }
        });
        mnuFile.add(mnuFileExit);
        mnuMain.add(mnuFile);

        mnuConfiguration.setLabel("Configuration");
        mnuConfiguration.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onConfigurationActionPerformed(e);
            }
        });

        mnuAbout.setLabel("About");
        mnuAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onAbout(e);
            }
        });

        setMenuBar(mnuMain);
    }

    /**
     * AWT version of the recent URLs menu, with the same 8-entry limit, built from plain
     * MenuItems.
     */
    private Menu prepareRecentlyCheckedUrlsMenuMac(Menu menu) {
        if (menu == null) {
            return null;
        }
        menu.removeAll();
        int maxUrls = 8;
        String[] recentUrls = model.getRecentUrls();
        if (recentUrls.length == 0) {
            return menu;
        }
        for (int i = 0; i < Math.min(maxUrls, recentUrls.length); i++) {
            String url = recentUrls[i];
            menu.add(createMenuItemMac(new SetUrlActionListener(url), url));
        }
        return menu;
    }

    public static MenuItem createMenuItemMac(ActionListener actionListener, String text) {
        MenuItem item = new MenuItem(text);
        item.addActionListener(actionListener);
        return item;
    }

    /**
     * Shows the listed column indexes, then hides column 0 again in case the list included the
     * bean column.
     */
    private void showColumns(int[] indexes) {
        for (int index : indexes) {
            SwingUtils.showColumn(tblResult.getColumnModel().getColumn(index));
        }
        SwingUtils.hideColumn(tblResult.getColumnModel().getColumn(0));
    }

    /**
     * Shows every column from 1 upward, leaving the bean column hidden. Auto-resize is turned off
     * so the many columns keep their widths and the scroll pane scrolls sideways instead of
     * squeezing them.
     */
    private void showAllColumns() {
        tblResult.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel columnModel = tblResult.getColumnModel();
        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            SwingUtils.showColumn(columnModel.getColumn(i));
        }
    }

    /**
     * Hides every column, including 0. The table then switches to fitting all columns to its
     * width, so the few columns shown afterwards fill the view.
     */
    private void hideAllColumns() {
        TableColumnModel columnModel = tblResult.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            SwingUtils.hideColumn(columnModel.getColumn(i));
        }
        tblResult.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    private void onStartStopCrawling() {
        onStartStopCrawling(null, null, false);
    }

    private void onStartStopCrawling(String urlToCrawl, final Model.CrawlInfo crawling, final boolean selectCrawlByUI) {
        if (model.isStarted()) {
            model.stopCrawling();
        } else {
            if (urlToCrawl != null) {
                tfURL.setText(urlToCrawl);
            }
            if (crawling != null) {
                tfURL.setText(crawling.status.domain);
            }
            if (!tfURL.getText().startsWith("http")) {
                tfURL.setText("http://" + tfURL.getText());
            }

            String url = tfURL.getText();
            Model.CrawlInfo selectedCrawling = crawling;
            // The dialog appears only when asked for and only when earlier crawls of this URL
            // exist. Continue goes on with the crawl chosen in the dialog; any other answer
            // returns without starting.
            if (selectCrawlByUI) {
                // Earlier crawls recorded for this exact URL; with none, the crawl starts fresh
                // without a dialog.
                List<Model.CrawlInfo> crawlings = model.getCrawlingInfo(url);
                if (!crawlings.isEmpty()) {
                    CrawlingSelectionDialog dialog = new CrawlingSelectionDialog(this, crawlings);
                    dialog.setVisible(true);
                    switch (dialog.getSelectedOption()) {
                        case CrawlingSelectionDialog.CONTINUE_SELECTED_CRAWLING:
                            selectedCrawling = dialog.getSelectedCrawling();
                            break;
                        default: // do nothing
                            return;
                    }
                }
            }

            // disabled here; the crawler listener enables it again once crawling has started
            _startCrawling(selectedCrawling, url);
            btnStartStop.setEnabled(false);
            tfSearchResult.setText("");
            tfSearchLink.setText("");
            // A new result filter keyed to the URL column, skipping the first url.length()
            // characters of each address when searching.
            tblResult.setRowFilter(resultSearchUrlFilter = new SearchUrlFilter(Constants.URL_ADDRESS, url));
            // Clearing the inspection selection makes its listener switch the results table back
            // to the full list.
            lstInspectionResults.clearSelection();
        }
    }

    /**
     * Runs model.startCrawling on a SwingWorker thread so the window stays responsive. A null
     * crawl starts fresh at the URL; a non-null one carries on that earlier crawl.
     */
    private void _startCrawling(final Model.CrawlInfo crawling, final String url) {

        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                model.startCrawling(crawling, url);
                return null;
            }
        }.execute();
    }

    private void onPauseCrawling(ActionEvent e) {
        // Pause is disabled until the outcome is known. A true result shows "Pausing" and also
        // disables Start/Stop until crawlerPaused re-enables both; false restores the button. The
        // same handler runs when the button reads "Resume", and what happens then depends on
        // model.pauseCrawling.
        btnPause.setEnabled(false);
        boolean paused = model.pauseCrawling();
        if (paused) {
            btnPause.setText("Pausing");
            btnStartStop.setEnabled(false);
        } else {
            btnPause.setText("Pause");
            btnPause.setEnabled(true);
        }
    }

    private void onRecentCrawls() {
        final RecentCrawlsDialog dialog = new RecentCrawlsDialog(this, model);
        // When the dialog is closed, a chosen crawl is opened through onStartStopCrawling without
        // the selection dialog. Closing with no choice does nothing.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                Model.CrawlInfo crawling = dialog.getCrawlingToOpen();
                if (crawling == null) {
                    return;
                }
                onStartStopCrawling(null, crawling, false);
            }
        });
        dialog.setVisible(true);
        // Disposing the dialog also delivers windowClosed to the listener above.
        dialog.dispose();
    }

    private void onFileExitActionPerformed(ActionEvent e) {
        System.exit(0);
    }

    private void onConfigurationActionPerformed(ActionEvent evt) {
        ConfigDialog dialog = new ConfigDialog(this, true, model);
        dialog.setVisible(true);
        dialog.dispose();
    }

    private void onAbout(ActionEvent evt) {
        AboutDialog dialog = new AboutDialog(this, true);
        dialog.setLocationRelativeTo(null);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Intermediate adjusting events are ignored. The result selection is cleared first so the
     * detail tabs do not refer to a row that may disappear. No selection restores the full list
     * and all columns. An INFO entry shows its URLs with all columns; any other severity shows
     * only that inspection's columns and then fits their widths.
     */
    private void onListInspectionResultsValueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        tblResult.getSelectionModel().clearSelection();
        InspectionListEntry entry = lstInspectionResults.getSelectedValue();
        lblFilter.setText(Constants.getInspectionDescription(entry));
        if (entry == null) {
            resultTableModel.onResultModelChange();
            return;
        }

        if (entry.severity == Severity.INFO) {
            resultTableModel.onModelChange(entry.urls);
            showAllColumns();
        } else {
            unlockTableColumns(entry.code);
            resultTableModel.onModelChange(entry.urls);
            tca.adjustColumns();
        }
    }

    /**
     * Enables More details when the inspector has extra data for this code. It then hides every
     * column and shows only the code's columns plus the URL column, which is forced visible even
     * if the code's list omits it.
     */
    private void unlockTableColumns(final String code) {
        tpPageInfo.setEnabledAt(3, getInspectorBean().hasExtra(code));
        hideAllColumns();
        showColumns(getInspectorBean().getColumns(code));
        SwingUtils.showColumn(tblResult.getColumn(Constants.URL_ADDRESS));
    }

    /**
     * Rebuilds the detail area for the selected result. The information table and duplicates list
     * are emptied first, and no selection also empties both link tabs. The view row is converted
     * to a model row because the table may be sorted or filtered, and column 0 of that row yields
     * the ResultBean.
     */
    private void onTableResultSelection(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }

        SwingUtils.clearTable(tblInformation);
        ((DefaultListModel) lstDuplicates.getModel()).clear();
        int row = tblResult.getSelectedRow();
        if (row < 0) {
            incomingLinksTableModel.setBean(null);
            outgoingLinksTableModel.setBean(null);
            return;
        }

        row = tblResult.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }
        ResultBean bean = (ResultBean) tblResult.getModel().getValueAt(row, 0);
        incomingLinksTableModel.setBean(bean);
        outgoingLinksTableModel.setBean(bean);
        if (bean == null) {
            return;
        }

        // "everything" is used when no inspection is selected. The attachment's element type
        // depends on the code: ResultBean for page and title duplicates, AnchorBean for broken
        // links, and String for iframes. Other codes leave the list empty.
        String code = getSelectedInspectionFilterCode();
        Object attachment = model.getAttachment(bean, code);

        if (attachment instanceof List) {
            DefaultListModel<String> dlm = (DefaultListModel) lstDuplicates.getModel();
            dlm.clear();
            if (code.equals("page.duplicate") || code.equals("title.duplicate")) {

                for (ResultBean a : (List<ResultBean>) attachment) {
                    dlm.addElement(a.getUrlAddress());
                }
            } else if (code.equals("links.broken")) {

                for (AnchorBean a : (List<AnchorBean>) attachment) {
                    dlm.addElement(a.getTo());
                }
            } else if (code.equals("page.iframe")) {
                for (String a : (List<String>) attachment) {
                    dlm.addElement(a);
                }
            }
        }

        // The Information rows are the union of seven fixed columns and the inspector's
        // "everything" columns. The set removes duplicates, and sorting orders the rows by
        // ascending column index.
        int[] columns = getInspectorBean().getColumns("everything");
        Set<Integer> setColumns = new HashSet<>();
        setColumns.add(Constants.URL_ADDRESS);
        setColumns.add(Constants.STATUS_CODE);
        setColumns.add(Constants.STATUS_MESSAGE);
        setColumns.add(Constants.TITLE);
        setColumns.add(Constants.DESCRIPTION);
        setColumns.add(Constants.LEVEL);
        setColumns.add(Constants.CANONICAL_URL);

        for (int x : columns) {
            setColumns.add(x);
        }
        Object[] columnsSorted = setColumns.toArray();
        Arrays.sort(columnsSorted);

        TableModel tpModel = tblInformation.getModel();
        TableModel trModel = tblResult.getModel();

        if (tpModel instanceof DefaultTableModel) {
            List<Object[]> content = new ArrayList<>();
            DefaultTableModel model = (DefaultTableModel) tpModel;
            int i = 0;
            // The "Filters Matched" row goes right after the first, lowest-index property. Sorted
            // indexes 1, 3, 5 give the rows name(1), Filters Matched, name(3), name(5).
            for (Object x : columnsSorted) {
                // Values come from the result model using the model row index computed above.
                Object[] newRow = new Object[]{Constants.getColumnName((int) x), trModel.getValueAt(row, (int) x)};
                content.add(newRow);
                ++i;
                if (i == 1) {
                    content.add(new Object[]{"Filters Matched", this.model.getFiltersMatched(bean)});
                }
            }
            for (Object[] rowc : content) {
                model.addRow(rowc);
            }
        }
    }

    /**
     * Returns the selected inspection's code, or "everything" when none is selected, the same code
     * that InspectorBean.getColumns accepts.
     */
    public String getSelectedInspectionFilterCode() {
        InspectionListEntry selectedValue = lstInspectionResults.getSelectedValue();
        return selectedValue == null ? "everything" : selectedValue.code;
    }

    /**
     * Starts in the model's current directory, offers files only, and uses the given filter as the
     * active one.
     */
    private JFileChooser createFileChooser(javax.swing.filechooser.FileFilter filter) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(model.getCurrentDirectory()));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(filter);
        return fileChooser;
    }

    /**
     * Right-click menu for a result row: the row's URL as a header, open in browser, a copy of the
     * selected rows when any are selected, and a copy of the whole table plus Refresh. Both copies
     * leave out column 0.
     */
    private void onTableResultMousePressed(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Object source = e.getSource();
        if (!(source instanceof JXTable)) {
            return;
        }
        JXTable table = (JXTable) source;
        TableModel model = table.getModel();
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        // Converted to a model row because the table may be sorted or filtered.
        row = table.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }

        Object url = model.getValueAt(row, Constants.URL_ADDRESS);
        JPopupMenu popup = new JPopupMenu();
        JLabel urlLabel = new JLabel(url.toString());
        urlLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
        urlLabel.setForeground(new Color(16, 16, 178));
        popup.add(urlLabel);
        popup.addSeparator();
        popup.add(new OpenUrlInBrowserAction(url.toString()));

        int selectedRows = table.getSelectedRowCount();
        if (selectedRows > 0) {
            popup.addSeparator();
            JLabel selectionLabel = new JLabel("Selection (" + selectedRows + " rows)");
            selectionLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
            selectionLabel.setForeground(new Color(16, 16, 178));
            popup.add(selectionLabel);
            popup.addSeparator();
            popup.add(new CopyToClipboard(table, false, new int[]{0}));
        }

        popup.addSeparator();
        // The count is the underlying model's row count, so with a search filter active it can
        // exceed the rows actually visible.
        JLabel tableLabel = new JLabel("Table (" + model.getRowCount() + " rows)");
        tableLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
        tableLabel.setForeground(new Color(16, 16, 178));
        popup.add(tableLabel);
        popup.addSeparator();
        popup.add(new CopyToClipboard(table, true, new int[]{0}));
        popup.add(new AbstractAction("Refresh") {
            @Override
            public void actionPerformed(ActionEvent e) {
                resultTableModel.refreshRowsView();
            }
        });
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Right-click menu for the information table: copy the selection when rows are selected, or
     * copy the whole table. There is no URL header and no excluded column.
     */
    private void onTableInformationMousePressed(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Object source = e.getSource();
        if (!(source instanceof JXTable)) {
            return;
        }
        JXTable table = (JXTable) source;
        TableModel model = table.getModel();
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        row = table.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }

        JPopupMenu popup = new JPopupMenu();
        int selectedRows = table.getSelectedRowCount();
        if (selectedRows > 0) {
            JLabel header = new JLabel("Selection (" + selectedRows + " rows)");
            header.setBorder(new EmptyBorder(4, 16, 4, 4));
            header.setForeground(new Color(16, 16, 178));
            popup.add(header);
            popup.addSeparator();
            popup.add(new CopyToClipboard(table, false));
            popup.addSeparator();
        }
        JLabel header = new JLabel("Table (" + model.getRowCount() + " rows)");
        header.setBorder(new EmptyBorder(4, 16, 4, 4));
        header.setForeground(new Color(16, 16, 178));
        popup.add(header);
        popup.addSeparator();
        popup.add(new CopyToClipboard(table, true));

        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Right-click menu shared by both link tables. Column 0 is "From" in the incoming model and
     * "To" in the outgoing one, so the header and browser action use whichever URL that table
     * lists.
     */
    private void onTableLinksMousePressed(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Object source = e.getSource();
        if (!(source instanceof JXTable)) {
            return;
        }
        JXTable table = (JXTable) source;
        TableModel model = table.getModel();
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        row = table.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }

        Object url = model.getValueAt(row, 0); // URL
        JPopupMenu popup = new JPopupMenu();
        JLabel urlLabel = new JLabel(url.toString());
        urlLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
        urlLabel.setForeground(new Color(16, 16, 178));
        popup.add(urlLabel);
        popup.addSeparator();
        popup.add(new OpenUrlInBrowserAction(url.toString()));

        int selectedRows = table.getSelectedRowCount();
        if (selectedRows > 0) {
            popup.addSeparator();
            JLabel selectionLabel = new JLabel("Selection (" + selectedRows + " rows)");
            selectionLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
            selectionLabel.setForeground(new Color(16, 16, 178));
            popup.add(selectionLabel);
            popup.addSeparator();
            popup.add(new CopyToClipboard(table, false));
        }
        popup.addSeparator();
        JLabel tableLabel = new JLabel("Table (" + model.getRowCount() + " rows)");
        tableLabel.setBorder(new EmptyBorder(4, 16, 4, 4));
        tableLabel.setForeground(new Color(16, 16, 178));
        popup.add(tableLabel);
        popup.addSeparator();
        popup.add(new CopyToClipboard(table, true));
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Exports the model's results, not the visible table, as XLS. A chosen file that the XLS
     * filter rejects gets the extension appended. The write runs on a worker thread, and a failure
     * is reported in an error dialog posted back to the event thread.
     */
    private void onExportXLS(ActionEvent evt) {
        final JFileChooser fileChooser = createFileChooser(XLSFileFilter.getInstance());
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // A name such as "report" fails the filter and becomes "report" plus XLS_EXTENSION; a name
        // the filter accepts is used as chosen.
        final File file = fileChooser.getFileFilter().accept(fileChooser.getSelectedFile())
                ? fileChooser.getSelectedFile() : new File(fileChooser.getSelectedFile().getAbsolutePath() + XLSFileFilter.XLS_EXTENSION);

        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    model.exportResultToXLS(file);
                } catch (Exception e) {
                    SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(EasyModeFrame.this, "Cannot write file: " + e.getMessage(), "Cannot export XLS", JOptionPane.ERROR_MESSAGE);
                    });
                }
                return null;
            }
        }.execute();

    }

    private void onExportCSV(ActionEvent evt) {
        final JFileChooser fileChooser = createFileChooser(CSVFileFilter.getInstance());
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        final File file = fileChooser.getFileFilter().accept(fileChooser.getSelectedFile())
                ? fileChooser.getSelectedFile() : new File(fileChooser.getSelectedFile().getAbsolutePath() + CSVFileFilter.CSV_EXTENSION);

        // The CSV comes from the table of the current detail tab. More details, index 3, matches
        // no case, so the model is handed a null row provider.
        JTable table = null;
        switch (tpPageInfo.getSelectedIndex()) {
            case PAGE_INFO:
                table = tblInformation;
                break;
            case PAGE_INCOMING_LINKS:
                table = tblIncomingLinks;
                break;
            case PAGE_OUTGOING_LINKS:
                table = tblOutgoingLinks;
                break;
        }
        final JTable t = table;
        new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    model.exportToCSV(file, t == null ? null : new TableRowDataProvider(t));
                } catch (Exception e) {
                    // Export failures are shown in an error dialog on the event thread, with the
                    // exception's message.
                    SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(EasyModeFrame.this, "Cannot write file: " + e.getMessage(), "Cannot export CSV", JOptionPane.ERROR_MESSAGE);
                    });
                }
                return null;
            }
        }.execute();

    }

    public InspectorBean getInspectorBean() {
        return model.getInspectorBean();
    }

    /**
     * Renders the given text as HTML in the news pane. Calls made before the pane exists are
     * ignored.
     */
    public void updateNotes(String news) {
        if (tpNews == null) {
            return;
        }
        tpNews.setContentType("text/html");
        tpNews.setText(news);
    }
}
