/*
 * Starts the application: it picks a look and feel, then builds the controller, model and view,
 * wires them together, and shows the window.
 */
package net.fenrinix.jgraphite;

import javax.swing.UIManager;

import net.fenrinix.jgraphite.ctrl.JGraphiteController;
import net.fenrinix.jgraphite.gui.MainView;
import net.fenrinix.jgraphite.model.ImageModel;
import net.fenrinix.jgraphite.util.Settings;

public class JGraphiteApp {

  public static void main(String[] args) {
    // set LAF for the entire application
    boolean lfSet = false;

    try {
      UIManager.setLookAndFeel(Settings.LF_CLASS_NIMBUS);
      lfSet = true;
    } catch (Exception e) {
    }

    if (!lfSet) {
      try {
        UIManager.setLookAndFeel(Settings.LF_CLASS_WINDOWS);
      } catch (Exception e) {
      }
    }

    // The controller is built first because the model and the view both take it in their
    // constructors. It gets them back through the setters, and start must come last because it
    // uses the view.
    JGraphiteController controller = new JGraphiteController();
    ImageModel model = new ImageModel(controller);
    MainView view = new MainView(controller);

    controller.setModel(model);
    controller.setView(view);
    controller.start();
  }

}
