package net.fenrinix.jgraphite.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.fenrinix.jgraphite.ctrl.JGraphiteController;

/**
 * Undecorated window over the whole screen that shows the processed image, scaled down to the
 * screen and centred on black. A mouse click or any key closes it.
 */
public class FullScreenPreview extends JFrame {
  private static final long serialVersionUID = 5170925394625741089L;

  private GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

  /**
   * Opens the window at once with the controller's image converted with the current settings.
   */
  public FullScreenPreview(JGraphiteController controller) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    JLabel picture = new JLabel(new ImageIcon(controller.getScaledConvertedImage(screen.width, screen.height)));

    setUndecorated(true);
    getContentPane().setBackground(Color.BLACK);
    getContentPane().add(picture);

    picture.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        close();
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        close();
      }
    });

    device.setFullScreenWindow(this);
  }

  private void close() {
    device.setFullScreenWindow(null);
    dispose();
  }
}
