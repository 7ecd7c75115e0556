/*
 * Swing action that switches the application to the operating system's look and feel and then
 * calls WebCrawler.restart so the interface is rebuilt under it. If the look and feel cannot be
 * loaded or applied, the exception is logged at SEVERE and the restart is skipped.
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

public class NativeLookAndFeelAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Reached only when setLookAndFeel returned without throwing.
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
    }
}
