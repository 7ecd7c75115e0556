package com.draberex.webcrawler;

import com.apple.eawt.Application;

import java.awt.Image;

class MacDockInit {
    MacDockInit() {
        Application app = Application.getApplication();
        // The last entry in ICONS is the largest size, 512 px, used for the dock.
        Image icon = SwingUtils.ICONS.get(SwingUtils.ICONS.size() - 1);
        app.setDockIconImage(icon);
    }
}
