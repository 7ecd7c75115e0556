package com.draberex.webcrawler;

import com.draberex.webcrawler.analytics.AnalyticsTracker;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLabel;

/**
 * Starts the older window, {@link EasyModeFrame}, and holds the status label the crawler writes
 * its progress to; the crawler creates one when no window has set it.
 */
public final class MainGUI {

    public static JXLabel lblStatus;

    private MainGUI() {
    }

    public static void main(String[] args) {
        WebCrawler.prepare();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The look and feel must be set before the frame is built.
                SwingUtils.initSwing();
                Model model = new Model();
                model.init();

                EasyModeFrame frame = new EasyModeFrame(model);
                frame.setTitle("SEO Crawler. See " + WebCrawler.URL + " #" + AnalyticsTracker.VERSION);
                WebCrawler.fitToScreen(frame);
                frame.updateNotes(WebCrawler.NEWS);
                frame.setVisible(true);
            }
        });
    }
}
