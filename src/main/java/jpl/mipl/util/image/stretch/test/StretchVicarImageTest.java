/*
 * Tests the Cassini stretch by reading one VICAR image, applying a percent, linear or unity
 * stretch described by a JSON string, and checking the result against a stored GIF. Each test
 * converts the stretched image to byte samples with the JAI "format" operation and writes it to a
 * GIF. It then reads the GIF back and compares size, band count and every pixel's colour with the
 * baseline. All three tests write the same temporary path and delete it only after their
 * assertions pass.
 */
package jpl.mipl.util.image.stretch.test;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.StretchException;
import jpl.mipl.util.image.stretch.VicarIO;
import jpl.mipl.util.image.stretch.VicarIOException;
import jpl.mipl.util.image.stretch.cassini.Stretch;

import junit.framework.TestCase;

public class StretchVicarImageTest extends TestCase {

	private static final String originalImg = "testdata/N1507744449_2.IMG";
	private static final String casPercentImg = "testdata/W1488194379_2_vicar_to_percent.gif";
	private static final String casLinearImg = "testdata/W1488194379_2_vicar_to_linear.gif";
	private static final String casUnityImg = "testdata/W1488194379_2_vicar_to_unity.gif";
	/**
	 * Shared by every test, so a test that fails before its cleanup leaves this file for the next
	 * test to overwrite.
	 */
	private static final String tempImg = "testdata/foo.gif";

	public void testCasPercentStretch() throws VicarIOException,
		StretchException, IOException {
		// read original Vicar
		VicarIO reader = new VicarIO(null, originalImg);
		BufferedImage bi = reader.get_buffered_image(0);
		
		// apply percent stretch
		String stretchParams =
			"{\"method\":\"percent\", \"ignoreValues\":[], " +
				"\"ignoreRange\":[0, 4095], \"range\":[0.001, 0.01], " +
				"\"extra\":{\"minBelowBg\":15.0, \"minLowerLimit\":30.0, " +
					"\"minDifference\":50.0, \"minAbsolute\":0.0, " +
					"\"maxAbsolute\":4095.0}}";
		// Percent and linear differ here only in the method name and the numbers in "range";
		// ignoreRange and extra are identical in both.
		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);
		// conversion for ImageIO
	     ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
	     formatPB.setSource(stretched, 0);
	     // The GIF writer is handed byte data, so the stretched image is cast to TYPE_BYTE before
	     // writing.
	     formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE); 
		 RenderedOp formatImage = JAI.create("format", formatPB);
		 File tempFile = new File(tempImg);
		// Writing and rereading passes the result through the same GIF encoding as the baseline,
		// so both sides compare decoded GIF data.
		ImageIO.write(formatImage, "gif", tempFile);

		// From here on, stretched holds the reread GIF, not the Stretch output.
		stretched = ImageIO.read(tempFile);
		
		
		// compare
		BufferedImage	percent = ImageIO.read(new File(casPercentImg));
		Raster baseline = percent.getData();
		ColorModel baselineColor = percent.getColorModel();
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();
		// The size and band checks run first so the pixel loops below index only coordinates that
		// exist in both rasters.
		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());
		// compare data
		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();
		// The loop visits rows (i) in the outer loop and columns (j) in the inner loop; getSample
		// takes x before y, hence getSample(j, i, k).
		for (int i = 0; i < lines; i++) {
			for (int j = 0; j < samples; j++) {
				for (int k = 0; k < bands; k++) {
					// GIF rasters hold palette indices, so each sample is passed through its own
					// image's ColorModel to get an ARGB value. Two GIFs whose palettes list the
					// same colours in a different order still match.
					assertEquals(baselineColor.getRGB(baseline.getSample(j,
						i, k)), modifiedColor.getRGB(modified.getSample(j, i,
						k)));

				}
			}
		}
		// clean up
		tempFile.delete();
	}

	public void testCasLinearStretch() throws VicarIOException,
		StretchException, IOException {
		// read original Vicar
		VicarIO reader = new VicarIO(null, originalImg);
		BufferedImage bi = reader.get_buffered_image(0);
		// apply linear stretch
		String stretchParams =
			"{\"method\":\"linear\", \"ignoreValues\":[], " +
				"\"ignoreRange\":[0, 4095], \"range\":[100.0, 200.0], " +
				"\"extra\":{\"minBelowBg\":15.0, \"minLowerLimit\":30.0, " +
					"\"minDifference\":50.0, \"minAbsolute\":0.0, " +
					"\"maxAbsolute\":4095.0}}";
		// Runs the same pipeline as the percent test. The only differences are the method name and
		// the range of 100.0 to 200.0.
		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);
		// conversion for ImageIO
	     ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
	     formatPB.setSource(stretched, 0);
	     formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE); 
		 RenderedOp formatImage = JAI.create("format", formatPB);
		 File tempFile = new File(tempImg);
		// Overwrites the same temporary file the other tests use.
		ImageIO.write(formatImage, "gif", tempFile);

		stretched = ImageIO.read(tempFile);
		
		
		// compare
		BufferedImage	linear = ImageIO.read(new File(casLinearImg));
		Raster baseline = linear.getData();
		ColorModel baselineColor = linear.getColorModel();
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();
		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());
		// compare data
		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();
		for (int i = 0; i < lines; i++) {
			for (int j = 0; j < samples; j++) {
				for (int k = 0; k < bands; k++) {
					assertEquals(baselineColor.getRGB(baseline.getSample(j,
						i, k)), modifiedColor.getRGB(modified.getSample(j, i,
						k)));

				}
			}
		}
		// clean up
		tempFile.delete();
	}

	public void testCasUnityStretch() throws VicarIOException,
		StretchException, IOException {
		// read original Vicar
		VicarIO reader = new VicarIO(null, originalImg);
		BufferedImage bi = reader.get_buffered_image(0);
		// apply unity stretch
		String stretchParams =
			"{\"method\":\"unity\", \"ignoreValues\":[], "
				+ "\"ignoreRange\":[0, 4095]}";
		// The unity parameters give only the method, ignoreValues and ignoreRange, with no range
		// or extra entries.
		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);
		// conversion for ImageIO
	     ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
	     formatPB.setSource(stretched, 0);
	     formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE); 
		 RenderedOp formatImage = JAI.create("format", formatPB);
		 File tempFile = new File(tempImg);
		ImageIO.write(formatImage, "gif", tempFile);
		// Reread straight after writing, so the comparison uses the decoded GIF as in the other
		// tests.
		stretched = ImageIO.read(tempFile);

		// compare
		BufferedImage	unity = ImageIO.read(new File(casUnityImg));
		Raster baseline = unity.getData();
		ColorModel baselineColor = unity.getColorModel();
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();
		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());
		// compare data
		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();
		for (int i = 0; i < lines; i++) {
			for (int j = 0; j < samples; j++) {
				for (int k = 0; k < bands; k++) {
					// Same per-pixel ARGB comparison as the other tests, here against the unity
					// baseline.
					assertEquals(baselineColor.getRGB(baseline.getSample(j,
						i, k)), modifiedColor.getRGB(modified.getSample(j, i,
						k)));

				}
			}
		}
		// clean up
		tempFile.delete();
	}
}
