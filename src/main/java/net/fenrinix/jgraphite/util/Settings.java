/*
 * Holds the program's constants, its interface texts and its current processing options as static
 * fields, together with one shared list of tone curves. When the class initializes, the list is
 * filled with eight built-in curves, and then with the curves stored under the user preferences
 * node PREF_CURVES_PATH. getToneCurves, setCustomToneCurve and addToneCurve all work on that one
 * list, and addToneCurve also writes the curve's points back to preferences so the next start
 * loads it. The last image path is kept as a single key in the PREF_ROOT node. Field order
 * matters, because each static initializer reads fields declared above it.
 */
package net.fenrinix.jgraphite.util;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import net.fenrinix.jgraphite.model.ToneCurve;

/**
 * Public container for application settings.
 */
public class Settings {

	public static final String APP_NAME = "JGraphite";
	public static final String APP_VER = "0.5.8";
	public static final String APP_ADDITIONAL_INFO = "(c)2010-2012 Jordan Example";
	public static final String PREF_ROOT = "JGraphite";
	/**
	 * Relative path under Preferences.userRoot(); the static block and addToneCurve both open this
	 * node, so stored curves and loaded curves share one place.
	 */
	public static final String PREF_CURVES_PATH = PREF_ROOT + "/curves";
	/**
	 * This is a key inside the PREF_ROOT node, not a node of its own.
	 */
	public static final String PREF_NODE_LAST_PATH =  "lastImagePath";

	public static final int WIND_DEFAULT_WIDTH = 800;
	public static final int WIND_DEFAULT_HEIGHT = 600;
	public static final int BRIGHTNESS_DEFAULT = 0;
	public static final int VIGNETTE_STRENGTH_DEFAULT = 50;
	public static final int THUMB_MAX_SIZE = 480;

	/**
	 * Extensions are separated by single spaces.
	 */
	public static final String IMAGE_EXTENSIONS = "jpg jpeg gif";
	public static final String CONFIG_FILE_NAME = "jgraphite.conf";

	public static final String LF_CLASS_NIMBUS = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
	public static final String LF_CLASS_WINDOWS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

	/**
	 * Each label is read from a non-final TXT_CONVERSION_* field when the enum first initializes,
	 * so later changes to those fields do not reach toString(). The fields must stay assigned
	 * above CONVERSION_TYPE, which is what first loads this enum while Settings initializes.
	 */
	public enum ConversionType {
		GRAYSCALE(TXT_CONVERSION_GRAYSCALE),  
		SEPIA(TXT_CONVERSION_SEPIA), 
		CYANOTYPE(TXT_CONVERSION_CYANOTYPE),
		NONE(TXT_CONVERSION_NONE),  
		KEEP_RED(TXT_CONVERSION_KEEP_RED),  
		KEEP_GREEN(TXT_CONVERSION_KEEP_GREEN),  
		KEEP_BLUE(TXT_CONVERSION_KEEP_BLUE),
		EXPERIMENTAL_RED(TXT_CONVERSION_EXP_RED),
		EXPERIMENTAL_GREEN(TXT_CONVERSION_EXP_GREEN), 
		EXPERIMENTAL_BLUE(TXT_CONVERSION_EXP_BLUE);
		/**
		 * toString returns this text instead of the constant's name.
		 */
		private String label;

		ConversionType (String txt) {
			this.label = txt;
		}

		public String toString () {
			return label;
		}
	};

	/**
	 * User interface texts
	 */
	//Menu
	public static String TXT_MENU_FILE = "File";
	public static String TXT_MENU_OPEN_IMAGE = "Open image";
	public static String TXT_MENU_SAVE_IMAGE = "Save image";
	public static String TXT_MENU_ABOUT = "About";
	public static String TXT_MENU_EXIT = "Exit";
	public static String TXT_PROCESS = "Process image";
	//Left side panel
	public static String TXT_GRAYSCALE_CONVERSION_TYPE = "Conversion type";
	public static String TXT_VIGNETTING = "Vignetting [%]";
	public static String TXT_BRIGHTNESS = "Brightness";
	public static String TXT_AUTO_BRIGHTNESS ="Auto";
	//Right side panel
	public static String TXT_TONE_CURVE = "Tone curve";
	public static String TXT_MOUSE_USAGE ="Use mouse to modify points:";
	//JFileChooser
	public static String TXT_IMAGE_FILTER = "Image Files";
	public static String TXT_TC_NO_CHANGE ="No change";
	public static String TXT_TC_PORTRAIT = "Portrait";
	public static String TXT_TC_DEFAULT_CONTRAST = "Default contrast";
	public static String TXT_TC_STRONG_CONTRAST = "Strong contrast";
	public static String TXT_TC_HIGH_KEY = "High key";
	public static String TXT_TC_LOW_KEY = "Low key";
	public static String TXT_TC_CUSTOM = "Custom";
	public static String TXT_MENU_SETTINGS = "Settings";
	public static String TXT_MENU_JPG_QUALITY = "Output JPG quality";
	public static String TXT_MENU_QUALITY_LOW = "Low (0.85)";
	public static String TXT_MENU_QUALITY_AVERAGE = "Average (0.90)";
	public static String TXT_MENU_QUALITY_FINE = "Fine (0.97)";
	public static String TXT_MENU_PREVIEW = "Full screen preview";
	public static String TXT_SAVE_CURVE = "Save curve";
	public static String TXT_NAME = "Name";

	/**
	 * Labels of the conversion types
	 */
	public static String TXT_CONVERSION_GRAYSCALE = "Grayscale";
	public static String TXT_CONVERSION_SEPIA = "Sepia";
	public static String TXT_CONVERSION_CYANOTYPE = "Cyanotype";
	public static String TXT_CONVERSION_NONE = "None";
	public static String TXT_CONVERSION_KEEP_RED = "Keep Red";
	public static String TXT_CONVERSION_KEEP_GREEN = "Keep Green";
	public static String TXT_CONVERSION_KEEP_BLUE = "Keep Blue";
	public static String TXT_CONVERSION_EXP_RED = "Experimental Red";
	public static String TXT_CONVERSION_EXP_GREEN = "Experimental Green";
	public static String TXT_CONVERSION_EXP_BLUE = "Experimental Blue";

	/**
	 * Default processing options.
	 */
	public static int VIGNETTE_STRENGTH_IN_PERCENT = VIGNETTE_STRENGTH_DEFAULT;
	public static int BRIGHTNESS = BRIGHTNESS_DEFAULT;
	public static boolean PROCESS_IMAGE = true;
	public static boolean AUTO_BRIGHTNESS = true;
	public static final float OUTPUT_JPG_QUALITY_LOW = 0.85f;
	public static final float OUTPUT_JPG_QUALITY_AVERAGE = 0.9f;
	public static final float OUTPUT_JPG_QUALITY_FINE = 0.97f;
	/**
	 * Starts at the fine setting, 0.97; the quality menu labels repeat these three values in their
	 * text.
	 */
	public static float OUTPUT_JPG_QUALITY = OUTPUT_JPG_QUALITY_FINE;

	public static ConversionType CONVERSION_TYPE = ConversionType.GRAYSCALE;

	/**
	 * ToneCurves
	 */
	public static final ToneCurve TONE_CURVE_NO_CHANGE =  
		new ToneCurve(TXT_TC_NO_CHANGE, new Point(0,0), new Point(255,255));
	/**
	 * Each built-in curve starts at (0,0), ends at (255,255) and lists its points with x
	 * increasing. Its name comes from a TXT_TC_* field that is already set because it is declared
	 * above.
	 */
	public static final ToneCurve TONE_CURVE_PORTRAIT = 
		new ToneCurve(TXT_TC_PORTRAIT, new Point(0,0), 
				new Point(24, 10), new Point(38, 22), new Point(50, 37), new Point(101, 128), 
				new Point(119, 159), new Point(146, 195), new Point(166, 217), new Point(184, 232),
				new Point(200, 241), new Point(214, 248), new Point(255, 255));
	public static final ToneCurve TONE_CURVE_DEFAULT_CONTRAST = 
		new ToneCurve(TXT_TC_DEFAULT_CONTRAST, new Point(0,0), 
				new Point(24, 12), new Point(39, 22), new Point(50, 38), 
				new Point(186, 230), new Point(200, 241), new Point(214, 248), new Point(255, 255));
	public static final ToneCurve TONE_CURVE_STRONG_CONTRAST = 
		new ToneCurve(TXT_TC_STRONG_CONTRAST, new Point(0,0), new Point(44, 22), new Point(59, 32), 
				new Point(70, 48), new Point(166, 220),	new Point(180, 231), 
				new Point(194, 238), new Point(255, 255));
	/**
	 * Unlike the first four curves, this one and the three after it are not final. Reassigning any
	 * of them later does not change TONE_CURVES, which keeps the objects captured in the static
	 * block.
	 */
	public static ToneCurve TONE_CURVE_HIGH_KEY = 
		new ToneCurve(TXT_TC_HIGH_KEY, new Point(0,0), new Point(9,40), new Point(26, 83), 
				new Point(57, 134), new Point(96, 180),	new Point(141, 214), 
				new Point(192, 238), new Point(255, 255));
	/**
	 * The name is the High key text with " 2" appended, giving "High key 2".
	 */
	public static ToneCurve TONE_CURVE_HIGH_KEY_2 = 
		new ToneCurve(TXT_TC_HIGH_KEY + " 2", new Point(0,0), new Point(13,13), new Point(31, 77), 
				new Point(49, 134), new Point(88, 180),	new Point(134, 214), 
				new Point(184, 238), new Point(255, 255));
	public static ToneCurve TONE_CURVE_LOW_KEY = 
		new ToneCurve(TXT_TC_LOW_KEY, new Point(0,0), new Point(24,10), new Point(63, 32), 
				new Point(110, 66), new Point(158, 120),	new Point(193, 169), 
				new Point(226, 216), new Point(255, 255));
	public static ToneCurve TONE_CURVE_CUSTOM = 
		new ToneCurve(Settings.TXT_TC_CUSTOM, new Point(0,0), new Point(255, 255));
	public static int TONE_CURVE = 1;
	/**
	 * Must match the position of TONE_CURVE_CUSTOM in the list built below. Counting from 0 (no
	 * change, portrait, default contrast, strong contrast, high key, high key 2, low key, custom)
	 * gives 7, so saved curves begin at index 8.
	 */
	public static int TONE_CURVE_INDEX_OF_CUSTOM = 7;

	/**
	 * The one shared list; callers of getToneCurves see every later set or add.
	 */
	public static List<ToneCurve> TONE_CURVES = new ArrayList<ToneCurve>();
	
	static {
		// The order of this array fixes the built-in indices that TONE_CURVE_INDEX_OF_CUSTOM
		// depends on.
		TONE_CURVES.addAll(Arrays.asList(new ToneCurve[]{TONE_CURVE_NO_CHANGE,  
				TONE_CURVE_PORTRAIT, TONE_CURVE_DEFAULT_CONTRAST, 
				TONE_CURVE_STRONG_CONTRAST, TONE_CURVE_HIGH_KEY, TONE_CURVE_HIGH_KEY_2, 
				TONE_CURVE_LOW_KEY, TONE_CURVE_CUSTOM}));

		// Curves saved by the user follow the built-in ones
		Preferences pCurvesNode = Preferences.userRoot().node(PREF_CURVES_PATH);
		try {
			// Each key is a curve name and its value is the text written by pointsToString in
			// addToneCurve.
			for(String cName : pCurvesNode.keys()) {
				String points = pCurvesNode.get(cName, null);
				ToneCurve tc = ToneCurve.fromPoints(points);
				// The key overrides any name that fromPoints gives the curve, so the curve can be
				// found again by name in addToneCurve.
				tc.setName(cName);
				TONE_CURVES.add(tc);
			}
		} catch (BackingStoreException e) {
			// If reading the keys fails, the trace is printed and the built-in curves stay usable;
			// saved curves simply don't appear.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the built-in tone curves followed by the saved ones.
	 */
	public static List<ToneCurve> getToneCurves() {
		// Returns the live list, not a copy.
		return TONE_CURVES;
	}

	/**
	 * Custom tone curve is a tone curve available all the time. It can 
	 * be set to whatever the user wants.
	 */
	public static void setCustomToneCurve(ToneCurve tc) {
		// Replaces only slot 7, so the list size and the positions of the saved curves stay the
		// same.
		TONE_CURVES.set(TONE_CURVE_INDEX_OF_CUSTOM, tc);
	}

	/**
	 * Adds the curve, or replaces a saved curve of the same name, and stores
	 * its points in the application preferences under the curve's name.
	 * Returns the index of the curve in the list.
	 */
	public static int addToneCurve(ToneCurve tc) {
		int index = -1;
		// The search starts after the custom slot, so only saved curves are matched. A new curve
		// named like a built-in one, such as "Portrait", is appended rather than replacing the
		// built-in curve.
		for (int i = TONE_CURVE_INDEX_OF_CUSTOM + 1; i< TONE_CURVES.size(); i++) {
			if (TONE_CURVES.get(i).getName().equals(tc.getName())) {
				index = i;
				break;
			}
		}
		// Any match is at least 8, so index > 0 means a saved curve with that name was found. For
		// example, with 10 entries and "Mine" at 9, saving "Mine" again replaces slot 9 and
		// returns 9, while saving "New" appends it and returns 10.
		if (index > 0) {
			TONE_CURVES.set(index, tc);
		} else {
			TONE_CURVES.add(tc);
			index = TONE_CURVES.size() - 1;
		}
		Preferences pCurvesNode = Preferences.userRoot().node(PREF_CURVES_PATH);
		// Using the same name as the key overwrites the earlier stored points, matching the
		// in-list replacement above.
		pCurvesNode.put(tc.getName(), tc.pointsToString());
		return index;
	}

	public static String getLastImagePath() {
		Preferences pNode = Preferences.userRoot().node(PREF_ROOT);
		// Returns an empty string when no path has been stored yet.
		return pNode.get(PREF_NODE_LAST_PATH, "");
	}
	
	public static void setLastImagePath(String path) {
		Preferences pNode = Preferences.userRoot().node(PREF_ROOT);
		// Replaces any previously stored path.
		pNode.put(PREF_NODE_LAST_PATH, path);
	}
}
