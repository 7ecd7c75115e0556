/*
 * Switches the application's look and feel to the platform's system look and feel when triggered.
 * Any failure is logged at SEVERE under the EasyModeFrame logger name.
 */
package com.draberex.webcrawler.swing.x.actions;

import com.draberex.webcrawler.swing.EasyModeFrame;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Native <code>Look and Feel</code> action for the UI.
 */
public class NativeLookAndFeelAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // This changes only UIManager's current look and feel; components already created keep
            // their old UI until they are updated, for example through
            // SwingUtilities.updateComponentTreeUI.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
