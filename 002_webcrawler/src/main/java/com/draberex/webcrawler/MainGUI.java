package com.draberex.webcrawler;

import org.jdesktop.swingx.JXLabel;

/**
 * Holds the status label the crawler writes its progress to; the crawler creates one when no
 * window has set it.
 */
public final class MainGUI {

    public static JXLabel lblStatus;

    private MainGUI() {
    }
}
