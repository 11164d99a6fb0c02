/*
 * Runs the command-line entry points of the Cassini and MER Stretch programs and of Foo, then
 * compares the GIF each one writes with a gold image in testdata/ through Images.assertSameAs. The
 * last test has VicarIO read an attached-label PDS file, a detached PDS label and an ISIS cube,
 * and checks that all three give the same 4 x 3 pixels.
 */
package jpl.mipl.util.image.stretch.test;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpl.mipl.util.image.stretch.Foo;
import jpl.mipl.util.image.stretch.VicarIO;

import junit.framework.TestCase;

/**
 * Starts each program from its main, on the files in testdata/.
 */
public class ProgramsTest extends TestCase {
	/**
	 * Both Stretch tests read this 8-bit gray GIF; each main gets a JSON parameter file, this
	 * input and an output path, in that order.
	 */
	private static String originalImg = "testdata/W1488194379_2.gif";

	public void testCassiniStretchMain() throws Exception {
		File out = File.createTempFile("cassini", ".gif");
		jpl.mipl.util.image.stretch.cassini.Stretch.main(new String[] {"testdata/cassini_percent.json", originalImg, out.getPath()});
		Images.assertSameAs("testdata/W1488194379_2_percent.gif", ImageIO.read(out));
		out.delete();
	}

	public void testMerStretchMain() throws Exception {
		File out = File.createTempFile("mer", ".gif");
		jpl.mipl.util.image.stretch.mer.Stretch.main(new String[] {"testdata/mer_extrema.json", originalImg, out.getPath()});
		Images.assertSameAs("testdata/W1488194379_2_mer_extrema.gif", ImageIO.read(out));
		out.delete();
	}

	public void testFooMain() throws Exception {
		// Foo.main gets no output path, so the test reads its result from foo.gif in the working
		// directory and removes that file afterwards.
		File out = new File("foo.gif");
		Foo.main(new String[] {"testdata/N1507744449_2.IMG"});
		Images.assertSameAs("testdata/W1488194379_2_vicar_to_percent.gif", ImageIO.read(out));
		out.delete();
	}

	/**
	 * Pixel (x, y) of each 4 x 3 file is 10 * y + x - 5; the 8-bit file holds it plus 5.
	 */
	public void testVicarIOReadsPdsAndIsis() throws Exception {
		// The attached file stores unsigned bytes, so it holds each pixel plus 5 (0 to 26); for
		// example pixel (3, 2) is 10 * 2 + 3 - 5 = 18 and is stored as 23. The other two files
		// store signed 16-bit values and give 18 as is.
		assertPixels("testdata/attached.img", 5);
		assertPixels("testdata/detached.lbl", 0);
		assertPixels("testdata/cube.cub", 0);
	}

	private static void assertPixels(String path, int offset) throws Exception {
		// getData gives the whole image as one Raster, and band 0 is compared at each of the 12
		// positions, with the path as the failure message.
		Raster data = new VicarIO(null, path).get_buffered_image(0).getData();
		assertEquals(4, data.getWidth());
		assertEquals(3, data.getHeight());
		for (int y=0; y<3; y++)
			for (int x=0; x<4; x++)
				assertEquals(path, 10 * y + x - 5 + offset, data.getSample(x, y, 0));
	}
}
