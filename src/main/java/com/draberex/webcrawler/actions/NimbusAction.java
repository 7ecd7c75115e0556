/*
 * Swing action that looks for an installed look and feel named Nimbus, applies it and calls
 * WebCrawler.restart. A failure while applying it is logged at SEVERE and skips the restart.
 */
package com.draberex.webcrawler.actions;

import com.draberex.webcrawler.EasyModeFrame;
import com.draberex.webcrawler.WebCrawler;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class NimbusAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // If no installed look and feel is named Nimbus, the loop ends without changing anything
        // or restarting.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                    WebCrawler.restart();
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (UnsupportedLookAndFeelException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Stops after the first Nimbus entry whether or not applying it succeeded, so it
                // is tried only once.
                break;
            }
        }
    }
}
