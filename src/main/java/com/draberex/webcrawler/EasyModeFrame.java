/*
 * Runs the main window of a site crawler and page inspector. The user enters a URL, and Start
 * creates a fresh ProjectBean and a Crawler on a SwingWorker; this frame, as crawl listener, hands
 * each fetched page to the shared InspectorBean. Findings come back through onInspectionCompleted
 * and are grouped on the Swing event thread into one list entry per code, each holding the
 * affected pages and optional attachments. Selecting an entry, or one of the two view buttons,
 * refills the result table and reveals only the relevant columns, and a cell click fills the link,
 * property and details tabs. The column indexes fixed in initializeTables are shared by the table
 * rows, the property view and the CSV and XLS exports. projectBean1, already and attachments are
 * replaced or cleared together whenever a crawl or JSON import begins.
 */
package com.draberex.webcrawler;

import au.com.bytecode.opencsv.CSVWriter;

import com.draberex.webcrawler.analytics.AnalyticsTracker;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.InspectionResultBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.events.CrawlListener;
import com.draberex.webcrawler.events.InspectionEvent;
import com.draberex.webcrawler.events.InspectionListener;
import com.draberex.webcrawler.menus.TopLeftItemPopupMenu;
import com.draberex.webcrawler.misc.ExcelCopyRowAdapter;
import com.draberex.webcrawler.misc.InspectionListEntry;
import com.draberex.webcrawler.misc.JsonFileFilter;
import com.draberex.webcrawler.inspections.Severity;
import com.draberex.webcrawler.swing.AboutDialog;
import com.draberex.webcrawler.swing.ConfigDialog;
import com.draberex.webcrawler.swing.TableColumnAdjuster;
import com.draberex.webcrawler.swing.filechooser.CSVFileFilter;
import com.draberex.webcrawler.swing.filechooser.XLSFileFilter;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.SystemUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdesktop.swingx.JXTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main frame.
 */
public class EasyModeFrame extends JFrame implements CrawlListener,
        InspectionListener {
    private static final Logger log = LoggerFactory
            .getLogger(EasyModeFrame.class);
    /**
     * Holds the configuration and the recent URL list; checkUrl is called with each started URL,
     * and the recent-URL menus are rebuilt from it right after.
     */
    private final Model model;

    /**
     * Created in initializeTables once the result columns exist; adjustColumns is called on it
     * after the table is refilled from one inspection entry or from Show All Filtered URLs.
     */
    private TableColumnAdjuster tca = null;

    // region Fields

    private Crawler scraper;
    /**
     * Together with showAll, tells getSelectedCode whether the table holds a multi-code view;
     * either one being true makes it return "everything". Each view button sets its own flag and
     * clears the other, and selecting a list entry clears both.
     */
    private boolean showAffected = false;
    private boolean showAll = false;
    /**
     * Shared chooser that checkFileChooser builds on first use for the CSV exports; the XLS export
     * and the JSON import replace it with a new chooser, which checkFileChooser then reuses
     * because it is no longer null.
     */
    private JFileChooser fileChoose = null;
    /**
     * Passed to btnStartActionPerformed when Enter is released in the URL field, so that path runs
     * the same Start/Stop toggle as a button click; the handler does not read the event.
     */
    private java.awt.event.ActionEvent fakeStartedEvent;
    private javax.swing.JButton btnExportAll;
    private javax.swing.JButton btnExportUrls;
    private javax.swing.JButton btnExportVisible;
    private javax.swing.JButton btnExportXLS;
    private javax.swing.JButton btnImportJSON;
    private javax.swing.JButton btnShowAffected;
    private javax.swing.JButton btnShowAll;
    private javax.swing.JButton btnStart;
    /**
     * One inspector for the frame's whole lifetime; each new project, whether crawled or imported,
     * is attached to it with setProject, and it reports findings back through
     * onInspectionCompleted.
     */
    private com.draberex.webcrawler.beans.InspectorBean inspectorBean1;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JLabel lStatus;
    private javax.swing.JLabel lbStats;
    /**
     * Its model is a DefaultListModel of strings filled from a row's attachment when that
     * attachment is a list; it sits in the fourth tab, which unlockTableColumns enables only when
     * the inspector reports extra data for the code.
     */
    private javax.swing.JList lstDuplicates;
    /**
     * Each element is an InspectionListEntry for one severity and code; new codes are inserted at
     * index 0, so the newest code is at the top. The model is replaced with an empty one at each
     * crawl start and each JSON import.
     */
    private javax.swing.JList lstInspectionResults;
    /**
     * Created at field initialisation rather than in initComponents because initComponents adds it
     * to the top row; its maximum is the project's total task count and its value the crawler's
     * counter.
     */
    private javax.swing.JProgressBar pbProgress = new javax.swing.JProgressBar();
    private javax.swing.JProgressBar pbMemory = new javax.swing.JProgressBar();
    /**
     * The current project; startCrawling and the JSON import replace it, clearing already and
     * attachments at the same moment. Its mapResult, keyed by URL, backs Show All, Export all, the
     * "All" sheet and the total in lbStats.
     */
    private com.draberex.webcrawler.beans.ProjectBean projectBean1;
    private javax.swing.JTabbedPane spInfo;
    private org.jdesktop.swingx.JXTable tabInLinks;
    private org.jdesktop.swingx.JXTable tabOutLinks;
    private org.jdesktop.swingx.JXTable tabProperties;
    /**
     * Model column 0 holds the ResultBean itself and stays collapsed; the other columns follow the
     * addColumn order in initializeTables and the row array in displayBean.
     */
    private org.jdesktop.swingx.JXTable tabResult;
    private javax.swing.JTextField tfURL;

    /**
     * Only one of these two menus is set, depending on which menu bar initMenu builds; the other
     * stays null, and both prepare methods return at once when given null.
     */
    private javax.swing.JMenu miRecentlyCheckedUrls;
    private java.awt.Menu miRecentlyCheckedUrlsMac;

    // endregion
    // region Constructor
    public EasyModeFrame(Model model) {
        this.model = model;

        // Must run first, because it creates btnStart, tabResult and the other widgets that the
        // following lines use.
        initComponents(this.model);

        // An ActionEvent with id 0 and command "clicked", built once and reused for every Enter
        // key release.
        fakeStartedEvent = new java.awt.event.ActionEvent(this.btnStart, 0,
                "clicked");

        // Refreshes the memory gauge after 1 second and then every 5 seconds, running on the
        // java.util.Timer thread rather than the Swing event thread.
        new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateMemoryStatus();
            }
        }, 1000, 5000);

        // Wraps tabResult and this frame in an ExcelCopyRowAdapter; the instance is not kept in a
        // field.
        new ExcelCopyRowAdapter(tabResult, this);
        // Adds the columns to the result and link tables; this must follow initComponents, which
        // gives them their empty DefaultTableModels.
        initializeTables();

        // Built last because the recent-URL items read model.getRecentUrls and write into tfURL,
        // which must already exist.
        initMenu();
    }

    // endregion
    // region Initialization
    private void updateMemoryStatus() {
        // Converts the JVM figures to whole megabytes by integer division, with used memory taken
        // as total minus free. For total 256 MB, free 100 MB and max 1024 MB, the bar runs to
        // 1024, sits at 156 and reads "156M of 1024M".
        Runtime runtime = Runtime.getRuntime();
        int totalMemory = (int) (runtime.totalMemory() / (1024 * 1024));
        int maxMemory = (int) (runtime.maxMemory() / (1024 * 1024));
        int freeMemory = (int) (runtime.freeMemory() / (1024 * 1024));

        pbMemory.setMaximum(maxMemory);
        pbMemory.setValue(totalMemory - freeMemory);
        pbMemory.setString(String.format("%dM of %dM", totalMemory - freeMemory, maxMemory));
    }

    /**
     * Builds the layout: a top row with the URL field, Start button and progress bar; a horizontal
     * split whose left side stacks the results panel over a four-tab detail pane, and whose right
     * side stacks the two view buttons and the inspection list over a notes pane; and a status bar
     * with the memory gauge. Only widgets that later code reads are stored in fields.
     */
    private void initComponents(Model model) {

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new java.awt.BorderLayout(0, 5));
        contentPane.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        setContentPane(contentPane);

        // The project is created here so the inspector can be attached to it at once;
        // startCrawling and the JSON import later swap in a new one.
        projectBean1 = new com.draberex.webcrawler.beans.ProjectBean();
        projectBean1.setConfig(model.getConfig());
        inspectorBean1 = new com.draberex.webcrawler.beans.InspectorBean();

        JPanel pnTop = new JPanel();
        JSplitPane splitHorizontal = new JSplitPane();
        JSplitPane splitLeft = new JSplitPane();
        JPanel pnResultsList = new JPanel();
        spInfo = new JTabbedPane();
        JPanel pnInformation = new JPanel();
        JScrollPane scpEverything = new JScrollPane();
        tabProperties = new org.jdesktop.swingx.JXTable();
        JPanel pnInLinks = new JPanel();
        JScrollPane scpInLinks = new JScrollPane();
        tabInLinks = new org.jdesktop.swingx.JXTable();
        JPanel pnOutLinks = new JPanel();
        JScrollPane scpOutLinks = new JScrollPane();
        tabOutLinks = new org.jdesktop.swingx.JXTable();
        JPanel pnDetails = new JPanel();
        JScrollPane spDuplicatesList = new JScrollPane();
        lstDuplicates = new JList<String>();
        JSplitPane splitRight = new JSplitPane();
        JScrollPane jScrollPane1 = new JScrollPane();
        this.jTextPane1 = new JTextPane();
        JPanel jPanel2 = new JPanel();
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane2 = new JScrollPane();
        lstInspectionResults = new JList<InspectionListEntry>();
        JPanel sbStatus = new JPanel();

        // Registers this frame for inspection callbacks, which arrive in onInspectionCompleted.
        inspectorBean1.addInspectionListener(this);
        inspectorBean1.setProject(projectBean1);

        // Closing the window ends the whole JVM, the same as File > Exit.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        // Keeps the top row 23 pixels tall while letting it stretch horizontally; 32767 is
        // Short.MAX_VALUE, the customary unbounded size in Swing.
        pnTop.setMaximumSize(new java.awt.Dimension(32767, 23));
        pnTop.setMinimumSize(new java.awt.Dimension(0, 23));
        GridBagLayout gbl_pnTop = new GridBagLayout();
        // Four real columns: label, URL field, Start button 96 pixels wide, and progress bar; the
        // trailing Double.MIN_VALUE entry follows the usual GridBagLayout designer pattern. Only
        // column 1 has weight 1.0, so the URL field takes all extra width.
        gbl_pnTop.columnWidths = new int[] { 0, 0, 96, 0, 0 };
        gbl_pnTop.rowHeights = new int[] { 29, 0 };
        gbl_pnTop.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0,
                Double.MIN_VALUE };
        gbl_pnTop.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        pnTop.setLayout(gbl_pnTop);

        JLabel lURL = new JLabel();
        lURL.setText("URL:");
        GridBagConstraints gbc_lURL = new GridBagConstraints();
        gbc_lURL.fill = GridBagConstraints.HORIZONTAL;
        gbc_lURL.insets = new Insets(0, 0, 0, 5);
        gbc_lURL.gridx = 0;
        gbc_lURL.gridy = 0;
        pnTop.add(lURL, gbc_lURL);

        btnStart = new javax.swing.JButton();
        btnStart.setText("Start");
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        tfURL = new javax.swing.JTextField();
        GridBagConstraints gbc_tfURL = new GridBagConstraints();
        gbc_tfURL.fill = GridBagConstraints.BOTH;
        gbc_tfURL.insets = new Insets(0, 0, 0, 5);
        gbc_tfURL.gridx = 1;
        gbc_tfURL.gridy = 0;
        pnTop.add(tfURL, gbc_tfURL);
        // Prefills the field with the first recent URL, so model.getRecentUrls must return at
        // least one element when the frame is built.
        tfURL.setText(this.model.getRecentUrls()[0]);
        // Key releases go to tfURLKeyReleased, which starts or stops the crawl on Enter.
        tfURL.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                tfURLKeyReleased(evt);
            }
        });
        GridBagConstraints gbc_btnStart = new GridBagConstraints();
        gbc_btnStart.fill = GridBagConstraints.BOTH;
        gbc_btnStart.insets = new Insets(0, 0, 0, 5);
        gbc_btnStart.gridx = 2;
        gbc_btnStart.gridy = 0;
        pnTop.add(btnStart, gbc_btnStart);

        GridBagConstraints gbc_pbProgress = new GridBagConstraints();
        gbc_pbProgress.fill = GridBagConstraints.BOTH;
        gbc_pbProgress.gridx = 3;
        gbc_pbProgress.gridy = 0;
        pnTop.add(pbProgress, gbc_pbProgress);

        contentPane.add(pnTop, java.awt.BorderLayout.NORTH);
        // A resize weight of 1.0 gives all extra width to the left side, so the right-hand
        // inspection column keeps its size.
        splitHorizontal.setResizeWeight(1.0);

        splitHorizontal.setPreferredSize(new java.awt.Dimension(721, 555));

        splitLeft.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Extra height is split evenly between the results panel and the detail tabs.
        splitLeft.setResizeWeight(0.5);
        splitLeft.setMinimumSize(new java.awt.Dimension(250, 250));

        // Seven columns: the five buttons at 0 to 4, an empty column 5, and the stats label in
        // column 6, the only column with weight, which pushes the label to the right. Row 1, with
        // weight 1.0, holds the results scroll pane spanning all seven columns.
        GridBagLayout gbl_pnResultsList = new GridBagLayout();
        gbl_pnResultsList.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        gbl_pnResultsList.rowHeights = new int[] { 0, 0, 0 };
        gbl_pnResultsList.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
                0.0, 0.0, 1.0, Double.MIN_VALUE };
        gbl_pnResultsList.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        pnResultsList.setLayout(gbl_pnResultsList);

        splitLeft.setLeftComponent(pnResultsList);

        pnInformation.setLayout(new BorderLayout());

        // Two-column Property/Value model that tabResultPropertyChange clears and refills;
        // getColumnClass reports String for both columns so values are rendered as plain text.
        this.tabProperties.setModel(new DefaultTableModel(new Object[][] {},
                new String[] { "Property", "Value" }) {
            final Class<?>[] types = new Class<?>[] { java.lang.String.class,
                    java.lang.String.class };

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return this.types[columnIndex];
            }
        });
        this.tabProperties.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
        this.tabProperties.getTableHeader().setReorderingAllowed(false);
        scpEverything.setViewportView(this.tabProperties);
        // This is the column selection model, so it limits column selection, not row selection, to
        // one column at a time.
        this.tabProperties.getColumnModel().getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pnInformation.add(scpEverything, BorderLayout.CENTER);

        spInfo.addTab("Information", pnInformation);

        pnInLinks.setLayout(new BoxLayout(pnInLinks, BoxLayout.LINE_AXIS));

        // The link tables start with no columns; initializeTables adds them.
        this.tabInLinks.setModel(new javax.swing.table.DefaultTableModel());
        scpInLinks.setViewportView(this.tabInLinks);
        this.tabInLinks.getColumnModel().getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        pnInLinks.add(scpInLinks);

        spInfo.addTab("Incoming links", pnInLinks);

        pnOutLinks.setLayout(new BoxLayout(pnOutLinks, BoxLayout.LINE_AXIS));

        this.tabOutLinks.setModel(new javax.swing.table.DefaultTableModel());
        scpOutLinks.setViewportView(this.tabOutLinks);
        this.tabOutLinks.getColumnModel().getSelectionModel()
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        pnOutLinks.add(scpOutLinks);

        spInfo.addTab("Outgoing links", pnOutLinks);

        pnDetails.setLayout(new BoxLayout(pnDetails, BoxLayout.LINE_AXIS));

        // tabResultPropertyChange casts this model to DefaultListModel and clears it, so it must
        // stay a DefaultListModel.
        lstDuplicates.setModel(new DefaultListModel<String>());
        spDuplicatesList.setViewportView(lstDuplicates);

        pnDetails.add(spDuplicatesList);

        spInfo.addTab("More details", pnDetails);

        splitLeft.setRightComponent(spInfo);
        // Tab index 3 is "More details"; it starts disabled, and unlockTableColumns enables it for
        // each code that has extra data.
        spInfo.setEnabledAt(3, false);

        splitHorizontal.setLeftComponent(splitLeft);

        splitRight
                .setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        splitRight.setResizeWeight(0.5);
        // Minimum, preferred and maximum width are all 250, fixing the right column at 250 pixels,
        // while its height is unbounded.
        splitRight.setMaximumSize(new java.awt.Dimension(250,
                java.lang.Integer.MAX_VALUE));
        splitRight.setMinimumSize(new java.awt.Dimension(250, 150));
        splitRight.setPreferredSize(new java.awt.Dimension(250, 150));
        jScrollPane1.setViewportView(jTextPane1);
        splitRight.setBottomComponent(jScrollPane1);
        jPanel2.setLayout(new java.awt.BorderLayout());

        GridBagLayout gbl_jPanel1 = new GridBagLayout();
        gbl_jPanel1.columnWidths = new int[] { 0, 0 };
        gbl_jPanel1.rowHeights = new int[] { 29, 29, 0 };
        gbl_jPanel1.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gbl_jPanel1.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        jPanel1.setLayout(gbl_jPanel1);

        btnShowAffected = new javax.swing.JButton();
        btnShowAffected.setText("Show All Filtered URLs");
        btnShowAffected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnShowAffectedActionPerformed(evt);
            }
        });
        GridBagConstraints gbc_btnShowAffected = new GridBagConstraints();
        gbc_btnShowAffected.anchor = GridBagConstraints.NORTH;
        gbc_btnShowAffected.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnShowAffected.insets = new Insets(0, 0, 5, 0);
        gbc_btnShowAffected.gridx = 0;
        gbc_btnShowAffected.gridy = 0;
        jPanel1.add(btnShowAffected, gbc_btnShowAffected);

        jPanel2.add(jPanel1, java.awt.BorderLayout.NORTH);

        btnShowAll = new JButton();
        btnShowAll.setText("Show all URLs Found");
        btnShowAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnShowAllActionPerformed(evt);
            }
        });
        GridBagConstraints gbc_btnShowAll = new GridBagConstraints();
        gbc_btnShowAll.anchor = GridBagConstraints.NORTH;
        gbc_btnShowAll.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnShowAll.gridx = 0;
        gbc_btnShowAll.gridy = 1;
        jPanel1.add(btnShowAll, gbc_btnShowAll);

        // Must remain a DefaultListModel: inserting, updating, selection handling and
        // getSelectedCode all check for that type and do nothing otherwise.
        lstInspectionResults.setModel(new DefaultListModel<InspectionListEntry>());
        lstInspectionResults
                .setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstInspectionResults
                .addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                    public void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        lstInspectionResultsValueChanged(evt);
                    }
                });
        jScrollPane2.setViewportView(lstInspectionResults);

        jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        splitRight.setLeftComponent(jPanel2);

        splitHorizontal.setRightComponent(splitRight);

        contentPane.add(splitHorizontal, java.awt.BorderLayout.CENTER);

        sbStatus.setLayout(new java.awt.BorderLayout());
        getContentPane().add(sbStatus, java.awt.BorderLayout.SOUTH);
        contentPane.add(sbStatus, BorderLayout.SOUTH);

        lStatus = new javax.swing.JLabel(
                "Enter the URL to crawl and press Start button");
        sbStatus.add(lStatus, java.awt.BorderLayout.CENTER);
        sbStatus.add(this.pbMemory, BorderLayout.EAST);
        this.pbMemory.setPreferredSize(new Dimension(150, 20));
        this.pbMemory.setStringPainted(true);
        // A click on the memory gauge requests garbage collection twice and refreshes the gauge at
        // once instead of waiting for the next timer tick.
        this.pbMemory.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                System.gc();
                System.gc();
                updateMemoryStatus();
            }
        });

        JScrollPane spResults = new javax.swing.JScrollPane();
        tabResult = new org.jdesktop.swingx.JXTable();
        spResults.setMinimumSize(new Dimension(23, 200));

        // Starts with an empty DefaultTableModel; initializeTables adds the 28 result columns and
        // every cast in this class expects this model type.
        this.tabResult.setModel(new javax.swing.table.DefaultTableModel());

        this.tabResult.setEditable(false);
        this.tabResult.getTableHeader().setReorderingAllowed(false);
        // Right-button presses open the row popup through tabResultMousePressed.
        this.tabResult.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                tabResultMousePressed(evt);
            }
        });
        // tabResultPropertyChange acts only on property changes named "swingx.clicked" with a
        // non-null value and ignores every other property.
        this.tabResult
                .addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        tabResultPropertyChange(evt);
                    }
                });
        spResults.setViewportView(tabResult);
        tabResult.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.btnExportUrls = new javax.swing.JButton();
        GridBagConstraints gbc_btnExportUrls = new GridBagConstraints();
        gbc_btnExportUrls.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportUrls.gridx = 0;
        gbc_btnExportUrls.gridy = 0;
        pnResultsList.add(this.btnExportUrls, gbc_btnExportUrls);
        this.btnExportUrls.setText("Export URLs");
        // Export URLs, Export Visible and Export all do their work from mouseClicked rather than
        // from a button action; Export XLS and Import JSON below use action listeners.
        this.btnExportUrls.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnExportUrlsMouseClicked(evt);
            }
        });
        this.btnExportUrls
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        btnExportUrlsActionPerformed(evt);
                    }
                });
        this.btnExportVisible = new javax.swing.JButton();
        GridBagConstraints gbc_btnExportVisible = new GridBagConstraints();
        gbc_btnExportVisible.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportVisible.gridx = 1;
        gbc_btnExportVisible.gridy = 0;
        pnResultsList.add(this.btnExportVisible, gbc_btnExportVisible);
        this.btnExportVisible.setText("Export Visible");
        this.btnExportVisible.setVerticalAlignment(SwingConstants.TOP);
        this.btnExportVisible.addMouseListener(new MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnExportVisibleMouseClicked(evt);
            }
        });

        this.btnExportAll = new javax.swing.JButton();
        GridBagConstraints gbc_btnExportAll = new GridBagConstraints();
        gbc_btnExportAll.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportAll.gridx = 2;
        gbc_btnExportAll.gridy = 0;
        pnResultsList.add(this.btnExportAll, gbc_btnExportAll);
        this.btnExportAll.setText("Export all");
        this.btnExportAll.addMouseListener(new MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                btnExportAllMouseClicked(evt);
            }
        });

        btnExportXLS = new javax.swing.JButton();
        GridBagConstraints gbc_btnExportXLS = new GridBagConstraints();
        gbc_btnExportXLS.insets = new Insets(0, 0, 5, 5);
        gbc_btnExportXLS.gridx = 3;
        gbc_btnExportXLS.gridy = 0;
        pnResultsList.add(this.btnExportXLS, gbc_btnExportXLS);
        btnExportXLS.setText("Export XLS");
        btnExportXLS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExportXLSActionPerformed(evt);
            }
        });

        btnImportJSON = new javax.swing.JButton();
        this.btnImportJSON.setText("Import JSON");
        this.btnImportJSON.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnImportJSONActionPerformed(e);
            }
        });
        GridBagConstraints gbc_btnImportJSON = new GridBagConstraints();
        gbc_btnImportJSON.insets = new Insets(0, 0, 5, 5);
        gbc_btnImportJSON.gridx = 4;
        gbc_btnImportJSON.gridy = 0;
        pnResultsList.add(this.btnImportJSON, gbc_btnImportJSON);

        lbStats = new javax.swing.JLabel();
        GridBagConstraints gbc_lbStats = new GridBagConstraints();
        gbc_lbStats.anchor = GridBagConstraints.EAST;
        gbc_lbStats.insets = new Insets(0, 0, 5, 0);
        gbc_lbStats.gridx = 6;
        gbc_lbStats.gridy = 0;
        pnResultsList.add(lbStats, gbc_lbStats);

        GridBagConstraints gbc_spResults = new GridBagConstraints();
        // Spans all seven columns of the panel and fills row 1 in both directions.
        gbc_spResults.gridwidth = 7;
        gbc_spResults.insets = new Insets(0, 0, 0, 5);
        gbc_spResults.fill = GridBagConstraints.BOTH;
        gbc_spResults.gridx = 0;
        gbc_spResults.gridy = 1;
        pnResultsList.add(spResults, gbc_spResults);
    }

    // endregion
    // region Menus
    private void initMenu() {
        // Mac gets an AWT MenuBar set on the frame, other systems a Swing JMenuBar; the Swing bar
        // has Configuration and About as top-level items, while the AWT bar puts everything under
        // File.
        if (SystemUtils.IS_OS_MAC) {
            initAwtMenuBar();
        } else {
            initSwingMenuBar();
        }
    }

    /**
     * Builds File with the recent URL submenu and Exit, plus Configuration and About directly on
     * the bar; the submenu is kept in miRecentlyCheckedUrls so btnStartActionPerformed can rebuild
     * it after each new URL.
     */
    @SuppressWarnings("unchecked")
    private void initSwingMenuBar() {
        JMenuBar mnuMain = new JMenuBar();
        JMenu mnuFile = new JMenu();
        JMenuItem mnuFileExit = new JMenuItem();
        JMenuItem mnuConfiguration = new JMenuItem();
        JMenuItem mnuAbout = new JMenuItem();

        mnuFile.setText("File");
        mnuFile.add(miRecentlyCheckedUrls = prepareRecentlyCheckedUrlsMenu(new JMenu(
                "Recently Checked URLs")));
        mnuFileExit.setText("Exit");
        mnuFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuFileExitActionPerformed(evt);
            }
        });

        mnuFile.add(mnuFileExit);

        mnuMain.add(mnuFile);

        mnuConfiguration.setText("Configuration");
        mnuConfiguration
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        mnuConfigurationActionPerformed(evt);
                    }
                });

        mnuMain.add(mnuConfiguration);

        mnuAbout.setText("About");
        mnuAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuAboutActionPerformed(evt);
            }
        });

        mnuMain.add(mnuAbout);

        setJMenuBar(mnuMain);
    }

    /**
     * Rebuilds the submenu in place from model.getRecentUrls, taking at most the first 8 entries
     * in array order; each item only puts its URL into the field without starting a crawl. With 12
     * recent URLs, indexes 0 to 7 appear; with none, the submenu ends up empty. Returns the same
     * menu so the caller can assign and add it in one expression.
     */
    private JMenu prepareRecentlyCheckedUrlsMenu(JMenu menu) {
        if (menu == null) {
            return null;
        }

        // Clearing first lets this run again after every Start without duplicating items.
        menu.getPopupMenu().removeAll();
        int maxUrls = 8;

        String[] recentUrls = model.getRecentUrls();
        if (recentUrls.length > 0) {
            for (int i = 0; i < Math.min(maxUrls, recentUrls.length); i++) {
                String url = recentUrls[i];
                menu.add(createMenuItem(new SetUrlAction(url), url));
            }
        }

        return menu;
    }

    /**
     * Captures one URL per menu item; choosing the item only replaces tfURL's text.
     */
    private final class SetUrlAction extends AbstractAction {
        private final String url;

        public SetUrlAction(String url) {
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            tfURL.setText(url);
        }
    }

    /**
     * The item is built from the action and then given its text, so the visible label is the URL;
     * SetUrlAction sets no name of its own.
     */
    public static JMenuItem createMenuItem(Action action, String text) {
        JMenuItem item = new JMenuItem(action);
        item.setText(text);
        return item;
    }

    /**
     * AWT menu bar for macOS; every item sits under File in the order About, Configuration, Open
     * Project, Save Project (both disabled), Recently Checked URLs, Exit.
     */
    private void initAwtMenuBar() {
        MenuBar mnuMain = new MenuBar();
        Menu mnuFile = new Menu();
        MenuItem mnuFileLoad = new MenuItem();
        MenuItem mnuFileSave = new MenuItem();
        MenuItem mnuFileExit = new MenuItem();
        MenuItem mnuConfiguration = new MenuItem();
        MenuItem mnuAbout = new MenuItem();

        mnuFile.setLabel("File");
        mnuFile.add(mnuAbout);

        mnuFile.add(mnuConfiguration);

        mnuFileLoad.setLabel("Open Project");
        mnuFileLoad.setEnabled(false);
        mnuFile.add(mnuFileLoad);

        mnuFileSave.setLabel("Save Project");
        mnuFileSave.setEnabled(false);
        mnuFile.add(mnuFileSave);
        mnuFile.add(miRecentlyCheckedUrlsMac = prepareRecentlyCheckedUrlsMenuMac(new Menu(
                "Recently Checked URLs")));

        mnuFileExit.setLabel("Exit");
        mnuFileExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuFileExitActionPerformed(evt);
            }
        });

        mnuFile.add(mnuFileExit);

        mnuMain.add(mnuFile);

        mnuConfiguration.setLabel("Configuration");

        mnuConfiguration.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mnuConfigurationActionPerformed(e);
            }
        });

        mnuAbout.setLabel("About");
        mnuAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mnuAboutActionPerformed(e);
            }
        });

        setMenuBar(mnuMain);
    }

    /**
     * The AWT counterpart of prepareRecentlyCheckedUrlsMenu: removeAll, then up to 8 items, each
     * wired to a SetUrlActionListener for its URL.
     */
    private Menu prepareRecentlyCheckedUrlsMenuMac(Menu menu) {
        if (menu == null) {
            return null;
        }

        menu.removeAll();
        int maxUrls = 8;

        String[] recentUrls = model.getRecentUrls();
        if (recentUrls.length > 0) {
            for (int i = 0; i < Math.min(maxUrls, recentUrls.length); i++) {
                String url = recentUrls[i];
                menu.add(createMenuItemMac(new SetUrlActionListener(url), url));
            }
        }

        return menu;
    }

    /**
     * An AWT MenuItem takes a listener instead of an Action, hence this twin of SetUrlAction.
     */
    private final class SetUrlActionListener implements ActionListener {
        private final String url;

        public SetUrlActionListener(String url) {
            this.url = url;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            tfURL.setText(url);
        }
    }

    /**
     * The label comes from the constructor and the listener is attached afterwards.
     */
    public static MenuItem createMenuItemMac(ActionListener actionListener, String text) {
        MenuItem item = new MenuItem(text);
        item.addActionListener(actionListener);
        return item;
    }

    // endregion
    // region UiEvents

    @Override
    public void robotsCompleted(com.draberex.webcrawler.events.CrawlEvent event) {
        // Updates only the progress text and status label; no counters or results change here.
        pbProgress.setString("Done with robots.txt");
        lStatus.setText("Processed robots.txt");

    }

    @Override
    public void sitemapsCompleted(
            com.draberex.webcrawler.events.CrawlEvent event) {
        // event.getUrl is the sitemap that was just loaded.
        pbProgress.setString("Done with sitemaps");
        lStatus.setText("Loaded sitemap " + event.getUrl());

    }

    /**
     * Called for each fetched page: sets the progress text, removes the URL from traversedLinks
     * when a bean arrived, refreshes the stats label and the progress bar, then hands the page to
     * the inspector. Being synchronized, concurrent calls on this frame run one at a time.
     */
    @Override
    public synchronized void crawlCompleted(
            com.draberex.webcrawler.events.CrawlEvent event) {

        if (scraper != null) {
            // scraper.stop is the flag the Stop button sets; it picks "Stopped" or "Completed",
            // and the count string set below then replaces that text.
            if (scraper.stop) {
                pbProgress.setString("Stopped");
            } else {
                pbProgress.setString("Completed");
            }
        }
        // A null bean means the fetch produced no result; the URL then stays in traversedLinks and
        // the status shows a failure.
        ResultBean bean = event.getBean();
        if (bean != null) {
            projectBean1.traversedLinks.remove(event.getUrl());
            lStatus.setText("Inspecting " + bean.getUrlAddress());
        } else {
            lStatus.setText("Failure for " + event.getUrl());
        }

        int taskCount = projectBean1.getTotalTaskCount();
        // Expects scraper to be set, which holds once startCrawling has run.
        int completedTaskCount = scraper.counter.get();

        // result list
        DefaultTableModel mdl = (DefaultTableModel) this.tabResult.getModel();

        // Only the label is refreshed here; the table itself is filled from inspection entries,
        // not from each crawled page.
        updateStatsTopLeft(mdl.getRowCount());

        pbProgress.setMaximum(taskCount);
        pbProgress.setValue(completedTaskCount);
        pbProgress.setStringPainted(true);
        // With a total task count of 40 and a counter of 13, the bar sits at 13 of 40 and reads
        // "13 / 40".
        pbProgress.setString(String.format("%d / %d", completedTaskCount,
                taskCount));

        // Inspection runs after the UI updates, with the bean even when it is null; findings come
        // back through onInspectionCompleted.
        inspectorBean1.inspect(event.getUrl(), bean);

    }

    @Override
    public void scraperStarted() {
        // Opens the inspector's analysis before any page reaches inspect; scraperCompleted closes
        // it with finishAnalysis, and the JSON import keeps the same begin, inspect, finish order.
        inspectorBean1.beginAnalysis();
    }

    @Override
    public void scraperError(
            com.draberex.webcrawler.events.CrawlEvent event, String error) {
        // Builds a placeholder result for the failing URL with status 200 and message "Parse
        // failure", then reports it directly to the list as an ERROR with code "status.error",
        // without going through the inspector. The error string is not shown.
        ResultBean bean = new ResultBean();
        bean.setUrlAddress(event.getUrl());
        bean.setStatusCode(200);
        bean.setStatusMessage("Parse failure");

        onInspectionCompleted(new InspectionEvent(new InspectionResultBean(
                Severity.ERROR, "status.error", event.getUrl()), bean));
    }

    @Override
    public void scraperCompleted(boolean interrupted) {
        // Closes the analysis and restores the Start button, which a Stop request had disabled.
        // Both analytics events carry traversedLinks.size() at this moment.
        inspectorBean1.finishAnalysis();

        btnStart.setText("Start");
        btnStart.setEnabled(true);
        if (interrupted) {
            AnalyticsTracker.instance.postEvent("CRAWLING", "Interrupted",
                    "Value", this.projectBean1.traversedLinks.size());
            pbProgress.setString("Interrupted");
        } else {
            pbProgress.setString("Finished");
            AnalyticsTracker.instance.postEvent("CRAWLING", "Finished",
                    "Value", this.projectBean1.traversedLinks.size());
        }

    }

    // endregion
    // region Table Columns Management
    private void showColumns(int[] indexes) {
        // Indexes are view positions in tabResult's column model; each listed column gets visible
        // widths, then column 0, the bean column, is collapsed again in case a list included it.
        for (int index : indexes) {
            TableColumn column = this.tabResult.getColumnModel().getColumn(
                    index);
            showColumn(column);
        }
        TableColumn column = this.tabResult.getColumnModel().getColumn(0);
        hideColumn(column);
    }

    /**
     * Keyed by model index: the URL, description, keywords and canonical URL columns get 250
     * pixels, the status code and the length columns 70, and every other column 200.
     */
    private int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case Constants.URL_ADDRESS:

            case Constants.DESCRIPTION:

            case Constants.KEYWORDS:

            case Constants.CANONICAL_URL:
                return 250;

            case Constants.STATUS_CODE:

            case Constants.TITLE_LENGTH:

            case Constants.DESCRIPTION_LENGTH:

            case Constants.KEYWORDS_LENGTH:

            case Constants.H1_LENGTH:

            case Constants.H2_LENGTH:

            case Constants.H3_LENGTH:
                return 70;

            default:
                return 200;
        }
    }

    /**
     * Minimum 75 and maximum 775 are set before the preferred width, and TableColumn clamps the
     * preferred width to that range, so a length column's 70 ends up as 75 while a 250 column
     * stays 250.
     */
    private void showColumn(TableColumn column) {
        column.setMinWidth(75);
        column.setMaxWidth(775);
        column.setWidth(75);
        column.setPreferredWidth(getPreferredColumnWidth(column.getModelIndex()));
    }

    /**
     * Collapses the column to zero width instead of removing it, so the model indexes used by
     * displayBean and the exports stay fixed. The minimum goes to 0 first because TableColumn
     * never lets the maximum fall below the minimum.
     */
    private void hideColumn(TableColumn column) {
        column.setMinWidth(0);
        column.setMaxWidth(0);
        column.setWidth(0);
        column.setPreferredWidth(0);
    }

    /**
     * Shows columns 1 onward and leaves column 0 at its collapsed width; turning auto-resize off
     * keeps each column's own width, so the table scrolls horizontally instead of squeezing 27
     * columns.
     */
    private void showAllColumns() {
        TableColumnModel cm = this.tabResult.getColumnModel();

        for (int i = 1; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            showColumn(column);
        }

        this.tabResult.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
    }

    /**
     * Collapses every column including 0; AUTO_RESIZE_ALL_COLUMNS then lets whichever columns are
     * shown afterwards share the viewport width.
     */
    private void hideAllColumns() {
        TableColumnModel cm = this.tabResult.getColumnModel();

        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);
            hideColumn(column);
        }

        this.tabResult.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Takes the row count up front and removes row 0 that many times, which empties the model;
     * with 3 rows it removes row 0 three times, and an empty model is left untouched.
     */
    public void clearTable(DefaultTableModel model) {
        int l = model.getRowCount();

        for (int i = 0; i < l; i++) {
            model.removeRow(0);
        }
    }

    // endregion
    // region Information Storage and Processing

    private final Set<String> already = new HashSet<String>();

    // ResultBean's attachment object
    private final Map<ResultBean, Map<String, Object>> attachments = new java.util.HashMap<ResultBean, Map<String, Object>>();

    /**
     * A two-level map keyed first by ResultBean, then by inspection code. A null attachment is
     * ignored, so no empty inner map is created for it; storing the same bean and code again
     * replaces the earlier value. Lookups rely on ResultBean's equals and hashCode.
     */
    public void addAttachment(ResultBean bean, String code, Object attachment) {
        if (attachment == null) {
            return;
        }

        Map<String, Object> m = attachments.get(bean);
        if (m == null) {
            m = new java.util.HashMap<String, Object>();
            attachments.put(bean, m);
        }

        m.put(code, attachment);
    }

    /**
     * Returns null when the bean has no attachments or none under that code;
     * tabResultPropertyChange then leaves the details list as it was.
     */
    public Object getAttachment(ResultBean bean, String code) {
        Map<String, Object> m = attachments.get(bean);
        if (m == null) {
            return null;
        }

        return m.get(code);
    }

    /**
     * Creates an entry for a code not yet in already, puts it at the top of the list and records
     * the code, so later findings with that code go to updateInspectionResult instead. Nothing is
     * recorded unless the list model is a DefaultListModel.
     */
    private void insertNewInspectionResult(InspectionResultBean bean,
                                           ResultBean where, Object attachment) {
        if (lstInspectionResults.getModel() instanceof DefaultListModel) {
            DefaultListModel model = (DefaultListModel) lstInspectionResults
                    .getModel();
            InspectionListEntry ili = new InspectionListEntry(
                    bean.getSeverity(), bean.getCode());
            ili.addURL(where);

            model.add(0, ili);
            already.add(bean.getCode());
            addAttachment(where, bean.getCode(), attachment);
        }
    }

    /**
     * Adds the page to every entry whose severity and code both match. The already set is keyed by
     * code alone, so a finding with a known code but a different severity matches no entry here,
     * although its attachment is still stored.
     */
    private void updateInspectionResult(InspectionResultBean bean,
                                        ResultBean where, Object attachment) {
        if (lstInspectionResults.getModel() instanceof DefaultListModel) {
            DefaultListModel model = (DefaultListModel) lstInspectionResults
                    .getModel();

            for (int i = 0; i < model.getSize(); i++) {
                InspectionListEntry ili = (InspectionListEntry) model
                        .get(i);

                // find the corresponding inspection and add it a new url
                if (ili.getSeverity() == bean.getSeverity()
                        && ((ili.getCode().equals(bean.getCode())))) {
                    ili.addURL(where);
                }
            }

            addAttachment(where, bean.getCode(), attachment);
        }
    }

    /**
     * Posts the work to the Swing event thread with invokeLater, so already, attachments and the
     * list model are changed there whichever thread reports the finding. Existing entries are
     * updated in place and then repainted, because adding a URL to an entry does not go through
     * the list model.
     */
    @Override
    public void onInspectionCompleted(final InspectionEvent event) {
        final InspectionResultBean bean = event.getInspection();

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (already.contains(bean.getCode())) {
                    updateInspectionResult(bean, event.getWhere(), event.getAttachment());
                    lstInspectionResults.repaint();
                } else {
                    insertNewInspectionResult(bean, event.getWhere(), event.getAttachment());
                }
            }
        });

    }

    /**
     * The order of addColumn calls fixes the column indexes used by displayBean,
     * getPreferredColumnWidth, Constants.getColumnName, the inspector's column lists and the export
     * code. The result table gets 28 columns, indexes 0 to 27.
     */
    public void initializeTables() {
        // Five incoming-link columns, in the same order as the row built in
        // tabResultPropertyChange.
        DefaultTableModel inLinksModel = (DefaultTableModel) tabInLinks
                .getModel();
        inLinksModel.addColumn("From");
        inLinksModel.addColumn("Anchor Text");
        inLinksModel.addColumn("Image");
        inLinksModel.addColumn("Image Alt");
        inLinksModel.addColumn("Follow");

        DefaultTableModel outLinksModel = (DefaultTableModel) tabOutLinks
                .getModel();
        // Six outgoing-link columns; Response Code at index 5 is the slot tabResultPropertyChange
        // may fill from mapResult.
        outLinksModel.addColumn("To");
        outLinksModel.addColumn("Anchor Text");
        outLinksModel.addColumn("Image");
        outLinksModel.addColumn("Image Alt");
        outLinksModel.addColumn("Follow");
        outLinksModel.addColumn("Response Code");

        tabInLinks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabOutLinks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        DefaultTableModel dtm = (DefaultTableModel) this.tabResult.getModel();

        dtm.addColumn("#");
        dtm.addColumn("Url Address");
        dtm.addColumn("Content");
        dtm.addColumn("Status Code");
        dtm.addColumn("Status Message");
        dtm.addColumn("Title");
        dtm.addColumn("Title Length");
        dtm.addColumn("Description");
        dtm.addColumn("Description Length");
        dtm.addColumn("Keywords");
        dtm.addColumn("Keywords Length");
        dtm.addColumn("H1");
        dtm.addColumn("H1 Length");
        dtm.addColumn("H2");
        dtm.addColumn("H2 Length");
        dtm.addColumn("H3");
        dtm.addColumn("H3 Length");
        dtm.addColumn("Meta Robots");
        dtm.addColumn("Meta Refresh");
        dtm.addColumn("Canonical Url");
        dtm.addColumn("Size");
        dtm.addColumn("Out Internal Links");
        dtm.addColumn("Total Broken Internal Links");
        dtm.addColumn("Out External Links");
        dtm.addColumn("Total Broken External Links");
        dtm.addColumn("Hash");
        dtm.addColumn("Level");
        dtm.addColumn("Redirect Location");

        // Every column starts collapsed, so the table shows nothing until an inspection entry or a
        // view button reveals columns.
        hideAllColumns();

        TableColumnModel columnModel = this.tabResult.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            hideColumn(columnModel.getColumn(i));
        }

        this.tabResult.setSortable(true);
        this.tabResult.setShowGrid(true);
        this.tabResult.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);

        this.tabInLinks.setSortable(true);
        this.tabInLinks.setShowGrid(true);
        this.tabInLinks.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);

        this.tabOutLinks.setSortable(true);
        this.tabOutLinks.setShowGrid(true);
        this.tabOutLinks.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);

        // The adjuster is created only once the result columns exist.
        tca = new TableColumnAdjuster(tabResult);

        this.tabResult.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
    }
    // endregion

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {
        // The button text doubles as the state: "Start" means idle and begins a crawl, and any
        // other text means a crawl is running and requests a stop.
        if (btnStart.getText().equals("Start")) {
            btnStart.setText("Stop");
            lStatus.setText("Preparing the crawler");
            pbProgress.setString("Preparing");

            // Resets progress and empties the result table before the list model is swapped.
            clearInspectionResults();

            // A fresh list model drops every entry of the previous crawl; already and attachments
            // are cleared later, in startCrawling.
            lstInspectionResults.setModel(new DefaultListModel());

            if (!tfURL.getText().startsWith("http")) {
                tfURL.setText("http://" + tfURL.getText());
            }

            final String url = tfURL.getText();

            // The URL is recorded in the model before the menus are rebuilt, so the rebuilt lists
            // can include it.
            model.checkUrl(url);

            prepareRecentlyCheckedUrlsMenu(miRecentlyCheckedUrls);
            prepareRecentlyCheckedUrlsMenuMac(miRecentlyCheckedUrlsMac);

            // Crawling runs off the event thread so the window stays responsive; the status reads
            // "Completed" once startCrawling returns.
            new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() throws Exception {
                    lStatus.setText("Crawling");
                    startCrawling(url);
                    lStatus.setText("Completed");
                    return null;
                }
            }.execute();
        } else {
            // Stopping only sets the crawler's stop flag and disables the button; scraperCompleted
            // later restores "Start" and enables it again.
            if (scraper != null) {
                btnStart.setEnabled(false);
                scraper.stop = true;
                pbProgress.setString("Stopping...");
            }
        }

    }

    /**
     * Resets only the progress bar (value and maximum 0) and the result table, then sets the stats
     * label to 0 shown; callers replace the inspection list model themselves.
     */
    private void clearInspectionResults() {
        pbProgress.setValue(0);
        pbProgress.setMaximum(0);
        pbProgress.setStringPainted(true);
        pbProgress.setString("Preparing...");

        //
        // clear the DataTable
        //
        TableModel tm = this.tabResult.getModel();
        if (tm instanceof DefaultTableModel) {
            DefaultTableModel dtm = (DefaultTableModel) tm;

            while (dtm.getRowCount() > 0) {
                dtm.removeRow(0);
            }

            // The total comes from the current project's mapResult, which at this point still
            // belongs to the previous crawl or import.
            updateStatsTopLeft(0);
        }
    }

    private void mnuFileExitActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    private void mnuConfigurationActionPerformed(
            java.awt.event.ActionEvent evt) {
        // A modal dialog with access to the model; setVisible blocks until it closes.
        ConfigDialog configDialog = new ConfigDialog(this, true, model);
        configDialog.setVisible(true);
    }

    /**
     * Shows the pages of the selected entry: reveals that code's columns, refills the table with
     * one row per URL in the entry, updates the count and resizes the columns. Selecting an entry
     * leaves the multi-code views, so both view flags are cleared.
     */
    private void lstInspectionResultsValueChanged(
            javax.swing.event.ListSelectionEvent evt) {
        // Skips intermediate events while the selection is still changing.
        if (evt.getValueIsAdjusting()) {
            return;
        }

        if (lstInspectionResults.getModel() instanceof DefaultListModel) {
            showAffected = false;
            showAll = false;

            Object selectedValue = lstInspectionResults.getSelectedValue();

            if (selectedValue instanceof InspectionListEntry) {
                InspectionListEntry ili = (InspectionListEntry) selectedValue;

                String code = ili.getCode();

                unlockTableColumns(code);

                DefaultTableModel mdl = (DefaultTableModel) this.tabResult
                        .getModel();

                clearTable(mdl);

                // populate the table contents
                for (ResultBean bean : ili.getUrls()) {
                    displayBean(mdl, bean);
                }

                updateStatsTopLeft(mdl.getRowCount());
            }

            // Runs even when no entry is selected, for example right after the list model has been
            // replaced.
            tca.adjustColumns();
        }
    }

    /**
     * The row layout must match the column order of initializeTables: index 0 holds the bean
     * itself, which tabResultPropertyChange reads back, and the two broken-link totals come from
     * getColumn by constant rather than from dedicated getters. A null bean adds no row.
     */
    private void displayBean(DefaultTableModel mdl, ResultBean bean) {
        if (bean == null) {
            return;
        }

        Object[] row = new Object[] { bean, bean.getUrlAddress(), bean.getContent(),
                bean.getStatusCode(), bean.getStatusMessage(), bean.getTitle(),
                bean.getTitleLength(), bean.getMetaDescription(),
                bean.getMetaDescriptionLength(), bean.getMetaKeywords(),
                bean.getMetaKeywordsLength(), bean.getH1(),
                bean.getH1Length(), bean.getH2(), bean.getH2Length(),
                bean.getH3(), bean.getH3Length(), bean.getMetaRobots(),
                bean.getMetaRefresh(), bean.getCanonicalUrl(),
                bean.getSize(), bean.getOutInternalLinks(),
                bean.getColumn(Constants.TOTAL_BROKEN_INTERNAL_LINKS),
                bean.getOutExternalLinks(),
                bean.getColumn(Constants.TOTAL_BROKEN_EXTERNAL_LINKS), bean.getMd5Hash(),
                bean.getLevel(), bean.getRedirectionUrl() };

        mdl.addRow(row);
    }

    private void unlockTableColumns(String code) {
        // Enables "More details" only when the inspector has extra data for the code, then hides
        // every column and shows the code's columns plus the URL column.
        spInfo.setEnabledAt(3, inspectorBean1.hasExtra(code));

        hideAllColumns();
        showColumns(inspectorBean1.getColumns(code));
        // Looks the URL column up by view position, which equals its model index because header
        // reordering is off and no column is ever removed.
        showColumn(tabResult.getColumn(Constants.URL_ADDRESS));
    }

    /**
     * Used when combining several codes: adds this code's columns to those already visible and
     * keeps the details tab disabled.
     */
    private void unlockTableColumnsWithoutHiding(String code) {
        spInfo.setEnabledAt(3, false);

        showColumns(inspectorBean1.getColumns(code));
        showColumn(tabResult.getColumn(Constants.URL_ADDRESS));
    }

    /**
     * On a cell click, fills the detail tabs for the selected page: incoming links, outgoing links
     * with response codes, the attachment list for the selected code, and the Property/Value
     * table. The model row found here is also the row the property values are read from.
     */
    private void tabResultPropertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getNewValue() != null && evt.getPropertyName() != null
                && evt.getPropertyName().equals("swingx.clicked")) {
            // get selected ResultBean (in column 0)
            int row;
            row = tabResult.getSelectedRow();
            if (row < 0) {
                return;
            }

            // The table is sortable, so view and model rows differ; after a descending sort, view
            // row 0 may be model row 5.
            row = tabResult.convertRowIndexToModel(row);
            if (row < 0) {
                return;
            }

            ResultBean bean = (ResultBean) tabResult.getModel().getValueAt(row,
                    0);
            if (bean == null) {
                return;
            }

            //
            // Display incoming links
            //
            if (tabInLinks.getModel() instanceof DefaultTableModel) {
                DefaultTableModel model = (DefaultTableModel) tabInLinks
                        .getModel();

                clearTable(model);

                for (AnchorBean anchor : bean.getIncomingLinks()) {
                    Object[] r = new Object[] {
                            anchor.getFrom(),
                            anchor.getAnchor(),
                            anchor.getImage(),
                            anchor.getAltImage(),
                            anchor.getFollow()
                    };

                    model.addRow(r);
                }
            }

            //
            // Display outgoing links
            //
            if (tabOutLinks.getModel() instanceof DefaultTableModel) {
                DefaultTableModel model = (DefaultTableModel) tabOutLinks
                        .getModel();

                clearTable(model);

                for (AnchorBean anchor : bean.getOutgoingLinks()) {
                    Object[] r = new Object[] {
                            anchor.getTo(),
                            anchor.getAnchor(),
                            anchor.getImage(),
                            anchor.getAltImage(),
                            anchor.getFollow(),
                            anchor.getResponseCode(),
                    };

                    // A response code of 0 counts as unknown: the target page is looked up in
                    // mapResult and, if it was crawled, its status code is stored on the anchor
                    // and shown.
                    if (r[5] == (Integer) 0) {
                        ResultBean rb = this.projectBean1.mapResult.get(anchor.getTo());

                        if (rb != null) {
                            anchor.setResponseCode(rb.getStatusCode());
                            r[5] = rb.getStatusCode();
                        }
                    }

                    model.addRow(r);
                }

            }

            //
            // Display the attachment details
            //
            String code = getSelectedCode();

            // When getSelectedCode returns "everything" or "nothing", this finds an attachment
            // only if one was stored under that word.
            Object attachment = getAttachment(bean, code);
            if (attachment instanceof java.util.List) {
                DefaultListModel dlm = (DefaultListModel) lstDuplicates
                        .getModel();
                dlm.clear();

                // The list's element type depends on the code: ResultBeans for the two duplicate
                // codes, AnchorBeans for broken links, strings for iframes. A list under any other
                // code just clears the view.
                if (code.equals("page.duplicate")
                        || code.equals("title.duplicate")) {
                    java.util.List<ResultBean> lst = (java.util.List<ResultBean>) attachment;
                    for (ResultBean a : lst) {
                        dlm.addElement(a.getUrlAddress());
                    }
                } else if (code.equals("links.broken")) {
                    @SuppressWarnings("unchecked")
                    java.util.List<AnchorBean> lst = (java.util.List<AnchorBean>) attachment;
                    for (AnchorBean a : lst) {
                        dlm.addElement(a.getTo());
                    }
                } else if (code.equals("page.iframe")) {
                    @SuppressWarnings("unchecked")
                    java.util.List<String> lst = (java.util.List<String>) attachment;
                    for (String a : lst) {
                        dlm.addElement(a);
                    }
                }

            }

            //
            // Display columns
            //
            int[] columns = inspectorBean1.getColumns(code);

            // Property rows are the union of a fixed set (URL, status code and message, title,
            // description, level, canonical URL) and the code's own columns, with duplicates
            // removed by the set and rows sorted by model index.
            java.util.Set<Integer> setColumns = new java.util.HashSet<Integer>();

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

            // Sorting the Object array works because every element is an Integer.
            Object[] columnsSorted = setColumns.toArray();
            java.util.Arrays.sort(columnsSorted);

            TableModel tpModel = tabProperties.getModel();
            TableModel trModel = tabResult.getModel();

            if (tpModel instanceof DefaultTableModel) {
                DefaultTableModel model = (DefaultTableModel) tpModel;

                clearTable(model);

                // Values are read from the model row, so collapsed columns still supply their
                // data.
                for (Object x : columnsSorted) {
                    Object[] newRow = new Object[] {
                            Constants.getColumnName((Integer) x),
                            trModel.getValueAt(row, (Integer) x) };
                    model.addRow(newRow);
                }
            }

        }
    }

    /**
     * Returns "everything" in either multi-code view, the selected entry's code otherwise, and
     * "nothing" when no entry is selected; callers pass these words to inspectorBean1.getColumns
     * like ordinary codes.
     */
    public String getSelectedCode() {
        if (showAffected || showAll) {
            return "everything";
        }

        if (lstInspectionResults.getModel() instanceof DefaultListModel) {
            Object selectedValue = lstInspectionResults.getSelectedValue();
            if (selectedValue instanceof InspectionListEntry) {
                return ((InspectionListEntry) selectedValue).getCode();
            }
        }

        return "nothing";
    }

    /**
     * Creates the chooser once, set to the working directory and files only; the CSV filter is
     * then applied on every call.
     */
    private void checkFileChooser() {
        if (fileChoose == null) {
            fileChoose = new JFileChooser();
            fileChoose
                    .setCurrentDirectory(new java.io.File("."));
            fileChoose
                    .setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        }
        // The XLS export and the JSON import leave their own filter on the shared chooser.
        fileChoose
                .setFileFilter(CSVFileFilter.getInstance());
    }

    /**
     * Writes the rows currently in the result table as CSV: first the URL, then the columns of the
     * selected code, with a header row taken from the table's column headers.
     */
    @SuppressWarnings("unchecked")
    private void btnExportVisibleMouseClicked(java.awt.event.MouseEvent evt) {
        checkFileChooser();

        if (fileChoose
                .showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            // Keeps the chosen file if the CSV filter accepts it, otherwise appends
            // CSVFileFilter.CSV_EXTENSION to its absolute path.
            File outFile = fileChoose.getFileFilter().accept(
                    fileChoose.getSelectedFile()) ? fileChoose
                    .getSelectedFile() : new File(fileChoose.getSelectedFile()
                    .getAbsolutePath() + CSVFileFilter.CSV_EXTENSION);

            // try-with-resources closes the CSV writer and then the FileWriter; an IOException is
            // shown in a dialog, and whatever was written before it stays in the file.
            try (FileWriter fileWriter = new FileWriter(
                        outFile);
                 CSVWriter writer = new CSVWriter(fileWriter)) {

                String code = getSelectedCode();

                int[] columns = inspectorBean1.getColumns(code);

                // getColumns lists view columns; since reordering is off, a list index equals the
                // model index used below.
                List<TableColumn> listColumns = tabResult.getColumns();

                // One array is reused for the header and every row: index 0 holds the URL, index
                // i+1 the i-th column of the code. For columns {3, 6}, a row holds the URL, status
                // code and title length, as placed by displayBean.
                String[] row = new String[columns.length + 1];

                for (int i = 0; i < columns.length; i++) {
                    row[i + 1] = (String) listColumns.get(columns[i])
                            .getHeaderValue();
                }
                row[0] = listColumns.get(Constants.URL_ADDRESS).getHeaderValue().toString();
                writer.writeNext(row);

                DefaultTableModel model = (DefaultTableModel) this.tabResult.getModel();
                for (int j = 0; j < model.getRowCount(); j++) {
                    for (int i = 0; i < columns.length; i++) {
                        Object obj = model.getValueAt(j, columns[i]);

                        // Null cells are written as empty strings.
                        row[i + 1] = obj == null ? "" : obj.toString();
                    }

                    row[0] = model.getValueAt(j, Constants.URL_ADDRESS).toString();

                    writer.writeNext(row);
                }

                writer.flush();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot write file: " + e.getMessage(), "Cannot export CSV", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The header takes columns 1 to 27, and each row lists the same 27 fields in that order, with
     * an empty string in the Content slot. Rows follow mapResult's iteration order; null beans are
     * skipped.
     */
    private void btnExportAllMouseClicked(java.awt.event.MouseEvent evt) {
        checkFileChooser();

        if (fileChoose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File outFile = fileChoose.getFileFilter().accept(
                    fileChoose.getSelectedFile()) ? fileChoose
                    .getSelectedFile() : new File(fileChoose.getSelectedFile()
                    .getAbsolutePath() + CSVFileFilter.CSV_EXTENSION);

            try (FileWriter fileWriter = new FileWriter(
                        outFile);
                 CSVWriter writer = new CSVWriter(fileWriter)) {

                TableColumnModel columnModel = tabResult.getColumnModel();
                String[] header = new String[columnModel.getColumnCount() - 1];
                for (int i = 1; i < columnModel.getColumnCount(); i++) {
                    TableColumn column = columnModel.getColumn(i);
                    header[i - 1] = column.getHeaderValue().toString();
                }
                writer.writeNext(header);

                List<ResultBean> beans = new java.util.ArrayList<ResultBean>(
                        this.projectBean1.mapResult.values());
                for (ResultBean bean : beans) {
                    if (bean == null) {
                        continue;
                    }

                    // Written out by hand rather than read from the table, so every entry must
                    // keep its column's position from initializeTables; a new column has to be
                    // added here, in displayBean and in the table.
                    String[] row = new String[] { bean.getUrlAddress(), "",
                            Integer.toString(bean.getStatusCode()),
                            bean.getStatusMessage(), bean.getTitle(),
                            Integer.toString(bean.getTitleLength()),
                            bean.getMetaDescription(),
                            Integer.toString(bean.getMetaDescriptionLength()),
                            bean.getMetaKeywords(),
                            Integer.toString(bean.getMetaKeywordsLength()),
                            bean.getH1(),
                            Integer.toString(bean.getH1Length()),
                            bean.getH2(),
                            Integer.toString(bean.getH2Length()),
                            bean.getH3(),
                            Integer.toString(bean.getH3Length()),
                            bean.getMetaRobots(), bean.getMetaRefresh(),
                            bean.getCanonicalUrl(),
                            Integer.toString(bean.getSize()),
                            Integer.toString(bean.getOutInternalLinks()),
                            bean.getColumn(Constants.TOTAL_BROKEN_INTERNAL_LINKS).toString(),
                            Integer.toString(bean.getOutExternalLinks()),
                            bean.getColumn(Constants.TOTAL_BROKEN_EXTERNAL_LINKS).toString(),
                            bean.getMd5Hash(),
                            Integer.toString(bean.getLevel()),
                            bean.getRedirectionUrl() };

                    writer.writeNext(row);
                }

                writer.flush();

            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot write file: " + e.getMessage(), "Cannot export CSV", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Writes one CSV line per row of the result table holding only the URL, in model order rather
     * than the sorted view order, with no header line.
     */
    private void btnExportUrlsMouseClicked(java.awt.event.MouseEvent evt) {

        checkFileChooser();

        if (fileChoose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File outFile = fileChoose.getFileFilter().accept(
                    fileChoose.getSelectedFile()) ? fileChoose
                    .getSelectedFile() : new File(fileChoose.getSelectedFile()
                    .getAbsolutePath() + CSVFileFilter.CSV_EXTENSION);

            try (FileWriter fileWriter = new FileWriter(
                        outFile);
                 CSVWriter writer = new CSVWriter(fileWriter)) {

                DefaultTableModel tm = (DefaultTableModel) this.tabResult
                        .getModel();

                int rows = tm.getRowCount();

                for (int i = 0; i < rows; i++) {

                    String[] row = new String[] { tm.getValueAt(i, Constants.URL_ADDRESS)
                            .toString() };

                    writer.writeNext(row);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot write file: " + e.getMessage(), "Cannot export CSV", JOptionPane.ERROR_MESSAGE);
            }

        }

    }

    private void btnExportUrlsActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void mnuAboutActionPerformed(java.awt.event.ActionEvent evt) {
        AboutDialog ad = new AboutDialog(this, true);

        // Passing null centres the modal dialog on the screen.
        ad.setLocationRelativeTo(null);
        ad.pack();
        ad.setVisible(true);
    }

    /**
     * Builds the union of pages across every inspection entry: a page listed under several codes
     * appears once, because results.add returns false for a bean already seen. Columns accumulate
     * as well, since each code's columns are shown without hiding the previous ones.
     */
    private void btnShowAffectedActionPerformed(
            java.awt.event.ActionEvent evt) {

        showAffected = true;
        showAll = false;

        ListModel lm = lstInspectionResults.getModel();

        DefaultTableModel mdl = (DefaultTableModel) this.tabResult.getModel();
        clearTable(mdl);

        hideAllColumns();

        Set<ResultBean> results = new HashSet<ResultBean>();

        for (int i = 0; i < lm.getSize(); i++) {
            Object selectedValue = lm.getElementAt(i);

            if (selectedValue instanceof InspectionListEntry) {
                InspectionListEntry ili = (InspectionListEntry) selectedValue;

                String code = ili.getCode();

                unlockTableColumnsWithoutHiding(code);

                for (ResultBean bean : ili.getUrls()) {
                    if (results.add(bean)) {
                        displayBean(mdl, bean);
                    }
                }

            }

        }

        tca.adjustColumns();

        updateStatsTopLeft(mdl.getRowCount());

    }

    private void tfURLKeyReleased(java.awt.event.KeyEvent evt) {

        // 10 is the value of KeyEvent.VK_ENTER. While a crawl runs, Enter acts as Stop, the same
        // toggle as the button.
        if (evt.getKeyCode() == 10) {
            btnStartActionPerformed(fakeStartedEvent);
        }
    }

    /**
     * Lists every page in mapResult, including pages without findings, and shows every column
     * except the bean column.
     */
    private void btnShowAllActionPerformed(java.awt.event.ActionEvent evt) {
        showAll = true;
        showAffected = false;

        DefaultTableModel mdl = (DefaultTableModel) this.tabResult.getModel();
        clearTable(mdl);

        for (ResultBean bean : this.projectBean1.mapResult.values()) {
            displayBean(mdl, bean);
        }

        showAllColumns();

        updateStatsTopLeft(mdl.getRowCount());
    }

    private void tabResultMousePressed(MouseEvent e) {
        // A right-click first moves the selection to the row under the pointer, or clears it
        // outside any row, so the popup acts on the clicked row and receives its view index.
        if (SwingUtilities.isRightMouseButton(e)) {
            int r = this.tabResult.rowAtPoint(e.getPoint());

            if (r >= 0 && r < this.tabResult.getRowCount()) {
                this.tabResult.setRowSelectionInterval(r, r);
            } else {
                this.tabResult.clearSelection();
            }

            int rowIndex = this.tabResult.getSelectedRow();
            if (rowIndex < 0) {
                return;
            }

            if (e.getComponent() instanceof JTable) {

                JPopupMenu popup = new TopLeftItemPopupMenu(this,
                        this.tabResult, rowIndex);

                popup.show(e.getComponent(), e.getX(), e.getY());
            }

        }

    }

    private void btnExportXLSActionPerformed(java.awt.event.ActionEvent evt) {

        // Replaces the shared chooser with one filtered for XLS; later CSV exports reuse this
        // instance and only switch its filter back.
        fileChoose = new JFileChooser();
        fileChoose.setCurrentDirectory(new java.io.File("."));
        fileChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChoose.setFileFilter(XLSFileFilter.getInstance());

        if (fileChoose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File outFile = fileChoose.getFileFilter().accept(
                    fileChoose.getSelectedFile()) ? fileChoose
                    .getSelectedFile() : new File(fileChoose.getSelectedFile()
                    .getAbsolutePath() + XLSFileFilter.XLS_EXTENSION);

            // The whole workbook is built in memory before the file is opened.
            HSSFWorkbook workbook = exportExcel();

            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                workbook.write(fos);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot write file: " + e.getMessage(), "Cannot export XLS", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Reads a JSON array of ResultBean objects and replays them as if crawled: replaces the
     * project, rebuilds incoming-link lists from each page's outgoing links, inspects each page,
     * then lets the project process incoming links and closes the analysis. No Crawler is created,
     * so scraper still refers to the previous crawl, if any.
     */
    private void btnImportJSONActionPerformed(ActionEvent actionEvent) {
        fileChoose = new JFileChooser();
        fileChoose.setCurrentDirectory(new java.io.File("."));
        fileChoose.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChoose.setFileFilter(JsonFileFilter.getInstance());

        if (fileChoose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try (JsonReader reader = new JsonReader(new FileReader(fileChoose.getSelectedFile()))) {
                Gson gson = new Gson();

                // Lenient mode accepts JSON that strict parsing would reject.
                reader.setLenient(true);
                // The array is opened before anything is cleared, so a file that does not start
                // with an array fails while the current results are still intact.
                reader.beginArray();

                clearInspectionResults();

                lstInspectionResults.setModel(new DefaultListModel());

                // The same replacement as in startCrawling: a new project with the old config,
                // attached to the inspector, with already and attachments cleared.
                ProjectBean project = new ProjectBean();
                project.setInspector(inspectorBean1);
                project.setConfig(this.projectBean1.getConfig());
                inspectorBean1.setProject(project);

                this.projectBean1 = project;
                already.clear();
                attachments.clear();

                inspectorBean1.beginAnalysis();

                String baseUrl = null;
                while (reader.hasNext()) {
                    ResultBean rb = gson.fromJson(reader, ResultBean.class);
                    // A null bean ends the loop early.
                    if (rb == null) {
                        break;
                    }

                    if (baseUrl == null) {
                        baseUrl = rb.getUrlAddress().replaceAll("^(.*?://.*?/).*", "$1");

                        project.setProjectURL(baseUrl);
                        project.setSiteURL(baseUrl);
                    }

                    project.mapResult.put(rb.getUrlAddress(), rb);

                    // Each outgoing anchor is given its source page and appended to the list kept
                    // for its target, so after the loop each target's list holds every anchor
                    // pointing to it.
                    for (AnchorBean anchor : rb.getOutgoingLinks()) {
                        anchor.setFrom(rb.getUrlAddress());

                        List<AnchorBean> incoming = project.mapIncomingLinks.get(anchor.getTo());
                        if (incoming == null) {
                            incoming = new LinkedList<AnchorBean>();
                            project.mapIncomingLinks.put(anchor.getTo(), incoming);
                        }
                        incoming.add(anchor);
                    }

                    // perform on-the-fly inspection
                    inspectorBean1.inspect(rb.getUrlAddress(), rb);
                }

                // get the really incoming links
                project.processIncomingLinks();

                // Closes the analysis, matching beginAnalysis above.
                inspectorBean1.finishAnalysis();

            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Cannot read file: " + e.getMessage(), "Cannot import JSON", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The first sheet holds the union of pages from all inspection entries with the union of their
     * columns, sorted. The second sheet holds every crawled page with columns 1 to 27. Then one
     * sheet per entry follows, named by its code; POI rejects a repeated sheet name, so each code
     * must appear once in the list.
     */
    private HSSFWorkbook exportExcel() {
        HSSFWorkbook workbook = new HSSFWorkbook();

        HSSFSheet worksheet = workbook.createSheet("All filtered");

        ListModel lm = lstInspectionResults.getModel();

        // Sets, so a column or page shared by several codes is written once; pages are written in
        // HashSet order.
        Set<Integer> cols = new HashSet<Integer>();
        Set<ResultBean> results = new HashSet<ResultBean>();

        for (int i = 0; i < lm.getSize(); i++) {
            Object selectedValue = lm.getElementAt(i);

            if (selectedValue instanceof InspectionListEntry) {
                InspectionListEntry ili = (InspectionListEntry) selectedValue;

                results.addAll(ili.getUrls());

                // add columns
                int[] cc = inspectorBean1.getColumns(ili.getCode());
                for (int c : cc) {
                    cols.add(c);
                }
            }
        }

        // export complete columns data
        List<Integer> sortedColumns = new ArrayList<Integer>(cols);
        Collections.sort(sortedColumns);

        // writeHeader returns 1, the first data row.
        int rowNumber = writeHeader(worksheet, sortedColumns);

        // compile rows
        for (ResultBean bean : results) {
            rowNumber = writeRow(worksheet, sortedColumns, rowNumber, bean);
        }

        // The same list is reused for the second sheet.
        sortedColumns.clear();
        worksheet = workbook.createSheet("All");

        // Columns 1 to 27 inclusive: everything except the bean column 0.
        for (int i = Constants.FIRST_COLUMN; i <= Constants.LAST_COLUMN; i++) {
            sortedColumns.add(i);
        }

        rowNumber = writeHeader(worksheet, sortedColumns);

        for (ResultBean bean : this.projectBean1.mapResult.values()) {
            rowNumber = writeRow(worksheet, sortedColumns, rowNumber, bean);
        }

        for (int i = 0; i < lm.getSize(); i++) {
            Object selectedValue = lm.getElementAt(i);

            if (selectedValue instanceof InspectionListEntry) {
                InspectionListEntry ili = (InspectionListEntry) selectedValue;
                // Each entry gets a sheet named by its code, containing only that code's columns
                // and pages.
                HSSFSheet codesheet = workbook.createSheet(ili.getCode());

                int[] cl = inspectorBean1.getColumns(ili.getCode());
                List<Integer> codecolumns = new ArrayList<Integer>();
                for (int x : cl) {
                    codecolumns.add(x);
                }

                int codeRowNumber = writeHeader(codesheet, codecolumns);

                for (ResultBean bean : ili.getUrls()) {
                    codeRowNumber = writeRow(codesheet, codecolumns, codeRowNumber, bean);
                }
            }
        }

        return workbook;
    }

    /**
     * Writes the URL in cell 0 and bean.getColumn for each listed index in cells 1 onward; null
     * values leave the cell empty. Returns the next free row, so a call with 1 writes row 1 and
     * returns 2.
     */
    private int writeRow(HSSFSheet worksheet, List<Integer> sortedColumns, int rowNumber, ResultBean bean) {
        // write row
        HSSFRow row = worksheet.createRow(rowNumber++);

        HSSFCell cellURL = row.createCell(0);

        cellURL.setCellValue(bean.getUrlAddress());

        for (int c = 0; c < sortedColumns.size(); c++) {
            HSSFCell cell = row.createCell(c + 1);
            Object obj = bean.getColumn(sortedColumns.get(c));

            if (obj != null) {
                cell.setCellValue(obj.toString());
            }
        }
        return rowNumber;
    }

    /**
     * Writes the header into row 0 and returns 1: cell 0 is "URL", and the rest come from
     * Constants.getColumnName in list order.
     */
    private int writeHeader(HSSFSheet worksheet, List<Integer> sortedColumns) {
        // header
        int rowNumber = 0;

        HSSFRow headerRow = worksheet.createRow(rowNumber++);
        HSSFCell headerCellURL = headerRow.createCell(0);
        headerCellURL.setCellValue("URL");

        for (int c = 0; c < sortedColumns.size(); c++) {
            HSSFCell cell = headerRow.createCell(c + 1);
            cell.setCellValue(Constants.getColumnName(sortedColumns.get(c)));
        }
        return rowNumber;
    }

    /**
     * With 12 rows shown and 80 pages in mapResult, the label reads "Shown 12 items out of 80".
     */
    private void updateStatsTopLeft(int rowCount) {
        lbStats.setText(String.format("Shown %d items out of %d", rowCount, this.projectBean1.mapResult.size()));
    }

    /**
     * Null until the first crawl starts.
     */
    public Crawler getScraper() {
        return scraper;
    }

    /**
     * Runs on the SwingWorker thread. Builds the new project with the site URL and the previous
     * config, points the inspector at it, clears the per-project maps, then creates the Crawler
     * with this frame as listener and starts it.
     */
    private void startCrawling(String url) {
        ProjectBean project = new ProjectBean();
        project.setInspector(inspectorBean1);
        project.setSiteURL(url);
        project.setConfig(this.projectBean1.getConfig());
        inspectorBean1.setProject(project);

        this.projectBean1 = project;
        already.clear();
        attachments.clear();

        this.scraper = new Crawler(project, this);

        this.scraper.startScraper();
    }

    public InspectorBean getInspectorBean() {
        return inspectorBean1;
    }

    /**
     * Sets the content type to HTML before the text, so the markup is rendered rather than shown
     * as source.
     */
    public void updateNotes(String news) {
        jTextPane1.setContentType("text/html");
        jTextPane1.setText(news);
    }
}
