package com.draberex.webcrawler;

import com.draberex.webcrawler.analytics.AnalyticsTracker;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

public class WebCrawler {
    public static final String URL = "https://seocrawler.example";

    private static EasyModeFrame frame;

    /**
     * Fallback text, kept when neither notes page can be read.
     */
    public static String NEWS = "Please visit <a href=\"https://seocrawler.example\">https://seocrawler.example</a> for updates.";

    public static void main(String[] args) {

        if (SystemUtils.IS_OS_MAC) {
            try {
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WebCrawler");
                System.setProperty("com.apple.macos.useScreenMenuBar", "true");
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            } catch (SecurityException ignore) {
            }
        }

        // Try release notes for the full version first, then for the short version
        try {
            // The notes are fetched on the main thread before the UI exists, so a slow server
            // delays startup.
            NEWS = readNotes(AnalyticsTracker.VERSION);
        } catch (IOException ignore) {
            try {
                NEWS = readNotes(AnalyticsTracker.VERSIONSHORT);
            } catch (IOException ignore2) {
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The look and feel must be set before start() builds the frame.
                SwingUtils.initSwing();
                WebCrawler.start();
                AnalyticsTracker.checkAndFireInstallEvent();
                // frame was assigned by start() just above.
                frame.updateNotes(NEWS);
            }
        });
    }

    private static String readNotes(String version) throws IOException {
        URL news = new URL("https://seocrawler.example/buunews/" + version + ".html");
        InputStream newsStream = news.openStream();
        // The page is decoded with the platform default charset.
        return IOUtils.toString(newsStream);
    }

    public static void restart() {
        if (frame != null) {
            // The old frame is hidden, not disposed; start() builds a new Model that reloads the
            // settings from disk.
            frame.setVisible(false);
        }
        start();
    }

    private static void start() {
        Model model = new Model();

        frame = new EasyModeFrame(model);
        frame.setTitle("SEO Crawler. See https://seocrawler.example #" + AnalyticsTracker.VERSION);

        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension ps = frame.getPreferredSize();
        // 80% of the screen in each direction, never below the preferred size; for example,
        // 1920x1080 gives 1536x864.
        frame.setSize(
                Math.max(ss.width - ss.width / 5, ps.width),
                Math.max(ss.height - ss.height / 5, ps.height)
        );
        // A null argument centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
