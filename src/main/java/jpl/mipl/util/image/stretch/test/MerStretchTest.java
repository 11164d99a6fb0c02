package jpl.mipl.util.image.stretch.test;

import junit.framework.TestCase;

/**
 * Tests for the stretch performed on Mer images. The test bodies are still empty.
 *
 */
public class MerStretchTest extends TestCase {

	public MerStretchTest() {
	}
	
	/**
	 * Meant to check that a unity Mer stretch leaves the original values unchanged, with JSON
	 * formatted parameters. Currently empty.
	 */
	public void testNoStretchWJson() {
		
	}
	
	/**
	 * Meant to check that a unity Mer stretch leaves the original values unchanged, with a HashMap
	 * of parameters. Currently empty.
	 */
	public void testNoStretchWMap() {
		
	}
	
	/**
	 * Meant to compare a Mer percent stretch against a gold image, with JSON formatted parameters.
	 * Currently empty.
	 */
	public void testStretchPercentWJson() {
		
	}
	
	/**
	 * Meant to compare a Mer percent stretch against a gold image, with a HashMap of parameters.
	 * Currently empty.
	 */
	public void testStretchPercentWMap() {
		
	}
	
	
	/**
	 * Meant to compare a Mer extrema stretch against a gold image, with JSON formatted parameters.
	 * Currently empty.
	 */
	public void testStretchExtremaWJson() {
		
	}
	
	
	/**
	 * Meant to compare a Mer extrema stretch against a gold image, with a HashMap of parameters.
	 * Currently empty.
	 */
	public void testStretchExtremaWMap() {
		
	}
}
