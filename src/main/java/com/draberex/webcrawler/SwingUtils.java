/*
 * Holds the shared application icon images and the global Swing setup. Loading the class reads
 * nine PNG icons from the classpath into an unmodifiable list and, on macOS only, constructs
 * MacDockInit once. initSwing tries to switch to the WebLookAndFeel, uses the smallest icon for
 * internal frames, and listens for window activation. Each window that becomes active gets the
 * full icon list unless it already holds the same images in the same order.
 */
package com.draberex.webcrawler;

import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;

public final class SwingUtils {

    private SwingUtils() {
    }

    public static final List<Image> ICONS;

    static {
        // The sizes are ascending, so ICONS.get(0) is the 16-pixel image used for internal frames
        // below.
        final int[] ICON_SIZES = {16, 24, 32, 48, 64, 96, 128, 256, 512};

        List<Image> icons = new ArrayList<Image>();
        for (int size : ICON_SIZES) {
            String path = "/images/icons/" + size + ".png";
            // Toolkit.getImage returns at once and loads the pixels lazily, so a bad image shows
            // up only when it is drawn.
            icons.add(Toolkit.getDefaultToolkit().getImage(SwingUtils.class.getResource(path)));
        }
        ICONS = Collections.unmodifiableList(icons);

        if (SystemUtils.IS_OS_MAC) {
            new MacDockInit();
        }
    }

    public static void initSwing() {

        try {
            // If the look and feel class cannot be loaded, the exception is swallowed and the
            // current look and feel stays.
            UIManager.setLookAndFeel("com.alee.laf.WebLookAndFeel");
        } catch (Exception ignore) {
        }

        UIManager.put("InternalFrame.icon", new ImageIcon(ICONS.get(0)));

        // Give every newly activated window the application icons
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The active window is read from the focus manager itself rather than from the
                // event's new value.
                Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                if (window == null) {
                    return;
                }
                List<Image> images = window.getIconImages();
                // A size mismatch, for example a window carrying one icon against the nine here,
                // is enough to replace its icons.
                if (images == null || images.size() != ICONS.size()) {
                    window.setIconImages(ICONS);
                    return;
                }
                // Compares position by position, so the same images in a different order still
                // trigger a reset.
                for (int i = 0; i < ICONS.size(); i++) {
                    if (!ICONS.get(i).equals(images.get(i))) {
                        window.setIconImages(ICONS);
                        return;
                    }
                }
            }
        };
        // Registers a new listener on every call, so calling initSwing twice makes each activation
        // run the check twice.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow", listener);
    }
}
