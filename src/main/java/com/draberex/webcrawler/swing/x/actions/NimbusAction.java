/*
 * Switches the look and feel to Nimbus when triggered, finding it among the installed look and
 * feels by name. Any failure is logged at SEVERE under the EasyModeFrame logger name.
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
 * <code>Nimbus</code> action for the UI.
 */
public class NimbusAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // If no installed look and feel is named Nimbus, the loop ends without a change and
        // nothing is logged.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if ("Nimbus".equals(info.getName())) {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                } catch (ClassNotFoundException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                } catch (UnsupportedLookAndFeelException ex) {
                    Logger.getLogger(EasyModeFrame.class.getName()).log(Level.SEVERE, null, ex);
                }

                // The break runs even after a failed switch, so only the first Nimbus entry is
                // tried.
                break;
            }
        }
    }

}
