/*
 * Builds and runs the main window: a column of controls on the left, a large thumbnail on the
 * right, and File and Settings menus. Widget events either write static Settings fields directly
 * or hand the change to the controller. The controller stores the change, redoes the processing
 * and calls back into the update methods here to refresh the thumbnail, histogram, slider and
 * curve selection. The frame listens to its own widgets through one action handler, one change
 * handler and one mouse handler, which tell sources apart by identity, and it loads image files
 * dropped on it. init must run before any update method, because every widget is null until then.
 */
package net.fenrinix.jgraphite.gui;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.fenrinix.jgraphite.ctrl.JGraphiteController;
import net.fenrinix.jgraphite.model.ToneCurve;
import net.fenrinix.jgraphite.util.ImageFilter;
import net.fenrinix.jgraphite.util.Settings;
import net.fenrinix.jgraphite.util.Settings.ConversionType;

public class MainView extends JFrame implements ToneCurveChangeListener, ActionListener, ChangeListener, MouseListener,
    DropTargetListener {
  private static final long serialVersionUID = 8695054924691691520L;

  /**
   * Widgets are package-visible and stay null until init creates them.
   */
  JCheckBox processCheckBox = null;
  JSlider vignettingSlider = null;
  JLabel thumbnail = null;
  ImageIcon thumbIcon = null;
  JSlider brightnessSlider = null;
  JCheckBox autoBrightnessCheckBox = null;
  Histogram histogram = null;
  JComboBox toneCurveCombo;
  JComboBox grayscaleTypeCombo;

  JButton saveCurveButton = null;

  JMenuBar menuBar = null;
  JMenu fileMenu = null;
  JMenuItem menuOpenImage = null;
  JMenuItem menuSaveImage = null;
  JMenuItem menuPreview = null;
  JMenuItem menuAbout = null;
  JMenuItem menuExit = null;

  JRadioButtonMenuItem menuJpgQualityLow = null;
  JRadioButtonMenuItem menuJpgQualityAverage = null;
  JRadioButtonMenuItem menuJpgQualityFine = null;

  DropTarget dropTarget = null;

  /**
   * Receives every user action; the view keeps no model reference of its own.
   */
  private JGraphiteController controller;

  public MainView(JGraphiteController ctrl) {
    controller = ctrl;
  }

  public void init() {
    // layout
    updateWindowTitle(null);
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setSize(Settings.WIND_DEFAULT_WIDTH, Settings.WIND_DEFAULT_HEIGHT);
    setLocationRelativeTo(null);

    // gui components
    initSaveCurveButton();
    initMenus();
    initProcessCheckBox();
    initVignettingSlider();
    initThumbnail();
    initBrightnessSlider();
    initAutoBrightnessCheckBox();
    // The tone-curve combo is built after the save-curve button because filling the combo can
    // reach actionPerformed, and that handler enables or disables the button.
    initToneCurveCombo();
    initHistogram();
    initGrayscaleTypeCombo();

    setJMenuBar(menuBar);
    Container p = getContentPane();
    // Controls go in column 0 and the thumbnail in column 2. Each section starts a fresh
    // constraints object so earlier insets, widths and fills do not carry into the next one.
    p.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // PROCESS
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(10, 0, 0, 0);
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(processCheckBox, c);

    // GRAYSCALE TYPE
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 1;
    c.anchor = GridBagConstraints.NORTHWEST;
    // The 25-pixel top inset on each label separates it from the section above; the control in the
    // row beneath sits flush under its label.
    c.insets = new Insets(25, 0, 0, 0);
    p.add(new JLabel(Settings.TXT_GRAYSCALE_CONVERSION_TYPE), c);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(grayscaleTypeCombo, c);

    // VIGNETTING SLIDER
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 3;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(25, 0, 0, 0);
    p.add(new JLabel(Settings.TXT_VIGNETTING), c);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    // Spanning two columns keeps the slider within columns 0 and 1, left of the thumbnail in
    // column 2.
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(vignettingSlider, c);

    // BRIGHTNESS SLIDER
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 5;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(25, 0, 0, 0);
    p.add(new JLabel(Settings.TXT_BRIGHTNESS), c);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 6;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(brightnessSlider, c);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 7;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    p.add(autoBrightnessCheckBox, c);

    // TONE CURVE
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 8;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(25, 0, 0, 0);
    p.add(new JLabel(Settings.TXT_TONE_CURVE), c);
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 9;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    p.add(toneCurveCombo, c);

    // MOUSE USAGE INFO
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 10;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(20, 0, 0, 0);
    c.fill = GridBagConstraints.BOTH;

    JLabel mouseInfo = new JLabel(Settings.TXT_MOUSE_USAGE);

    p.add(mouseInfo, c);

    // HISTOGRAM
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 11;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.BOTH;
    p.add(histogram, c);

    // SAVE CURVE
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 12;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 0, 10, 30);
    c.fill = GridBagConstraints.BOTH;
    p.add(saveCurveButton, c);

    // THUMBNAIL
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 2;
    c.gridy = 0;
    // A height of 13 covers rows 0 to 12, the whole control column, so the image sits beside every
    // control.
    c.gridheight = 13;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 20, 20, 20);
    p.add(thumbnail, c);

    // Drag and Drop image load
    dropTarget = new DropTarget(this, this);
  }

  /**
   * A null name gives the bare base title; otherwise " - " and the given path are appended, so
   * after a load the title ends with that file's path.
   */
  public void updateWindowTitle(String imageFileName) {
    String title = "JGraphite 0.5.8 (c)2010-2012 John Doe";

    if (imageFileName == null)
      setTitle(title);
    else
      setTitle(title + " - " + imageFileName);
  }

  /**
   * Every item reports to actionPerformed. Ctrl+O, Ctrl+S and Ctrl+P open, save and preview, and
   * the File and Settings menus get the mnemonics F and S.
   */
  private void initMenus() {
    menuBar = new JMenuBar();

    // FILE MENU
    fileMenu = new JMenu(Settings.TXT_MENU_FILE);
    fileMenu.setMnemonic(KeyEvent.VK_F);
    menuBar.add(fileMenu);

    menuOpenImage = new JMenuItem(Settings.TXT_MENU_OPEN_IMAGE);
    menuOpenImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
    menuOpenImage.addActionListener(this);
    fileMenu.add(menuOpenImage);

    menuSaveImage = new JMenuItem(Settings.TXT_MENU_SAVE_IMAGE);
    menuSaveImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    menuSaveImage.addActionListener(this);
    fileMenu.add(menuSaveImage);

    fileMenu.addSeparator();

    menuPreview = new JMenuItem(Settings.TXT_MENU_PREVIEW);
    menuPreview.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
    menuPreview.addActionListener(this);
    fileMenu.add(menuPreview);

    fileMenu.addSeparator();

    menuAbout = new JMenuItem(Settings.TXT_MENU_ABOUT);
    menuAbout.addActionListener(this);
    fileMenu.add(menuAbout);

    fileMenu.addSeparator();

    menuExit = new JMenuItem(Settings.TXT_MENU_EXIT);
    menuExit.addActionListener(this);
    fileMenu.add(menuExit);

    // SETTINGS MENU
    JMenu settingsMenu = new JMenu(Settings.TXT_MENU_SETTINGS);
    settingsMenu.setMnemonic(KeyEvent.VK_S);
    JMenu menuJpgQuality = new JMenu(Settings.TXT_MENU_JPG_QUALITY);
    settingsMenu.add(menuJpgQuality);
    // The button group allows one quality at a time. Fine is only marked as selected here;
    // Settings.OUTPUT_JPG_QUALITY is written only when the user picks an item.
    ButtonGroup menuJpgQualityGroup = new ButtonGroup();

    menuJpgQualityLow = new JRadioButtonMenuItem(Settings.TXT_MENU_QUALITY_LOW);
    menuJpgQualityLow.addActionListener(this);
    menuJpgQualityAverage = new JRadioButtonMenuItem(Settings.TXT_MENU_QUALITY_AVERAGE);
    menuJpgQualityAverage.addActionListener(this);
    menuJpgQualityFine = new JRadioButtonMenuItem(Settings.TXT_MENU_QUALITY_FINE);
    menuJpgQualityFine.setSelected(true);
    menuJpgQualityFine.addActionListener(this);

    menuJpgQualityGroup.add(menuJpgQualityLow);
    menuJpgQualityGroup.add(menuJpgQualityAverage);
    menuJpgQualityGroup.add(menuJpgQualityFine);

    menuJpgQuality.add(menuJpgQualityLow);
    menuJpgQuality.add(menuJpgQualityAverage);
    menuJpgQuality.add(menuJpgQualityFine);

    menuBar.add(settingsMenu);
  }

  private void initProcessCheckBox() {
    // The box starts from the stored flag, but actionPerformed flips the flag on each click
    // instead of reading the box. The two stay in step only while nothing else changes
    // Settings.PROCESS_IMAGE.
    processCheckBox = new JCheckBox(Settings.TXT_PROCESS, Settings.PROCESS_IMAGE);
    processCheckBox.addActionListener(this);
  }

  private void initVignettingSlider() {
    // The range is 0 to 100 percent with labels every 25, so 0, 25, 50, 75 and 100 are shown. The
    // mouse listener adds the double-click reset.
    vignettingSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, Settings.VIGNETTE_STRENGTH_IN_PERCENT);

    vignettingSlider.setMajorTickSpacing(25);
    vignettingSlider.setPaintLabels(true);
    vignettingSlider.addChangeListener(this);
    vignettingSlider.addMouseListener(this);
  }

  private void initBrightnessSlider() {
    // The range is -50 to 50; using the maximum of 50 as tick spacing puts labels only at -50, 0
    // and 50.
    brightnessSlider = new JSlider(JSlider.HORIZONTAL, -50, 50, Settings.BRIGHTNESS);

    brightnessSlider.setMajorTickSpacing(brightnessSlider.getMaximum());
    brightnessSlider.setPaintLabels(true);
    brightnessSlider.addChangeListener(this);
    brightnessSlider.addMouseListener(this);

    // The controller's model must already be set, since auto mode asks it for the level.
    updateBrightnessSlider();
  }

  /**
   * In auto mode the slider shows the computed level and is disabled. Any changed value fires
   * stateChanged, which copies it into Settings.BRIGHTNESS and reprocesses the image.
   */
  public void updateBrightnessSlider() {
    if (Settings.AUTO_BRIGHTNESS) {
      brightnessSlider.setValue(controller.getAutoBrightnessLevel());
    } else {
      brightnessSlider.setValue(Settings.BRIGHTNESS);
    }

    brightnessSlider.setEnabled(!Settings.AUTO_BRIGHTNESS);
  }

  private void initAutoBrightnessCheckBox() {
    autoBrightnessCheckBox = new JCheckBox(Settings.TXT_AUTO_BRIGHTNESS, Settings.AUTO_BRIGHTNESS);
    autoBrightnessCheckBox.addActionListener(this);
  }

  @SuppressWarnings("unchecked")
  private void initToneCurveCombo() {
    toneCurveCombo = new JComboBox();
    // The listener is attached before the first fill, so the initial selection can reach
    // actionPerformed.
    toneCurveCombo.addActionListener(this);

    updateToneCurveCombo();
  }

  /**
   * Rebuilds the names from Settings' curve list and reselects Settings.TONE_CURVE. That index
   * must lie within the list, or setSelectedIndex throws IllegalArgumentException.
   */
  private void updateToneCurveCombo() {
    List<ToneCurve> curves = Settings.getToneCurves();
    String[] names = new String[curves.size()];

    for (int i = 0; i < curves.size(); i++) {
      names[i] = curves.get(i).getName();
    }

    toneCurveCombo.setModel(new DefaultComboBoxModel<String>(names));
    toneCurveCombo.setSelectedIndex(Settings.TONE_CURVE);
  }

  @SuppressWarnings("unchecked")
  private void initGrayscaleTypeCombo() {
    ConversionType[] types = ConversionType.values();

    // The combo holds the enum constants themselves, so actionPerformed can cast the selected item
    // back to ConversionType, and the ordinal picks the stored type's row.
    grayscaleTypeCombo = new JComboBox(types);
    grayscaleTypeCombo.setSelectedIndex(Settings.CONVERSION_TYPE.ordinal());
    grayscaleTypeCombo.addActionListener(this);
  }

  private void initHistogram() {
    histogram = new Histogram();
    histogram.setMinimumSize(new Dimension(100, 110));
    histogram.setPreferredSize(new Dimension(100, 110));
    // Edits to the curve on the histogram come back through toneCurveChanged.
    histogram.addToneCurveChangeListener(this);
  }

  private void initThumbnail() {
    thumbnail = new JLabel();
    thumbIcon = new ImageIcon();
    thumbnail.setIcon(thumbIcon);
    // Reserves a square of THUMB_MAX_SIZE on each side in the layout before any image is set.
    thumbnail.setPreferredSize(new Dimension(Settings.THUMB_MAX_SIZE, Settings.THUMB_MAX_SIZE));
  }

  private void initSaveCurveButton() {
    saveCurveButton = new JButton(Settings.TXT_SAVE_CURVE);
    saveCurveButton.addActionListener(this);
    // Stays disabled until a custom curve exists; toneCurveChanged and the combo handler turn it
    // on.
    saveCurveButton.setEnabled(false);
  }

  public void setThumbnail(Image img) {
    // Replacing the image inside the shared icon keeps the label's icon reference, so a repaint is
    // enough to show it.
    thumbIcon.setImage(img);
    thumbnail.repaint();
  }

  public void updateHistogram(BufferedImage img) {
    histogram.setImage(img);
    histogram.repaint();
  }

  public void updateToneCurve(ToneCurve tc) {
    // Unlike updateHistogram, this makes no repaint call itself.
    histogram.setToneCurve(tc);
  }

  public void setToneCurveSelection(int i) {
    // A programmatic selection notifies the combo's action listeners, so the toneCurveCombo branch
    // of actionPerformed runs as well.
    toneCurveCombo.setSelectedIndex(i);
  }

  @Override
  public void toneCurveChanged(ToneCurve newCurve) {
    // The controller makes the custom slot current and reprocesses before the button is enabled.
    controller.setCustomCurve(newCurve);

    saveCurveButton.setEnabled(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    // Each branch compares the source by identity with a widget created in init.
    if (source == menuOpenImage) {
      controller.loadImage();
    } else if (source == menuSaveImage) {
      controller.saveImage();
    } else if (source == menuAbout) {
      AboutDlg.show();
    } else if (source == processCheckBox) {
      Settings.PROCESS_IMAGE = !Settings.PROCESS_IMAGE;

      controller.processImage();
    } else if (source == autoBrightnessCheckBox) {
      controller.autoBrightnessChanged();
    } else if (source == toneCurveCombo) {
      controller.changeToneCurve(toneCurveCombo.getSelectedIndex());

      // Saving is offered only for the custom slot, and only when its curve has more than two
      // points. Settings.TONE_CURVE already equals the selected index here, because
      // changeToneCurve set it just above.
      if (toneCurveCombo.getSelectedIndex() == Settings.TONE_CURVE_INDEX_OF_CUSTOM
          && Settings.getToneCurves().get(Settings.TONE_CURVE).getPointsCount() > 2) {
        saveCurveButton.setEnabled(true);
      } else {
        saveCurveButton.setEnabled(false);
      }
    } else if (source == grayscaleTypeCombo) {
      controller.changeGrayscaleConversionType((ConversionType) grayscaleTypeCombo.getSelectedItem());
    } else if (source == menuExit) {
      System.exit(0);
    } else if (source == menuJpgQualityLow) {
      // Only stored for later saves; the image is not reprocessed.
      Settings.OUTPUT_JPG_QUALITY = Settings.OUTPUT_JPG_QUALITY_LOW;
    } else if (source == menuJpgQualityAverage) {
      Settings.OUTPUT_JPG_QUALITY = Settings.OUTPUT_JPG_QUALITY_AVERAGE;
    } else if (source == menuJpgQualityFine) {
      Settings.OUTPUT_JPG_QUALITY = Settings.OUTPUT_JPG_QUALITY_FINE;
    } else if (source == menuPreview) {
      controller.displayPreview();
    } else if (source == saveCurveButton) {
      String name = JOptionPane.showInputDialog(this, Settings.TXT_NAME);

      // A cancelled dialog returns null and an empty name is ignored. Otherwise the curve is
      // stored under the name with an underscore in front, so "soft" becomes "_soft".
      if (name != null && name.length() > 0) {
        // The index returned by addToneCurve becomes current before the rebuild, so the rebuilt
        // combo selects the new curve.
        Settings.TONE_CURVE = Settings.addToneCurve(new ToneCurve("_" + name, histogram.getPoints()));

        updateToneCurveCombo();
      }
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    Object source = e.getSource();

    if (source == vignettingSlider) {
      // The slider fires on every value change while it is dragged, so the image is reprocessed
      // repeatedly during a drag.
      Settings.VIGNETTE_STRENGTH_IN_PERCENT = vignettingSlider.getValue();

      controller.processImage();
    } else if (source == brightnessSlider) {
      // Also reached when updateBrightnessSlider sets the slider, so in auto mode
      // Settings.BRIGHTNESS ends up holding the auto level.
      Settings.BRIGHTNESS = brightnessSlider.getValue();

      controller.processImage();
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    Object source = e.getSource();
    // Only a click count of exactly 2 resets; a triple click counts 3 and does nothing.
    boolean doubleClick = (e.getClickCount() == 2);

    if (source == vignettingSlider && doubleClick) {
      Settings.VIGNETTE_STRENGTH_IN_PERCENT = Settings.VIGNETTE_STRENGTH_DEFAULT;
      // Setting the slider fires stateChanged, which stores the value again and reprocesses the
      // image.
      vignettingSlider.setValue(Settings.VIGNETTE_STRENGTH_IN_PERCENT);
    } else if (source == brightnessSlider && doubleClick) {
      Settings.BRIGHTNESS = Settings.BRIGHTNESS_DEFAULT;
      brightnessSlider.setValue(Settings.BRIGHTNESS);
    }
  }

  /**
   * Only clicks matter; the remaining MouseListener callbacks do nothing.
   */
  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  /**
   * Drag feedback is not handled; these DropTargetListener callbacks do nothing, and all work
   * happens in drop.
   */
  @Override
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  @Override
  public void dragOver(DropTargetDragEvent dtde) {
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  @Override
  public void dragExit(DropTargetEvent dte) {
  }

  @SuppressWarnings("rawtypes")
  @Override
  public void drop(DropTargetDropEvent dtde) {
    Transferable tr = dtde.getTransferable();
    DataFlavor[] flavors = tr.getTransferDataFlavors();

    // For each file-list flavor offered, the drop is accepted, the first file in the list is
    // loaded and the drop is reported complete. Dropping three images, for example, loads only the
    // first.
    for (int i = 0; i < flavors.length; i++) {
      if (flavors[i].isFlavorJavaFileListType()) {
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

        try {
          List list = (List) tr.getTransferData(flavors[i]);

          if (list.size() > 0) {
            controller.loadImage(list.get(0).toString());
          }

          dtde.dropComplete(true);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }
  }

  /**
   * Returns null when the dialog is cancelled or closed, which the controller treats as nothing to
   * load. The chooser opens at defaultPath with ImageFilter as the active filter.
   */
  public String getLoadImagePath(String defaultPath) {
    // Show open file dialog
    JFileChooser fChooser = new JFileChooser(defaultPath);

    fChooser.setFileFilter(new ImageFilter());

    int retCode = fChooser.showOpenDialog(null);
    if (retCode != JFileChooser.APPROVE_OPTION) {
      return null;
    }

    return fChooser.getSelectedFile().getPath();
  }

  public String getSaveImagePath(String defaultPath) {
    // The chooser opens at the stored last image path, and defaultPath is proposed as the selected
    // file; a cancelled dialog returns null.
    JFileChooser fChooser = new JFileChooser(Settings.getLastImagePath());

    fChooser.setFileFilter(new ImageFilter());
    fChooser.setSelectedFile(new File(defaultPath));

    // Show save file dialog
    int retCode = fChooser.showSaveDialog(null);

    if (retCode != JFileChooser.APPROVE_OPTION) {
      return null;
    }

    return fChooser.getSelectedFile().getPath();
  }

  /**
   * Tells the user that the image could not be saved, and why.
   */
  public void displaySaveError(String message) {
    // The exception message is shown as is, in a modal dialog over this window, titled with the
    // save menu's label.
    JOptionPane.showMessageDialog(this, message, Settings.TXT_MENU_SAVE_IMAGE, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Paired with displayNormalCursor in the controller's finally blocks, so a failed load or save
   * still restores the cursor.
   */
  public void displayBusyCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void displayNormalCursor() {
    setCursor(Cursor.getDefaultCursor());
  }
}
