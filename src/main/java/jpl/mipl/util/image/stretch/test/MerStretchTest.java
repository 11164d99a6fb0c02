package jpl.mipl.util.image.stretch.test;

import java.io.IOException;
import java.util.HashMap;

import jpl.mipl.util.image.stretch.StretchException;
import jpl.mipl.util.image.stretch.mer.Stretch;

import junit.framework.TestCase;

/**
 * Tests for the stretch performed on Mer images.
 *
 */
public class MerStretchTest extends TestCase {
	/**
	 * The input is the same file the Cassini tests use, but Mer results are compared with their
	 * own gold images.
	 */
	private static String originalImg = "testdata/W1488194379_2.gif";
	private static String percentImg = "testdata/W1488194379_2_mer_percent.gif";
	private static String extremaImg = "testdata/W1488194379_2_mer_extrema.gif";

	public MerStretchTest() {
	}
	
	/**
	 * Checks that a unity Mer stretch leaves the original values unchanged, with JSON
	 * formatted parameters.
	 */
	public void testNoStretchWJson() throws StretchException, IOException {
		// Unlike the Cassini class, this Stretch is called statically. Method "none" is given with
		// no other keys.
		Images.assertSameAs(originalImg, Stretch.stretch(Images.load(originalImg), "{\"method\": \"none\"}"));
	}
	
	/**
	 * Checks that a unity Mer stretch leaves the original values unchanged, with a HashMap
	 * of parameters.
	 */
	public void testNoStretchWMap() throws StretchException, IOException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "none");
		Images.assertSameAs(originalImg, Stretch.stretch(Images.load(originalImg), map));
	}
	
	/**
	 * Compares a Mer percent stretch against a gold image, with JSON formatted parameters.
	 */
	public void testStretchPercentWJson() throws StretchException, IOException {
		// low 0, high 256 and 256 bins give bins (256 - 0) / 256 = 1 value wide if the range is
		// split evenly. The map test passes the same values as one-element arrays.
		String stretchParams = "{\"method\":\"percent\", \"percent_min\":1.0, \"percent_max\":99.0, " +
			"\"low\":[0.0], \"high\":[256.0], \"numBins\":[256]}";
		Images.assertSameAs(percentImg, Stretch.stretch(Images.load(originalImg), stretchParams));
	}
	
	/**
	 * Compares a Mer percent stretch against a gold image, with a HashMap of parameters.
	 */
	public void testStretchPercentWMap() throws StretchException, IOException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "percent");
		map.put("percent_min", 1.0);
		map.put("percent_max", 99.0);
		map.put("low", new double[] {0.0});
		map.put("high", new double[] {256.0});
		map.put("numBins", new int[] {256});
		Images.assertSameAs(percentImg, Stretch.stretch(Images.load(originalImg), map));
	}
	
	
	/**
	 * Compares a Mer extrema stretch against a gold image, with JSON formatted parameters.
	 */
	public void testStretchExtremaWJson() throws StretchException, IOException {
		// "extrema" is given with no parameters besides the method, in both forms.
		Images.assertSameAs(extremaImg, Stretch.stretch(Images.load(originalImg), "{\"method\": \"extrema\"}"));
	}
	
	
	/**
	 * Compares a Mer extrema stretch against a gold image, with a HashMap of parameters.
	 */
	public void testStretchExtremaWMap() throws StretchException, IOException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("method", "extrema");
		Images.assertSameAs(extremaImg, Stretch.stretch(Images.load(originalImg), map));
	}
}
