/*
 * Shows a dialog with a monospaced text area where the user pastes license text, plus OK and Quit
 * buttons. OK only hides the dialog, so a caller that opened it modally regains control once
 * setVisible returns and can then read the pasted text through getLicense. Quit ends the whole
 * process with status -1, and closing the window disposes the dialog. The main method runs the
 * dialog on its own under Nimbus and exits with status 0 when its window is closed.
 */
package com.draberex.webcrawler.swing.x;

import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.jdesktop.swingx.JXButton;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXTextArea;

/**
 * <code>Enter the license</code> dialog.
 */
@SuppressWarnings("serial")
public class LicenseDialog extends javax.swing.JDialog {
	
    /**
     * Creates new form LicenseDialog
     */
    public LicenseDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jXButton1 = new JXButton();
        jXLabel1 = new JXLabel();
        jScrollPane1 = new JScrollPane();
        licenseBox = new JXTextArea();
        jXButton2 = new JXButton();

        // Closing through the window frame disposes the dialog without ending the process, unlike
        // Quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Enter the license");

        jXButton1.setText("OK");
        jXButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jXButton1ActionPerformed(evt);
            }
        });

        jXLabel1.setText("Please paste the license here:");

        licenseBox.setColumns(20);
        licenseBox.setRows(5);
        // Style 0 is Font.PLAIN, here at 10 points.
        licenseBox.setFont(new java.awt.Font("Monospaced", 0, 10)); // NOI18N
        jScrollPane1.setViewportView(licenseBox);

        jXButton2.setText("Quit");
        jXButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jXButton2ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the scroll pane fills the width between the container gaps. The label sits
        // at the left, followed by a stretchable gap of at least 267 pixels. The two buttons are
        // pushed to the right edge, with OK before Quit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jXLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 267, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jXButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jXButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, the label sits above the scroll pane, which has a preferred height of 402
        // pixels and takes any extra height. The buttons share a baseline row at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jXLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jXButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jXButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Packing sizes the dialog to the layout's preferred sizes, so its first size follows the
        // 402-pixel scroll pane and the gaps above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jXButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jXButton1ActionPerformed
        // Hiding releases a modal setVisible(true) call in the caller, while the dialog and its
        // text stay available to getLicense.
        setVisible(false);
    }//GEN-LAST:event_jXButton1ActionPerformed

    private void jXButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jXButton2ActionPerformed
        // Exits the JVM with status -1 instead of returning to the caller, so no license is read
        // after Quit.
        System.exit(-1);
    }//GEN-LAST:event_jXButton2ActionPerformed

    public static void main(String args[]) {
        // <editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // The loop stops at the first installed look and feel named Nimbus; if none matches,
            // the default stays and nothing is logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure to set the look and feel is logged at SEVERE, and the dialog is still
            // shown.
            java.util.logging.Logger.getLogger(LicenseDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(LicenseDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(LicenseDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(LicenseDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                LicenseDialog dialog = new LicenseDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the standalone dialog ends the process with status 0, unlike
                        // Quit's -1.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    public String getLicense() {
    	// Returns the text area's current contents as typed or pasted, with no trimming or
    	// checking.
    	return licenseBox.getText();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JXButton jXButton1;
    private JXButton jXButton2;
    private JXLabel jXLabel1;
    private JXTextArea licenseBox;
    // End of variables declaration//GEN-END:variables
}
