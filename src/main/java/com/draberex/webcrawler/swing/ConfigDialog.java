/*
 * Shows the crawler settings held by the model in a Swing dialog, lets the user edit them, and
 * writes them back when OK is pressed. The constructor builds the widgets, fills the user-agent
 * combo box from the public BrowserVersion constants, and then copies the current ConfigBean into
 * the widgets. The combo box must be filled before that copy, because a non-editable JComboBox
 * ignores setSelectedItem for a value that is not in its list. OK copies every widget back into
 * the bean returned by model.getConfig() and passes it to model.saveConfig. Cancel and the window
 * close box discard the edits.
 */
package com.draberex.webcrawler.swing;

import com.draberex.webcrawler.Model;
import com.draberex.webcrawler.beans.ConfigBean;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.htmlunit.BrowserVersion;

/**
 * Web crawler configuration dialog
 *
 */
public final class ConfigDialog extends JDialog {

    /**
     * Supplies the ConfigBean shown when the dialog opens, and receives the edited bean through
     * saveConfig when OK is pressed.
     */
    private final Model model;

    private JCheckBox cbCookies;
    private JCheckBox cbCrawlOutside;
    private JCheckBox cbCrawlSubdomains;
    private JCheckBox cbExternals;
    private JCheckBox cbFixSessions;
    private JCheckBox cbParseRobotsTxt;
    private JCheckBox cbParseSitemapsXml;
    private JCheckBox cbRespectNofollow;
    private JCheckBox cbSmartDuplicates;
    private JComboBox comboUserAgent;
    private JCheckBox jCheckBox1;
    /**
     * Scroll panes that wrap the excluded and included URL text areas, so long pattern lists
     * scroll instead of growing the dialog.
     */
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JPanel pnAdvanced;
    private JPanel pnCrawlerThreads;
    private JSpinner spnThreads;
    private JSpinner spnTimeout;
    private JTextArea taExcludedURLs;
    private JTextArea taIncludedURLs;
    private JPanel buttonsPanel;
    
    /**
     * Creates new form ConfigDialog
     */
    public ConfigDialog(Frame parent, boolean modal, Model model) {
        // When modal is true, a later setVisible(true) blocks the caller until the dialog is
        // hidden by OK or Cancel.
        super(parent, modal);
        
        this.model = model;
        
        // Must run before any other step, because every widget field used below is created here
        // and is null until then.
        initComponents();
        
        // These widgets are hidden, not removed, so loadFromBean and saveToBean still read and
        // write them. Their bean values therefore pass through an OK click unchanged.
        // GridBagLayout skips invisible components, so their rows take no space.
        cbFixSessions.setVisible(false);
        pnAdvanced.setVisible(false);
        
        // Has to come before loadFromBean, so the saved user-agent name can match an entry in the
        // combo box.
        fillWithOptions();
        loadFromBean(this.model.getConfig());
        
        // Packs again because filling the combo box and loading values can change the preferred
        // sizes computed by the pack in initComponents.
        pack();
        
        // A null argument centres the dialog on the screen rather than on the parent frame.
        setLocationRelativeTo(null);
    }
    
    /**
     * Builds the user-agent choices by reflection over BrowserVersion, storing field names as
     * strings, so the configured user agent is a constant's name and not a BrowserVersion object.
     */
    private void fillWithOptions() {
        Class<?> bvc = BrowserVersion.class;
        // getFields returns only public fields, including inherited ones, and gives them in no
        // guaranteed order, so the order of the combo entries is not fixed.
        Field[] fields = bvc.getFields();
        for (Field f : fields) {
            // Keeps only fields declared with the type BrowserVersion itself, such as the
            // predefined browser constants, and skips fields of any other type.
            if (f.getType() == bvc) {
                boolean deprecated = false;
                Annotation[] annotations = f.getAnnotations();
                if (annotations != null) {
                    for (Annotation annotation : annotations) {
                        // @Deprecated has runtime retention, so reflection can see it, and any
                        // constant marked with it is left out of the list.
                        if (annotation instanceof Deprecated) {
                            deprecated = true;
                            break;
                        }
                    }
                }
                if (!deprecated) {
                    // Relies on the no-argument JComboBox constructor creating a
                    // DefaultComboBoxModel. This local variable hides the model field inside the
                    // loop.
                    DefaultComboBoxModel model = (DefaultComboBoxModel) comboUserAgent.getModel();
                    String name = f.getName();
                    // Example: a non-deprecated BrowserVersion field named FIREFOX would be
                    // skipped here, while one whose name does not start with that prefix would be
                    // added. Adding the first element to an empty model also selects it.
                    if (!name.startsWith("FIREFOX")) {
                        model.addElement(name);
                    }
                }
            }
        }
    }

    private void initComponents() {
    	JPanel contentPane = new JPanel();
    	// Adds 10 pixels of padding between the window edge and all content.
    	contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(contentPane);
        
        jCheckBox1 = new JCheckBox();
        jCheckBox1.setText("jCheckBox1");

        // Closing the window disposes it without saving, the same result as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("WebCrawler configuration");
        // A zero size here is replaced when pack() computes the real size from the components.
        setBounds(new Rectangle(0, 0, 0, 0));
        setName("configurationDialog"); // NOI18N
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Single column at least 434 pixels wide. Rows 0 to 8 hold checkboxes, row 9 the
        // threads/timeout/user-agent strip, row 10 the advanced panel and row 11 the buttons. The
        // trailing zero and Double.MIN_VALUE entries close each array.
        gridBagLayout.columnWidths = new int[]{434, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        // Only row 11 has weight 1.0, so any extra height when the dialog is resized goes to the
        // buttons panel.
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        contentPane.setLayout(gridBagLayout);
        
        cbCookies = new JCheckBox();
        cbCookies.setText("Use cookies when crawling");
        GridBagConstraints gbc_cbCookies = new GridBagConstraints();
        gbc_cbCookies.anchor = GridBagConstraints.NORTH;
        gbc_cbCookies.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbCookies.insets = new Insets(0, 0, 5, 0);
        gbc_cbCookies.gridx = 0;
        gbc_cbCookies.gridy = 0;
        contentPane.add(cbCookies, gbc_cbCookies);

        cbExternals = new JCheckBox();
        cbExternals.setText("Try to load external URLs and store their response codes");
        GridBagConstraints gbc_cbExternals = new GridBagConstraints();
        gbc_cbExternals.anchor = GridBagConstraints.NORTH;
        gbc_cbExternals.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbExternals.insets = new Insets(0, 0, 5, 0);
        gbc_cbExternals.gridx = 0;
        gbc_cbExternals.gridy = 1;
        contentPane.add(cbExternals, gbc_cbExternals);

        cbFixSessions = new JCheckBox();
        cbFixSessions.setText("Strip JSESSIONID and PHPSESSIONID from URLs");
        GridBagConstraints gbc_cbFixSessions = new GridBagConstraints();
        gbc_cbFixSessions.anchor = GridBagConstraints.NORTH;
        gbc_cbFixSessions.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbFixSessions.insets = new Insets(0, 0, 5, 0);
        gbc_cbFixSessions.gridx = 0;
        gbc_cbFixSessions.gridy = 2;
        contentPane.add(cbFixSessions, gbc_cbFixSessions);

        cbSmartDuplicates = new JCheckBox();
        cbSmartDuplicates.setText("Smart duplicate check");
        GridBagConstraints gbc_cbSmartDuplicates = new GridBagConstraints();
        gbc_cbSmartDuplicates.anchor = GridBagConstraints.NORTH;
        gbc_cbSmartDuplicates.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbSmartDuplicates.insets = new Insets(0, 0, 5, 0);
        gbc_cbSmartDuplicates.gridx = 0;
        gbc_cbSmartDuplicates.gridy = 3;
        contentPane.add(cbSmartDuplicates, gbc_cbSmartDuplicates);

        cbCrawlOutside = new JCheckBox();
        cbCrawlOutside.setText("Crawl outside the starting folder");
        GridBagConstraints gbc_cbCrawlOutside = new GridBagConstraints();
        gbc_cbCrawlOutside.anchor = GridBagConstraints.NORTH;
        gbc_cbCrawlOutside.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbCrawlOutside.insets = new Insets(0, 0, 5, 0);
        gbc_cbCrawlOutside.gridx = 0;
        gbc_cbCrawlOutside.gridy = 4;
        contentPane.add(cbCrawlOutside, gbc_cbCrawlOutside);

        cbCrawlSubdomains = new JCheckBox();
        cbCrawlSubdomains.setText("Crawl subdomains");
        GridBagConstraints gbc_cbCrawlSubdomains = new GridBagConstraints();
        gbc_cbCrawlSubdomains.anchor = GridBagConstraints.NORTH;
        gbc_cbCrawlSubdomains.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbCrawlSubdomains.insets = new Insets(0, 0, 5, 0);
        gbc_cbCrawlSubdomains.gridx = 0;
        gbc_cbCrawlSubdomains.gridy = 5;
        contentPane.add(cbCrawlSubdomains, gbc_cbCrawlSubdomains);

        cbParseRobotsTxt = new JCheckBox();
        cbParseRobotsTxt.setText("Parse robots.txt");
        GridBagConstraints gbc_cbParseRobotsTxt = new GridBagConstraints();
        gbc_cbParseRobotsTxt.anchor = GridBagConstraints.NORTH;
        gbc_cbParseRobotsTxt.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbParseRobotsTxt.insets = new Insets(0, 0, 5, 0);
        gbc_cbParseRobotsTxt.gridx = 0;
        gbc_cbParseRobotsTxt.gridy = 6;
        contentPane.add(cbParseRobotsTxt, gbc_cbParseRobotsTxt);

        cbParseSitemapsXml = new JCheckBox();
        cbParseSitemapsXml.setText("Parse sitemaps.xml");
        GridBagConstraints gbc_cbParseSitemapsXml = new GridBagConstraints();
        gbc_cbParseSitemapsXml.anchor = GridBagConstraints.NORTH;
        gbc_cbParseSitemapsXml.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbParseSitemapsXml.insets = new Insets(0, 0, 5, 0);
        gbc_cbParseSitemapsXml.gridx = 0;
        gbc_cbParseSitemapsXml.gridy = 7;
        contentPane.add(cbParseSitemapsXml, gbc_cbParseSitemapsXml);

        cbRespectNofollow = new JCheckBox();
        cbRespectNofollow.setText("Do not follow NoFollow links");
        GridBagConstraints gbc_cbRespectNofollow = new GridBagConstraints();
        gbc_cbRespectNofollow.anchor = GridBagConstraints.NORTH;
        gbc_cbRespectNofollow.fill = GridBagConstraints.HORIZONTAL;
        gbc_cbRespectNofollow.insets = new Insets(0, 0, 5, 0);
        gbc_cbRespectNofollow.gridx = 0;
        gbc_cbRespectNofollow.gridy = 8;
        contentPane.add(cbRespectNofollow, gbc_cbRespectNofollow);

        pnCrawlerThreads = new JPanel();
        GridBagLayout gbl_pnCrawlerThreads = new GridBagLayout();
        gbl_pnCrawlerThreads.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_pnCrawlerThreads.rowHeights = new int[]{27, 0};
        // Six columns: label, spinner, label, spinner, label, combo. Only the combo column has
        // weight 1.0, so it takes any extra width.
        gbl_pnCrawlerThreads.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
        gbl_pnCrawlerThreads.rowWeights = new double[]{0.0, Double.MIN_VALUE};

        pnCrawlerThreads.setLayout(gbl_pnCrawlerThreads);

        JLabel jXLabel1 = new JLabel();
        jXLabel1.setText("Crawler threads:");
        
        GridBagConstraints gbc_jXLabel1 = new GridBagConstraints();
        gbc_jXLabel1.anchor = GridBagConstraints.EAST;
        gbc_jXLabel1.fill = GridBagConstraints.VERTICAL;
        gbc_jXLabel1.insets = new Insets(0, 0, 0, 5);
        gbc_jXLabel1.gridx = 0;
        gbc_jXLabel1.gridy = 0;
        pnCrawlerThreads.add(jXLabel1, gbc_jXLabel1);

        // A JSpinner built with no model uses an unbounded integer number model starting at 0, so
        // any integer, including zero or a negative value, can be entered and saved.
        spnThreads = new JSpinner();
        // Fixed minimum and preferred sizes keep the spinner from shrinking to an unusable width
        // inside the GridBagLayout.
        spnThreads.setMinimumSize(new Dimension(45, 22));
        spnThreads.setName(""); // NOI18N
        spnThreads.setPreferredSize(new Dimension(45, 22));
        
        GridBagConstraints gbc_spnThreads = new GridBagConstraints();
        gbc_spnThreads.fill = GridBagConstraints.BOTH;
        gbc_spnThreads.insets = new Insets(0, 0, 0, 5);
        gbc_spnThreads.gridx = 1;
        gbc_spnThreads.gridy = 0;
        pnCrawlerThreads.add(spnThreads, gbc_spnThreads);

        JLabel jXLabel2 = new JLabel();
        jXLabel2.setText("HTTP Timeout:");
        GridBagConstraints gbc_jXLabel2 = new GridBagConstraints();
        gbc_jXLabel2.anchor = GridBagConstraints.EAST;
        gbc_jXLabel2.fill = GridBagConstraints.VERTICAL;
        gbc_jXLabel2.insets = new Insets(0, 0, 0, 5);
        gbc_jXLabel2.gridx = 2;
        gbc_jXLabel2.gridy = 0;
        pnCrawlerThreads.add(jXLabel2, gbc_jXLabel2);

        spnTimeout = new JSpinner();
        spnTimeout.setMinimumSize(new Dimension(45, 22));
        spnTimeout.setName(""); // NOI18N
        spnTimeout.setPreferredSize(new Dimension(45, 22));
        GridBagConstraints gbc_spnTimeout = new GridBagConstraints();
        gbc_spnTimeout.fill = GridBagConstraints.BOTH;
        gbc_spnTimeout.insets = new Insets(0, 0, 0, 5);
        gbc_spnTimeout.gridx = 3;
        gbc_spnTimeout.gridy = 0;
        pnCrawlerThreads.add(spnTimeout, gbc_spnTimeout);

        JLabel jXLabel3 = new JLabel();
        jXLabel3.setText("User-Agent:");
        GridBagConstraints gbc_jXLabel3 = new GridBagConstraints();
        gbc_jXLabel3.anchor = GridBagConstraints.EAST;
        gbc_jXLabel3.fill = GridBagConstraints.VERTICAL;
        gbc_jXLabel3.insets = new Insets(0, 0, 0, 5);
        gbc_jXLabel3.gridx = 4;
        gbc_jXLabel3.gridy = 0;
        pnCrawlerThreads.add(jXLabel3, gbc_jXLabel3);

        comboUserAgent = new JComboBox();
        
        GridBagConstraints gbc_comboUserAgent = new GridBagConstraints();
        gbc_comboUserAgent.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboUserAgent.anchor = GridBagConstraints.NORTH;
        gbc_comboUserAgent.gridx = 5;
        gbc_comboUserAgent.gridy = 0;
        pnCrawlerThreads.add(comboUserAgent, gbc_comboUserAgent);
        GridBagConstraints gbc_pnCrawlerThreads = new GridBagConstraints();
        // No fill is set, so this strip keeps its preferred width and sits at the top-left of its
        // row.
        gbc_pnCrawlerThreads.anchor = GridBagConstraints.NORTHWEST;
        gbc_pnCrawlerThreads.insets = new Insets(0, 0, 5, 0);
        gbc_pnCrawlerThreads.gridx = 0;
        gbc_pnCrawlerThreads.gridy = 9;
        contentPane.add(pnCrawlerThreads, gbc_pnCrawlerThreads);

        pnAdvanced = new JPanel();
        GridBagLayout gbl_pnAdvanced = new GridBagLayout();
        gbl_pnAdvanced.columnWidths = new int[]{434, 0};
        // Rows 1 and 3 hold the two text areas. Each has a 64 pixel minimum height and weight 1.0,
        // so they share any extra height inside this panel.
        gbl_pnAdvanced.rowHeights = new int[]{0, 64, 0, 64, 0};
        gbl_pnAdvanced.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_pnAdvanced.rowWeights = new double[]{0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE};
        pnAdvanced.setLayout(gbl_pnAdvanced);
        
        JLabel jLabel2 = new JLabel();
        jLabel2.setText("Parse only following URLs (one regular expression per line):");
        
        GridBagConstraints gbc_jLabel2 = new GridBagConstraints();
        gbc_jLabel2.anchor = GridBagConstraints.NORTH;
        gbc_jLabel2.fill = GridBagConstraints.HORIZONTAL;
        gbc_jLabel2.insets = new Insets(0, 0, 5, 0);
        gbc_jLabel2.gridx = 0;
        gbc_jLabel2.gridy = 0;
        pnAdvanced.add(jLabel2, gbc_jLabel2);

        jScrollPane2 = new JScrollPane();

        taIncludedURLs = new JTextArea();
        // Twenty columns by three rows sets the text area's preferred size. Longer content scrolls
        // inside its scroll pane.
        taIncludedURLs.setColumns(20);
        taIncludedURLs.setRows(3);
        jScrollPane2.setViewportView(taIncludedURLs);
        GridBagConstraints gbc_jScrollPane2 = new GridBagConstraints();
        gbc_jScrollPane2.fill = GridBagConstraints.BOTH;
        gbc_jScrollPane2.insets = new Insets(0, 0, 5, 0);
        gbc_jScrollPane2.gridx = 0;
        gbc_jScrollPane2.gridy = 1;
        pnAdvanced.add(jScrollPane2, gbc_jScrollPane2);

        JLabel jLabel1 = new JLabel();
        jLabel1.setText("URLs to exclude (one regular expression per line):");
        GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
        gbc_jLabel1.insets = new Insets(0, 0, 5, 0);
        gbc_jLabel1.anchor = GridBagConstraints.NORTH;
        gbc_jLabel1.fill = GridBagConstraints.HORIZONTAL;
        gbc_jLabel1.gridx = 0;
        gbc_jLabel1.gridy = 2;
        pnAdvanced.add(jLabel1, gbc_jLabel1);

        jScrollPane1 = new JScrollPane();

        taExcludedURLs = new JTextArea();
        taExcludedURLs.setColumns(20);
        taExcludedURLs.setRows(3);
        jScrollPane1.setViewportView(taExcludedURLs);
        GridBagConstraints gbc_jScrollPane1 = new GridBagConstraints();
        gbc_jScrollPane1.fill = GridBagConstraints.BOTH;
        gbc_jScrollPane1.gridx = 0;
        gbc_jScrollPane1.gridy = 3;
        pnAdvanced.add(jScrollPane1, gbc_jScrollPane1);
        GridBagConstraints gbc_pnAdvanced = new GridBagConstraints();
        gbc_pnAdvanced.fill = GridBagConstraints.HORIZONTAL;
        gbc_pnAdvanced.anchor = GridBagConstraints.NORTH;
        gbc_pnAdvanced.insets = new Insets(0, 0, 5, 0);
        gbc_pnAdvanced.gridx = 0;
        gbc_pnAdvanced.gridy = 10;
        contentPane.add(pnAdvanced, gbc_pnAdvanced);

        buttonsPanel = new JPanel();

        GridBagConstraints gbc_buttonsPanel = new GridBagConstraints();
        gbc_buttonsPanel.fill = GridBagConstraints.BOTH;
        gbc_buttonsPanel.gridx = 0;
        gbc_buttonsPanel.gridy = 11;
        contentPane.add(buttonsPanel, gbc_buttonsPanel);
        GridBagLayout gbl_buttonsPanel = new GridBagLayout();
        // The empty column 0 has weight 1.0 and pushes the two 96 pixel button columns to the
        // right edge. Row 0, with a 7 pixel height and weight 1.0, pushes the buttons to the
        // bottom.
        gbl_buttonsPanel.columnWidths = new int[]{0, 96, 96, 0};
        gbl_buttonsPanel.rowHeights = new int[]{7, 0, 0};
        gbl_buttonsPanel.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
        gbl_buttonsPanel.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        buttonsPanel.setLayout(gbl_buttonsPanel);

        JButton btnOK = new JButton();
        
        GridBagConstraints gbc_btnOK = new GridBagConstraints();
        gbc_btnOK.insets = new Insets(0, 0, 0, 5);
        gbc_btnOK.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnOK.gridx = 1;
        gbc_btnOK.gridy = 1;
        buttonsPanel.add(btnOK, gbc_btnOK);
        btnOK.setText("OK");
        
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// Hides and then disposes the dialog without calling saveToBean, so every edit is
        		// discarded.
        		ConfigDialog.this.setVisible(false);
                ConfigDialog.this.dispose();
        	}
        });
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnCancel.gridx = 2;
        gbc_btnCancel.gridy = 1;
        buttonsPanel.add(btnCancel, gbc_btnCancel);
        

        // Delegates to btnOKActionPerformed, which saves and then hides the dialog.
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOKActionPerformed(evt);
            }
        });

        // Sizes the dialog for the widgets created so far. The constructor packs again after the
        // combo box is filled and the values are loaded.
        pack();
        
    }

    /**
     * Copies each bean property into its widget, one to one, including the hidden session checkbox
     * and the hidden URL pattern areas.
     */
    private void loadFromBean(ConfigBean config) {
        cbSmartDuplicates.setSelected(config.isSmartDuplicates());
        cbCookies.setSelected(config.isUseCookies());
        cbExternals.setSelected(config.isExternalCodes());
        cbFixSessions.setSelected(config.isStripSessions());
        cbCrawlOutside.setSelected(config.isCheckOutside());
        cbCrawlSubdomains.setSelected(config.isCrawlSubdomains());
        cbParseRobotsTxt.setSelected(config.isUseRobots());
        cbParseSitemapsXml.setSelected(config.isUseSitemaps());
        cbRespectNofollow.setSelected(config.isRespectNofollow());
        spnThreads.setValue(config.getThreads());
        spnTimeout.setValue(config.getTimeout());
        // The included and excluded URL strings go in verbatim. The labels ask for one regular
        // expression per line, but nothing here splits or checks them.
        taIncludedURLs.setText(config.getIncludedURLs());
        taExcludedURLs.setText(config.getExcludedURLs());
        // Selects the entry only if the string equals one of the names added by fillWithOptions.
        // Otherwise the first entry stays selected, and an OK click will then store that entry's
        // name in its place.
        comboUserAgent.setSelectedItem(config.getUserAgent());
    }

    /**
     * Writes the widget state into the given bean and returns that same object; no new bean is
     * created.
     */
    private ConfigBean saveToBean(ConfigBean config) {
        config.setSmartDuplicates(cbSmartDuplicates.isSelected());
        config.setUseCookies(cbCookies.isSelected());
        config.setExternalCodes(cbExternals.isSelected());
        config.setStripSessions(cbFixSessions.isSelected());
        config.setCheckOutside(cbCrawlOutside.isSelected());
        config.setCrawlSubdomains(cbCrawlSubdomains.isSelected());
        config.setUseRobots(cbParseRobotsTxt.isSelected());
        config.setUseSitemaps(cbParseSitemapsXml.isSelected());
        config.setRespectNofollow(cbRespectNofollow.isSelected());
        // The cast works because the default spinner model holds Integer values. The value is
        // taken as shown, without range checks.
        config.setThreads((Integer) spnThreads.getValue());
        config.setTimeout((Integer) spnTimeout.getValue());
        config.setIncludedURLs(taIncludedURLs.getText());
        config.setExcludedURLs(taExcludedURLs.getText());
        // getSelectedItem returns null when the combo box has no entries, and that null would be
        // stored as the user agent.
        config.setUserAgent((String) comboUserAgent.getSelectedItem());
        return config;
    }

    /**
     * Fills the bean returned by model.getConfig() with the widget values and hands it to
     * saveConfig. What is persisted depends on the Model implementation.
     */
    private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {
        model.saveConfig(saveToBean(model.getConfig()));
        // Only hides the dialog, unlike Cancel, which also disposes it. A modal caller's
        // setVisible(true) returns at this point.
        setVisible(false);
    }
}
