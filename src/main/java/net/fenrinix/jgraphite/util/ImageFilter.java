package net.fenrinix.jgraphite.util;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the image files whose extension, in any case,
 * is one of Settings.IMAGE_EXTENSIONS.
 */
public class ImageFilter extends FileFilter {

	/**
	 * Accepts directories and files with an image extension.
	 */
	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		String name = f.getName();
		int dot = name.lastIndexOf('.');

		return dot >= 0 && Arrays.asList(Settings.IMAGE_EXTENSIONS.split(" "))
				.contains(name.substring(dot + 1).toLowerCase());
	}

	/**
	 * Returns the text shown in the chooser's file type list.
	 */
	@Override
	public String getDescription() {
		return Settings.TXT_IMAGE_FILTER;
	}
}
