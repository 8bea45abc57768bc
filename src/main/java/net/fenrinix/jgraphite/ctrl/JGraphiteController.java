/*
 * Mediates between the main window and the image model. User actions arrive here as calls, update
 * the static Settings fields and usually end in processImage. When processing is on, processImage
 * reconverts the image and pushes the result to the view's thumbnail, histogram and tone-curve
 * display. setModel and setView must both be called before start or any other method, since every
 * method reaches the model or view through these fields.
 */
package net.fenrinix.jgraphite.ctrl;

import java.awt.image.BufferedImage;
import java.io.IOException;

import net.fenrinix.jgraphite.gui.FullScreenPreview;
import net.fenrinix.jgraphite.gui.MainView;
import net.fenrinix.jgraphite.model.ImageModel;
import net.fenrinix.jgraphite.model.ToneCurve;
import net.fenrinix.jgraphite.util.Settings;

public class JGraphiteController {
  private ImageModel model;
  private MainView view;

  private int lastBrightness = 0;

  public JGraphiteController() {
  }

  public void setModel(ImageModel m) {
    model = m;
  }

  public void setView(MainView v) {
    view = v;
  }

  public void start() {
    view.init();
    view.setVisible(true);
  }

  public void loadImage() {
    String path = view.getLoadImagePath(Settings.getLastImagePath());

    loadImage(path);
  }

  /**
   * A null path, as from a cancelled dialog, skips loading but still refreshes the brightness
   * slider. A failed load restores the cursor through finally and returns before the last path,
   * the title and the slider are updated.
   */
  public void loadImage(String path) {
    if (path != null) {

      view.displayBusyCursor();

      try {
        model.loadImage(path);
      } catch (IOException e) {
        e.printStackTrace();

        return;
      } finally {
        view.displayNormalCursor();
      }

      Settings.setLastImagePath(path);

      view.updateWindowTitle(path);

      processImage();
    }

    // In auto mode this shows the level computed for the newly loaded image.
    view.updateBrightnessSlider();
  }

  public void saveImage() {
    String path = view.getSaveImagePath(Settings.getLastImagePath());

    if (path == null)
      return;

    view.displayBusyCursor();

    try {
      model.saveImage(path);
    } catch (IOException e) {
      e.printStackTrace();
      view.displaySaveError(e.getMessage());

      return;
    } finally {
      view.displayNormalCursor();
    }

    Settings.setLastImagePath(path);
    view.updateWindowTitle(path);
  }

  /**
   * Switches to the custom slot so that the curve drawn on the histogram becomes the one applied.
   */
  public void setCustomCurve(ToneCurve curve) {
    Settings.TONE_CURVE = Settings.TONE_CURVE_INDEX_OF_CUSTOM;
    Settings.setCustomToneCurve(curve);
    view.setToneCurveSelection(Settings.TONE_CURVE);
    processImage();
  }

  /**
   * Nothing is pushed while no image is loaded. With processing off, the unconverted scaled image
   * is shown, and null is passed as the tone curve.
   */
  public void processImage() {
    if (!model.isImageAvailable()) {
      return;
    }

    if (Settings.PROCESS_IMAGE) {
      model.convertImage();

      view.setThumbnail(model.getConvertedImage());
      view.updateHistogram(model.getConvertedImage());
      view.updateToneCurve(Settings.getToneCurves().get(Settings.TONE_CURVE));
    } else {
      view.setThumbnail(model.getScaledImage());
      view.updateHistogram(model.getScaledImage());
      view.updateToneCurve(null);
    }
  }

  public void changeToneCurve(int i) {
    Settings.TONE_CURVE = i;

    processImage();
  }

  public void changeGrayscaleConversionType(Settings.ConversionType t) {
    Settings.CONVERSION_TYPE = t;

    processImage();
  }

  public BufferedImage getScaledConvertedImage(int w, int h) {
    return model.getScaledConvertedImage(w, h);
  }

  public int getAutoBrightnessLevel() {
    return model.getAutoBrightnessLevel();
  }

  public void displayPreview() {
    if (!model.isImageAvailable()) {
      return;
    }

    new FullScreenPreview(this);
  }

  /**
   * Toggles auto brightness. The manual value is saved before updateBrightnessSlider because
   * setting the slider fires its change listener, which copies the shown auto level into
   * Settings.BRIGHTNESS. For example, a manual 10 is kept in lastBrightness and restored as 10
   * when auto is turned off again.
   */
  public void autoBrightnessChanged() {
    if (Settings.AUTO_BRIGHTNESS) {
      Settings.BRIGHTNESS = lastBrightness;
      Settings.AUTO_BRIGHTNESS = false;
    } else {
      lastBrightness = Settings.BRIGHTNESS;
      Settings.AUTO_BRIGHTNESS = true;
    }

    view.updateBrightnessSlider();

    processImage();
  }

}
