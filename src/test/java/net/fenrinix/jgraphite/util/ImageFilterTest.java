/*
 * Checks ImageFilter with a real temporary folder and with names of files that need not exist:
 * jpg, JPEG and gif pass, png fails, and so does a bare "jpg" with no dot.
 */
package net.fenrinix.jgraphite.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageFilterTest {

	@Test
	void acceptsDirectoriesAndImageExtensionsInAnyCase(@TempDir File dir) {
		ImageFilter filter = new ImageFilter();

		assertTrue(filter.accept(dir));
		assertTrue(filter.accept(new File(dir, "a.jpg")));
		assertTrue(filter.accept(new File(dir, "b.JPEG")));
		assertTrue(filter.accept(new File(dir, "c.gif")));
		assertFalse(filter.accept(new File(dir, "d.png")));
		assertFalse(filter.accept(new File(dir, "jpg")));
	}
}
