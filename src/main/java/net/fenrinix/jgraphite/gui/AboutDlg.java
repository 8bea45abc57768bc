/*
 * Shows the About box: a title, a credit line and a licence line, stacked north, centre and south
 * in a border layout inside a plain message dialog with no parent window.
 */
package net.fenrinix.jgraphite.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutDlg {

  public static void show() {
    JPanel panel = new JPanel();

    panel.setLayout(new BorderLayout());

    JLabel titleLabel = new JLabel("<html><center><h2>JGraphite 0.5.8 </h2></center></html>",
        SwingConstants.CENTER);
    JLabel authorLabel = new JLabel("<html><center>(c)2010-2012 John Doe<br><br>&nbsp;</center></html>",
        SwingConstants.CENTER);

    JLabel licenceLabel = new JLabel(
        "<html><center>This is a free software released under the MIT License.</center></html>");

    panel.add(titleLabel, BorderLayout.NORTH);
    panel.add(authorLabel, BorderLayout.CENTER);
    panel.add(licenceLabel, BorderLayout.SOUTH);

    // The call blocks until the user closes the dialog. With a null parent, JOptionPane uses its
    // shared default frame.
    JOptionPane.showMessageDialog(null, panel, "About", JOptionPane.PLAIN_MESSAGE);
  }
}
