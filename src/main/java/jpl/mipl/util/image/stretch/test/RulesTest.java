/*
 * Checks the exact messages that the Cassini and MER stretches raise on bad JSON parameters, that
 * a reused Cassini Stretch does not carry an 'extra' block over to a later call, that a
 * StretchMethod constant keeps its identity through Java serialization, and that VicarIO fails
 * with VicarIOException on a missing file. The Histogram tests work out mean, median, extremes and
 * percent limits from raw samples, for each band, and from a JAI histogram. Every test shares one
 * source image, which is loaded once when the class is initialised.
 */
package jpl.mipl.util.image.stretch.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.StretchException;
import jpl.mipl.util.image.stretch.VicarIO;
import jpl.mipl.util.image.stretch.VicarIOException;
import jpl.mipl.util.image.stretch.cassini.Histogram;
import jpl.mipl.util.image.stretch.cassini.Stretch;
import jpl.mipl.util.image.stretch.cassini.StretchMethod;
import jpl.mipl.util.image.stretch.cassini.StretchParameters;

import junit.framework.TestCase;

/**
 * The rules and error paths that the stretches rest on.
 */
public class RulesTest extends TestCase {
	private static RenderedOp image = Images.load("testdata/W1488194379_2.gif");

	/**
	 * The messages are compared character for character, so any rewording in StretchException
	 * messages, even a grammar slip, has to be made here as well.
	 */
	public void testCassiniParameterErrors() {
		assertStretchError("Missing keyword 'method'.", false, "{\"range\":[1.0, 2.0]}");
		assertStretchError("'method' must one of: 'unity', 'linear', or 'percent'.", false, "{\"method\":\"gauss\"}");
		assertStretchError("'range' must contain 2 values.", false, "{\"method\":\"linear\", \"range\":[1.0]}");
		// Integer literals are rejected even though 1 and 2 are valid numbers, so a range needs
		// decimal points, as in [1.0, 2.0].
		assertStretchError("The value of 'range' must be an array of doubles.", false, "{\"method\":\"linear\", \"range\":[1, 2]}");
		// An 'extra' block that holds only minBelowBg fails on the missing minLowerLimit, so a
		// partial block is not filled in from defaults.
		assertStretchError("Missing keyword 'minLowerLimit'.", false,
			"{\"method\":\"linear\", \"range\":[1.0, 2.0], \"extra\":{\"minBelowBg\":15.0}}");
	}

	public void testMerParameterErrors() {
		assertStretchError("Missing keyword 'percent_max'.", true, "{\"method\":\"percent\", \"percent_min\":1.0}");
		assertStretchError("Missing keyword 'extrema_min'.", true,
			"{\"method\":\"extrema\", \"dataRangeOverride\":true, \"extrema_max\":200.0}");
	}

	public void testReusedStretchForgetsEarlierExtra() throws Exception {
		Stretch stretch = new Stretch();
		// This first call sets minDifference to 100 and the other limits in 'extra' on the same
		// object.
		stretch.stretch(image, "{\"method\":\"unity\", \"extra\":{\"minBelowBg\":0.0, \"minLowerLimit\":0.0,"
			+ " \"minDifference\":100.0, \"minAbsolute\":0.0, \"maxAbsolute\":255.0}}");
		// This second call has no 'extra', so its output has to match the linear gold image; any
		// limit kept from the first call would make it differ.
		Images.assertSameAs("testdata/W1488194379_2_linear.gif", stretch.stretch(image, "{\"method\":\"linear\", \"range\":[0.0, 50.0]}"));
	}

	public void testStretchMethodSurvivesSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new StretchParameters(StretchMethod.PERCENT, new double[] {1.0, 2.0}));
		out.close();
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// assertSame checks identity, so the StretchParameters read back must return the very
		// PERCENT constant and not an equal copy of it.
		assertSame(StretchMethod.PERCENT, ((StretchParameters) copy).getStretchMethod());
	}

	/**
	 * The mer flag picks the static MER stretch; otherwise a new Cassini Stretch is used. If no
	 * exception is thrown, fail reports the JSON. Its AssertionFailedError is not a
	 * StretchException, so the catch below does not swallow it.
	 */
	private static void assertStretchError(String message, boolean mer, String stretchParams) {
		try {
			if (mer)
				jpl.mipl.util.image.stretch.mer.Stretch.stretch(image, stretchParams);
			else
				new Stretch().stretch(image, stretchParams);
			fail(stretchParams);
		} catch (StretchException e) {
			assertEquals(message, e.getMessage());
		}
	}

	public void testMissingFileEndsInVicarIOException() {
		try {
			// The constructor alone has to throw. Only VicarIOException is caught, so any other
			// exception type makes the test an error and not a pass.
			new VicarIO(null, "testdata/missing.IMG");
			fail();
		} catch (VicarIOException e) {
		}
	}

	/**
	 * 0, 4095 and 9 are ignored, leaving 1, 2, 3, 3, 4.
	 */
	public void testHistogramStatistics() {
		Histogram h = new Histogram();
		h.setIgnoreValues(new int[] {9});
		h.setIgnoreRange(new int[] {0, 4095});
		// The two rows are pooled into band 0: 0 and 4095 fall under the ignore range, with its
		// end points counted as ignored, and 9 is an ignored value. The remaining 1 + 2 + 3 + 3 +
		// 4 = 13 over 5 samples gives a mean of 2.6, the middle of five gives a median of 3, and
		// the extremes are 1 and 4.
		h.setData(new int[][] {{0, 1, 2, 3}, {3, 4, 9, 4095}});
		assertEquals(2.6, h.getMean()[0], 1e-9);
		assertEquals(3.0, h.getMedian()[0]);
		assertEquals(1, h.getMin()[0]);
		assertEquals(4, h.getMax()[0]);
		int[][] limits = h.getDnAtPercent(0.3, 0.1);
		assertEquals(2, limits[0][0]);
		assertEquals(3, limits[0][1]);
	}

	public void testHistogramLimitsPerBand() {
		// The outer index of the three-level array is the band, so limits[1] depends only on 11 to
		// 14 and not on band 0.
		int[][] limits = new Histogram(new int[][][] {{{1, 2, 3, 4}}, {{11, 12, 13, 14}}}).getDnAtPercent(0.1, 0.1);
		assertEquals(11, limits[1][0]);
		assertEquals(13, limits[1][1]);
	}

	/**
	 * Of the 1200 pixels, 11 lie below 20 and 5 above 60, with 29 at each of 20 and 60.
	 */
	public void testHistogramFromJaiHistogram() {
		// A null roi and periods of 1 count every pixel. 256 bins over [0, 256) are each one wide,
		// so bin i holds exactly the pixels of DN i.
		ParameterBlockJAI histPB = new ParameterBlockJAI("histogram");
		histPB.setSource(image, 0);
		histPB.setParameter("roi", null);
		histPB.setParameter("xPeriod", 1);
		histPB.setParameter("yPeriod", 1);
		histPB.setParameter("numBins", new int[] {256});
		histPB.setParameter("lowValue", new double[] {0.0});
		histPB.setParameter("highValue", new double[] {256.0});
		Object jaiHist = JAI.create("histogram", histPB).getProperty("histogram");
		Histogram h = new Histogram((javax.media.jai.Histogram) jaiHist);
		// 1 percent of the 1200 pixels is 12, which is more than the 11 pixels below 20 or the 5
		// above 60, so both limits fall at the crowded values near 20 and 60.
		int[][] limits = h.getDnAtPercent(0.01, 0.01);
		assertEquals(20, limits[0][0]);
		assertEquals(59, limits[0][1]);
	}
}
