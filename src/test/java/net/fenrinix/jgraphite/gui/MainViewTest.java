/*
 * Runs the whole program through JGraphiteApp.main on the event thread before each test, finds its
 * main window and drives it as a user would, through menus, dropped files, sliders, check boxes
 * and dialogs, then checks the title, the 480 by 360 preview, saved files and Settings. Each test
 * starts from fixed Settings fields and a 64 by 48 colour gradient written as JPEG and GIF into a
 * fresh temporary folder, and every window is disposed afterwards. Controls that open modal
 * dialogs are clicked with invokeLater and the dialog is then polled for, because a direct click
 * would block until the dialog closed.
 */
package net.fenrinix.jgraphite.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fenrinix.jgraphite.JGraphiteApp;
import net.fenrinix.jgraphite.model.ToneCurve;
import net.fenrinix.jgraphite.util.ImageFilter;
import net.fenrinix.jgraphite.util.Settings;
import net.fenrinix.jgraphite.util.Settings.ConversionType;

/**
 * Drives the program as JGraphiteApp.main builds it, one test a job, on small images of its own.
 */
class MainViewTest {
  @TempDir
  File dir;
  File jpg;
  File gif;
  MainView view;

  @BeforeEach
  void start() throws Exception {
    // Settings fields are static and several tests change them, so they are set again here, before
    // main builds the window, so that no test sees another's values.
    Settings.PROCESS_IMAGE = true;
    Settings.AUTO_BRIGHTNESS = true;
    Settings.BRIGHTNESS = 0;
    Settings.VIGNETTE_STRENGTH_IN_PERCENT = 50;
    Settings.CONVERSION_TYPE = ConversionType.GRAYSCALE;
    Settings.TONE_CURVE = 1;
    Settings.OUTPUT_JPG_QUALITY = Settings.OUTPUT_JPG_QUALITY_FINE;

    BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 48; y++) {
      for (int x = 0; x < 64; x++) {
        // Red runs 100 to 226 across and green 80 to 174 down while blue stays 150, so no pixel is
        // grey and red differs from blue, which lets the tests tell the colour original from a
        // processed image.
        img.setRGB(x, y, ((100 + 2 * x) << 16) | ((80 + 2 * y) << 8) | 150);
      }
    }
    jpg = new File(dir, "photo.jpg");
    gif = new File(dir, "photo.gif");
    // The same picture in two formats: the GIF covers loading and saving a non-JPEG file, the JPEG
    // covers the chooser and the quality settings.
    ImageIO.write(img, "jpg", jpg);
    ImageIO.write(img, "gif", gif);

    edt(() -> JGraphiteApp.main(new String[0]));
    // Frames of earlier tests stay in this list after dispose, so only the one now showing is
    // taken.
    for (Frame f : Frame.getFrames()) {
      if (f instanceof MainView && f.isShowing()) {
        view = (MainView) f;
      }
    }
  }

  @AfterEach
  void close() throws Exception {
    // Disposes every window, the main one, the full-screen preview and any dialog, so the next
    // test finds only its own.
    edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
  }

  @Test
  void startShowsMainWindow() {
    assertTrue(view.isShowing());
    assertEquals("JGraphite 0.5.8 (c)2010-2012 John Doe", view.getTitle());
  }

  @Test
  void openImageThroughChooser() throws Exception {
    JFileChooser c = chooser(view.menuOpenImage);
    assertTrue(c.getFileFilter() instanceof ImageFilter);
    edt(() -> c.setSelectedFile(jpg));
    edt(c::approveSelection);
    // An empty task on the event thread returns only after the events queued before it, such as
    // loading the chosen file, have run.
    edt(() -> { });
    assertEquals("JGraphite 0.5.8 (c)2010-2012 John Doe - " + jpg.getPath(), view.getTitle());
    // The 64 by 48 image fills a 480 wide preview, 7.5 times its size, which makes the height 360.
    assertEquals(480, preview().getWidth());
    assertEquals(jpg.getPath(), Settings.getLastImagePath());
    int[] shown = pixels();

    // A file that is no image, then cancel: nothing changes.
    File text = new File(dir, "note.jpg");
    Files.writeString(text.toPath(), "no image");
    JFileChooser again = chooser(view.menuOpenImage);
    // The chooser opens again in the folder of the last image loaded.
    assertEquals(dir.getCanonicalFile(), again.getCurrentDirectory().getCanonicalFile());
    edt(() -> again.setSelectedFile(text));
    edt(again::approveSelection);
    edt(chooser(view.menuOpenImage)::cancelSelection);
    edt(() -> { });
    assertTrue(view.getTitle().endsWith(jpg.getPath()));
    assertEquals(jpg.getPath(), Settings.getLastImagePath());
    // The preview pixels must be the same as before the failed open and the cancel.
    assertTrue(Arrays.equals(shown, pixels()));
  }

  @Test
  void dropLoadsImage() throws Exception {
    drop(gif);
    assertTrue(view.getTitle().endsWith(gif.getPath()));
    assertEquals(360, preview().getHeight());
  }

  @Test
  void saveWritesFullSizeProcessedJpegFromGif() throws Exception {
    drop(gif);
    edt(() -> view.grayscaleTypeCombo.setSelectedItem(ConversionType.SEPIA));
    File out = new File(dir, "out.jpg");
    save(out, gif);

    BufferedImage saved = ImageIO.read(out);
    assertEquals(64, saved.getWidth());
    int rgb = saved.getRGB(32, 24);
    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
    assertTrue(g > 50, "not black");
    // Sepia adds 20 to red and takes 20 from blue around the grey held in green, so r-g and g-b
    // are both near 20; the margin of 8 allows for JPEG loss, and green above 50 rules out a dark
    // image where the offsets would be cut at 0.
    assertTrue(Math.abs(r - g - 20) < 8 && Math.abs(g - b - 20) < 8, r + " " + g + " " + b);

    // A folder that does not exist: the user is told, and the title keeps the last file.
    File none = new File(dir, "none/out.jpg");
    // The chooser now proposes out.jpg, the file last saved, and writing into a missing folder
    // gives an error dialog titled with the menu's text.
    save(none, out);
    JDialog error = showingDialog();
    assertEquals(Settings.TXT_MENU_SAVE_IMAGE, error.getTitle());
    edt(find(error, JButton.class)::doClick);
    assertTrue(view.getTitle().endsWith(out.getPath()));
  }

  @Test
  void jpegQualityLowWritesSmallerFileThanFine() throws Exception {
    drop(jpg);
    File low = new File(dir, "low.jpg");
    File fine = new File(dir, "fine.jpg");
    edt(view.menuJpgQualityLow::doClick);
    save(low, jpg);
    edt(view.menuJpgQualityFine::doClick);
    // The fine save proposes low.jpg, the last file written, which the save helper checks.
    save(fine, low);
    assertTrue(low.length() < fine.length());
  }

  @Test
  void processBoxShowsOriginalWithoutCurve() throws Exception {
    drop(jpg);
    edt(view.processCheckBox::doClick);
    int rgb = preview().getRGB(240, 180);
    // With processing off the centre pixel keeps its colour, and the histogram gets no curve, so
    // it has no points.
    assertTrue(((rgb >> 16) & 0xff) != (rgb & 0xff), "colour original");
    assertEquals(0, view.histogram.getPoints().length);

    edt(view.processCheckBox::doClick);
    rgb = preview().getRGB(240, 180);
    // With processing back on, red equals blue at the centre again and the Portrait curve's points
    // return.
    assertEquals((rgb >> 16) & 0xff, rgb & 0xff);
    assertEquals(Settings.TONE_CURVE_PORTRAIT.getPointsCount(), view.histogram.getPoints().length);
  }

  @Test
  void sepiaTonesPreview() throws Exception {
    drop(jpg);
    edt(() -> view.grayscaleTypeCombo.setSelectedItem(ConversionType.SEPIA));
    int rgb = preview().getRGB(240, 180);
    int gray = (rgb >> 8) & 0xff;
    // Worked example: a green of 200 gives red 220 and blue 180, and near the ends the values are
    // cut to 255 and 0.
    assertEquals(Math.min(gray + 20, 255), (rgb >> 16) & 0xff);
    assertEquals(Math.max(gray - 20, 0), rgb & 0xff);
  }

  @Test
  void vignettingDarkensCornersAndDoubleClickResets() throws Exception {
    drop(jpg);
    edt(() -> view.vignettingSlider.setValue(0));
    int none = gray(0, 0);
    edt(() -> view.vignettingSlider.setValue(100));
    // At full strength the top left corner is darker than with no vignette at all.
    assertTrue(gray(0, 0) < none);

    // A double click on the slider sets it back to 50, and Settings follows.
    doubleClick(view.vignettingSlider);
    assertEquals(50, view.vignettingSlider.getValue());
    assertEquals(50, Settings.VIGNETTE_STRENGTH_IN_PERCENT);
  }

  @Test
  void brightnessManualAndAuto() throws Exception {
    drop(jpg);
    assertFalse(view.brightnessSlider.isEnabled());
    int auto = view.brightnessSlider.getValue();
    // Auto brightness is on from start, so the slider is disabled and shows the value worked out
    // for this image, above 0 here.
    assertTrue(auto > 0);

    edt(view.autoBrightnessCheckBox::doClick);
    assertTrue(view.brightnessSlider.isEnabled());
    // Turning auto off starts the manual value from Settings.BRIGHTNESS, which start set to 0.
    assertEquals(0, view.brightnessSlider.getValue());
    int plain = gray(240, 180);
    edt(() -> view.brightnessSlider.setValue(-30));
    assertTrue(gray(240, 180) < plain);

    edt(view.autoBrightnessCheckBox::doClick);
    // The auto value and the manual value are kept apart: switching back and forth brings each one
    // back unchanged.
    assertEquals(auto, view.brightnessSlider.getValue());
    edt(view.autoBrightnessCheckBox::doClick);
    assertEquals(-30, view.brightnessSlider.getValue());

    doubleClick(view.brightnessSlider);
    assertEquals(0, Settings.BRIGHTNESS);
  }

  @Test
  void toneCurveChoiceChangesPreviewAndOverlay() throws Exception {
    drop(jpg);
    assertEquals(Settings.getToneCurves().size(), view.toneCurveCombo.getItemCount());
    int[] portrait = pixels();
    // Index 3 of the combo is expected to be the strong contrast curve, whose points the histogram
    // then shows.
    edt(() -> view.toneCurveCombo.setSelectedIndex(3));
    assertEquals(Settings.TONE_CURVE_STRONG_CONTRAST.getPoints(), Arrays.asList(view.histogram.getPoints()));
    assertFalse(Arrays.equals(portrait, pixels()));

    // A saved curve that does not reach 0 or 255 keeps its end values beyond its points.
    int[] table = ToneCurve.fromPoints("(10;20),(245;230)").getMappingTable();
    assertEquals(20, table[0]);
    assertEquals(230, table[255]);
  }

  @Test
  void editedCurveBecomesCustom() throws Exception {
    drop(jpg);
    String portrait = Settings.TONE_CURVE_PORTRAIT.pointsToString();
    int[] before = pixels();
    dragCurve();

    // Any edit on the histogram selects the custom entry, which then holds exactly the points the
    // histogram shows.
    assertEquals(Settings.TONE_CURVE_INDEX_OF_CUSTOM, view.toneCurveCombo.getSelectedIndex());
    ToneCurve custom = Settings.getToneCurves().get(Settings.TONE_CURVE_INDEX_OF_CUSTOM);
    assertEquals(Arrays.asList(view.histogram.getPoints()), custom.getPoints());
    assertTrue(custom.getPoint(9).y < 241);
    // The Portrait curve keeps its points, since the histogram edits copies of them.
    assertEquals(portrait, Settings.TONE_CURVE_PORTRAIT.pointsToString());
    assertFalse(Arrays.equals(before, pixels()));
    assertTrue(view.saveCurveButton.isEnabled());
  }

  @Test
  void saveCurveStoresItUnderItsName() throws Exception {
    drop(jpg);
    dragCurve();
    Preferences node = Preferences.userRoot().node(Settings.PREF_CURVES_PATH);
    int count = view.toneCurveCombo.getItemCount();

    // An empty name stores nothing: the combo keeps its item count and no "_" key appears in the
    // preferences node.
    answer(view.saveCurveButton, "");
    assertEquals(count, view.toneCurveCombo.getItemCount());
    assertEquals(null, node.get("_", null));

    answer(view.saveCurveButton, "test");
    // The curve is stored in the preferences node under its name with "_" in front, as point text
    // that parses back to the shown points.
    String points = node.get("_test", null);
    assertEquals(ToneCurve.fromPoints(points).getPoints(), Arrays.asList(view.histogram.getPoints()));
    assertEquals("_test", view.toneCurveCombo.getSelectedItem());
  }

  @Test
  void fullScreenPreviewShowsConvertedImageUntilAKey() throws Exception {
    edt(view.menuPreview::doClick);
    // Without a loaded image the preview menu opens no full-screen window.
    assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FullScreenPreview));

    drop(jpg);
    edt(view.menuPreview::doClick);
    Window preview = Arrays.stream(Window.getWindows()).filter(w -> w instanceof FullScreenPreview).findFirst().get();
    assertTrue(preview.isShowing());
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), preview.getSize());
    BufferedImage shown = (BufferedImage) ((ImageIcon) find(preview, JLabel.class).getIcon()).getImage();
    // The image fills the screen-sized window but is shown at its own 64 by 48, not enlarged, and
    // in grey, with red equal to blue.
    assertEquals(new Dimension(64, 48), new Dimension(shown.getWidth(), shown.getHeight()));
    assertEquals(shown.getRGB(32, 24) & 0xff, (shown.getRGB(32, 24) >> 16) & 0xff);

    edt(() -> preview.dispatchEvent(new KeyEvent(preview, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
        KeyEvent.CHAR_UNDEFINED)));
    assertFalse(preview.isShowing());
  }

  @Test
  void aboutShowsNameAndVersion() throws Exception {
    JDialog about = dialog(view.menuAbout);
    assertEquals("About", about.getTitle());
    assertTrue(find(about, JLabel.class).getText().contains("JGraphite 0.5.8"));
    edt(find(about, JButton.class)::doClick);
    assertFalse(about.isShowing());
  }

  /**
   * Runs r on the event thread and waits for it; anything r throws comes back wrapped in an
   * InvocationTargetException and fails the test.
   */
  private static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  private BufferedImage preview() {
    // The preview is read from the main window's thumbnail icon, whose image is taken to be a
    // BufferedImage.
    return (BufferedImage) view.thumbIcon.getImage();
  }

  private int[] pixels() {
    // Reads the whole 480 by 360 preview row by row, 480 values a row.
    return preview().getRGB(0, 0, 480, 360, null, 0, 480);
  }

  private int gray(int x, int y) {
    // Green is read as the grey value; in a grey result all three channels are equal.
    return (preview().getRGB(x, y) >> 8) & 0xff;
  }

  private void drop(File f) throws Exception {
    // Builds a drop event whose data is a one-file list with f and hands it straight to the view's
    // drop handler, so no real drag gesture is needed.
    DropTargetDropEvent e = new DropTargetDropEvent(view.dropTarget.getDropTargetContext(), new Point(),
        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
      @Override
      public Transferable getTransferable() {
        return new Transferable() {
          public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.javaFileListFlavor };
          }

          public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.isFlavorJavaFileListType();
          }

          public Object getTransferData(DataFlavor flavor) {
            return List.of(f);
          }
        };
      }
    };
    edt(() -> view.drop(e));
  }

  private void save(File out, File proposed) throws Exception {
    JFileChooser c = chooser(view.menuSaveImage);
    // The chooser must propose the name of the proposed file before the test picks out and
    // approves it.
    assertEquals(proposed.getName(), c.getSelectedFile().getName());
    edt(() -> c.setSelectedFile(out));
    edt(c::approveSelection);
    edt(() -> { });
  }

  private void doubleClick(Component c) throws Exception {
    // One MOUSE_CLICKED event with a click count of 2, at (5,5) inside the component.
    edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
  }

  /** Drags the Portrait curve's point (200;241) downward on the histogram. */
  private void dragCurve() throws Exception {
    Histogram h = view.histogram;
    // Same mapping as the histogram's own, so the press lands on the mark; at a height of 101 the
    // point's y is 100 - 241*100/255 = 6, and the drag goes to 46.
    int x = 200 * (h.getWidth() - 1) / 255;
    int y = (h.getHeight() - 1) - 241 * (h.getHeight() - 1) / 255;
    for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED }) {
      // The press is on the point, while the drag and the release are 40 pixels lower.
      int to = id == MouseEvent.MOUSE_PRESSED ? y : y + 40;
      edt(() -> h.dispatchEvent(new MouseEvent(h, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, to, 1, false,
          MouseEvent.BUTTON1)));
    }
  }

  private void answer(JButton b, String name) throws Exception {
    JDialog d = dialog(b);
    // Types the name into the first text field of the dialog and clicks its first button, which
    // the tests take as confirming.
    edt(() -> find(d, JTextField.class).setText(name));
    edt(find(d, JButton.class)::doClick);
    edt(() -> { });
  }

  private JFileChooser chooser(AbstractButton opener) throws Exception {
    return find(dialog(opener), JFileChooser.class);
  }

  /** Clicks the control later, as the modal dialog it opens blocks, and waits for that dialog. */
  private static JDialog dialog(AbstractButton opener) throws Exception {
    // doClick on a control that opens a modal dialog would not return until that dialog closed, so
    // the click is queued and this thread waits for the dialog instead.
    SwingUtilities.invokeLater(opener::doClick);
    return showingDialog();
  }

  private static JDialog showingDialog() throws Exception {
    // Looks 200 times, 50 ms apart, so about ten seconds, and takes the first JDialog that is
    // showing.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          return (JDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog");
  }

  /**
   * Depth-first search that returns the first component of the type, at any depth, and null when
   * there is none.
   */
  private static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
