/*
 * Builds a right-click menu for one crawl-results table row with two actions: opening the row's
 * URL in the system browser and rescanning it. Both handlers read the URL cell from the table
 * model after mapping the stored view row to a model row, so a sorted or filtered view still reads
 * the clicked page. Rescan feeds the URL back into the crawler's project, gives the crawler a
 * fresh thread pool and restarts its main loop.
 */
package com.draberex.webcrawler.menus;

import com.draberex.webcrawler.Constants;
import com.draberex.webcrawler.Crawler;
import com.draberex.webcrawler.EasyModeFrame;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.TraversedBean;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TopLeftItemPopupMenu extends JPopupMenu {

  private final EasyModeFrame frame;
  private final JTable table;
  /**
   * View-side row index captured when the menu is built; it is converted to a model index only
   * when an item is clicked.
   */
  private final int rowIndex;

  private JMenuItem openInBrowser, rescan;

  public TopLeftItemPopupMenu(EasyModeFrame frame, JTable table, int rowIndex) {
    this.frame = frame;
    this.table = table;
    this.rowIndex = rowIndex;

    initSubmenu();
  }

  private void initSubmenu() {
    openInBrowser = new JMenuItem("Open in browser");
    openInBrowser.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        openInBrowserActionPerformed(actionEvent);
      }
    });

    rescan = new JMenuItem("Rescan");
    rescan.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        rescanActionPerformed(actionEvent);
      }
    });

    add(openInBrowser);
    add(rescan);
  }

  private void rescanActionPerformed(ActionEvent e) {
    TableModel model = table.getModel();
    if (model instanceof DefaultTableModel) {
      DefaultTableModel tableModel = (DefaultTableModel) model;
      // Models that are not DefaultTableModel are ignored, so the click does nothing.
      Object obj = tableModel.getValueAt(table.convertRowIndexToModel(rowIndex), Constants.URL_ADDRESS);
      Crawler crawler = frame.getScraper();
      TraversedBean tb = new TraversedBean(obj.toString(), obj.toString(), 2);
      ProjectBean project = crawler.getProject();
      ConfigBean config = project.getConfig();
      project.force(tb);
      // Core and maximum size are both the configured thread count, so the pool stays at that size
      // and the 10-second keep-alive never applies; the pool works from the crawler's own queue.
      crawler.threadPool = new ThreadPoolExecutor(config.getThreads(), config.getThreads(), 10,
          TimeUnit.SECONDS,
          crawler.getQueue());
      // mainLoop is called directly inside the menu click handler, so it runs on the Swing event
      // thread.
      crawler.mainLoop();
    }
  }

  private void openInBrowserActionPerformed(ActionEvent e) {
    // Desktop.getDesktop throws when the platform lacks desktop support, so support is checked
    // first and a null desktop skips the action.
    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
      try {
        TableModel model = table.getModel();
        if (model instanceof DefaultTableModel) {
          DefaultTableModel tableModel = (DefaultTableModel) model;
          Object obj = tableModel.getValueAt(table.convertRowIndexToModel(rowIndex), Constants.URL_ADDRESS);
          // A malformed URL makes new URI throw, and any exception here, including a failed
          // browser launch, ends the action with nothing opened and no message.
          desktop.browse(new URI(obj.toString()));
        }
      } catch (Exception e1) {

      }
    }

  }
}
