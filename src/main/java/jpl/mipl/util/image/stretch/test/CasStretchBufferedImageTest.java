package jpl.mipl.util.image.stretch.test;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import jpl.mipl.util.image.stretch.StretchException;
import jpl.mipl.util.image.stretch.cassini.Stretch;

import junit.framework.TestCase;

/**
 * This class tests the stretch for cassini. It also performs testing for an image
 * that has ignore values and range.
 *
 */
public class CasStretchBufferedImageTest extends TestCase {
	/**
	 * Paths are relative to the working directory, so the tests must run from the folder that
	 * holds testdata. The percent and linear files are the expected outputs for originalImg.
	 */
	private static String originalImg = "testdata/W1488194379_2.gif";
	private static String percentImg = "testdata/W1488194379_2_percent.gif";
	private static String linearImg = "testdata/W1488194379_2_linear.gif";

	public CasStretchBufferedImageTest() {
	}

	/**
	 * Given a JSON string as parameters to the Cassini stretch, test to verify returned values are the same.
	 * Based on this test case being for unity testing the returned stretched image should match original image pixel
	 * values.
	 *
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testUnityStretchWJson() throws StretchException, IOException {
		// These are the same values as in testUnityStretchWMap, so the JSON and map inputs share
		// one expectation: the stretched image must equal the input.
		String stretchParams = "{\"method\": \"unity\", " +
		"\"ignoreValues\": [], " +
		"\"ignoreRange\": [0, 4095]}";

		// ImageIO.read returns null when no installed reader can decode the file. That shows up in
		// a later call rather than as an assertion failure.
		BufferedImage bi = ImageIO.read(new File(originalImg));
		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);

		Raster original = bi.getData();
		ColorModel originalColor = bi.getColorModel();
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		// Sizes and band counts are checked first. The loop below takes its bounds from one raster
		// and would index outside the other if they differed.
		assertEquals(original.getWidth(), modified.getWidth());
		assertEquals(original.getHeight(), modified.getHeight());
		assertEquals(original.getNumBands(), modified.getNumBands());

		int samples = original.getWidth();
		int lines = original.getHeight();
		int bands = original.getNumBands();

		// Pixels are compared as RGB through each image's color model, not as raw samples. A
		// stretch that returns a different palette still passes if every pixel shows the same
		// color. Handing one band's sample to getRGB(int) only fits single-band indexed pixels
		// such as GIF.
		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(originalColor.getRGB(original.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

	/**
	 * Given a HashMap as parameters to the Cassini stretch, test to verify returned values are the same.
	 * Based on this test case being for unity testing the returned stretched image should match original image pixel
	 * values.
	 *
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testUnityStretchWMap() throws StretchException, IOException {
		// This is the map form of the JSON in testUnityStretchWJson. JSON lists become int arrays,
		// and an empty array stands for the empty ignoreValues list.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "unity");
		map.put("ignoreValues", new int[0]);
		map.put("ignoreRange", new int[] {0, 4095});

		BufferedImage bi = ImageIO.read(new File(originalImg));
		BufferedImage stretched = new Stretch().stretch(bi, map);

		Raster original = bi.getData();
		ColorModel originalColor = bi.getColorModel();
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		assertEquals(original.getWidth(), modified.getWidth());
		assertEquals(original.getHeight(), modified.getHeight());
		assertEquals(original.getNumBands(), modified.getNumBands());

		int samples = original.getWidth();
		int lines = original.getHeight();
		int bands = original.getNumBands();

		// i runs over lines (y) and j over samples (x), matching getSample(x, y, band).
		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(originalColor.getRGB(original.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

	/**
	 * A percent stretch test given stretch parameters as a JSON formatted string. This test also contains an ignore
	 * values and ignore ranges, therefore this test case also does some testing for that.
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testPercentStretchWJson() throws StretchException, IOException{
		// This mirrors the map in testPercentStretchWMap, so both input forms must produce the
		// same gold image. "extra" is a nested object.
		String stretchParams = "{"+
			"\"method\":\"percent\", " +
			"\"ignoreValues\":[], " +
			"\"ignoreRange\":[0, 4095], " +
			"\"range\":[0.001, 0.01], " +
			"\"extra\":{" +
				"\"minBelowBg\":15.0, " +
				"\"minLowerLimit\":30.0, " +
				"\"minDifference\":50.0, " +
				"\"minAbsolute\":0.0, " +
				"\"maxAbsolute\":4095.0}" +
		"}";

		BufferedImage bi = ImageIO.read(new File(originalImg));
		// The test compares against this expected output, not against the input.
		BufferedImage percent = ImageIO.read(new File(percentImg));

		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		Raster baseline = percent.getData();
		ColorModel baselineColor = percent.getColorModel();

		// Checking against the gold image makes a size change in the stretch fail here instead of
		// inside the loop.
		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());

		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();

		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(baselineColor.getRGB(baseline.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

	/**
	 * A percent stretch test given stretch parameters as a HashMap.  This test also contains ignore values and
	 * ignore ranges, therefore this test case also does some testing for that.
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testPercentStretchWMap() throws StretchException, IOException{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "percent");
		map.put("ignoreValues", new int[0]);
		map.put("ignoreRange", new int[] {0, 4095});
		map.put("range", new double[] {0.001, 0.01});

		// The nested "extra" object is passed as its own map under the key "extra", with Double
		// values matching the JSON decimals.
		HashMap<String, Double> minimap = new HashMap<String, Double>();
		minimap.put("minBelowBg", 15.0);
		minimap.put("minLowerLimit", 30.0);
		minimap.put("minDifference", 50.0);
		minimap.put("minAbsolute", 0.0);
		minimap.put("maxAbsolute", 4095.0);
		map.put("extra", minimap);

		BufferedImage bi = ImageIO.read(new File(originalImg));
		BufferedImage percent = ImageIO.read(new File(percentImg));

		BufferedImage stretched = new Stretch().stretch(bi, map);
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		Raster baseline = percent.getData();
		ColorModel baselineColor = percent.getColorModel();

		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());

		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();

		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(baselineColor.getRGB(baseline.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

	/**
	 * This test verifies stretched data for a linear stretch with a JSON stretch parameters.  This test also
	 * contains ignore values and ignore ranges, therefore this test case also does some testing for that.
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testLinearStretchWJson() throws StretchException, IOException{
		// The range and extra values are the same as in the percent test. Only the method differs,
		// so the two gold images isolate the effect of the method.
		String stretchParams = "{"+
		"\"method\":\"linear\", " +
		"\"ignoreValues\":[], " +
		"\"ignoreRange\":[0, 4095], " +
		"\"range\":[0.001, 0.01], " +
		"\"extra\":{" +
			"\"minBelowBg\":15.0, " +
			"\"minLowerLimit\":30.0, " +
			"\"minDifference\":50.0, " +
			"\"minAbsolute\":0.0, " +
			"\"maxAbsolute\":4095.0}" +
		"}";

		BufferedImage bi = ImageIO.read(new File(originalImg));
		BufferedImage linear = ImageIO.read(new File(linearImg));

		BufferedImage stretched = new Stretch().stretch(bi, stretchParams);
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		Raster baseline = linear.getData();
		ColorModel baselineColor = linear.getColorModel();

		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());

		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();

		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(baselineColor.getRGB(baseline.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

	/**
	 * This test verifies stretched data for a linear stretch with a HashMap stretch parameters.  This test also
	 * contains ignore values and ignore ranges, therefore this test case also does some testing for that.
	 * @throws StretchException
	 * @throws IOException
	 */
	public void testLinearStretchWMap() throws StretchException, IOException{
		// This is the map counterpart of testLinearStretchWJson. Keep the two in step, since both
		// are checked against linearImg.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "linear");
		map.put("ignoreValues", new int[0]);
		map.put("ignoreRange", new int[] {0, 4095});
		map.put("range", new double[] {0.001, 0.01});

		HashMap<String, Double> minimap = new HashMap<String, Double>();
		minimap.put("minBelowBg", 15.0);
		minimap.put("minLowerLimit", 30.0);
		minimap.put("minDifference", 50.0);
		minimap.put("minAbsolute", 0.0);
		minimap.put("maxAbsolute", 4095.0);
		map.put("extra", minimap);

		BufferedImage bi = ImageIO.read(new File(originalImg));
		BufferedImage linear = ImageIO.read(new File(linearImg));

		BufferedImage stretched = new Stretch().stretch(bi, map);
		Raster modified = stretched.getData();
		ColorModel modifiedColor = stretched.getColorModel();

		Raster baseline = linear.getData();
		ColorModel baselineColor = linear.getColorModel();

		assertEquals(baseline.getWidth(), modified.getWidth());
		assertEquals(baseline.getHeight(), modified.getHeight());
		assertEquals(baseline.getNumBands(), modified.getNumBands());

		int samples = baseline.getWidth();
		int lines = baseline.getHeight();
		int bands = baseline.getNumBands();

		for (int i=0; i<lines; i++)
			for (int j=0; j<samples; j++)
				for (int k=0; k<bands; k++)
					assertEquals(baselineColor.getRGB(baseline.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}

}
