/*
 * Loads images through the JAI "fileload" operation and checks a produced image against a baseline
 * file read with ImageIO: equal width, height and band count first, then every sample compared.
 */
package jpl.mipl.util.image.stretch.test;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import junit.framework.Assert;

/**
 * Loads test images and compares them with gold images, pixel by pixel, as the tests do.
 */
class Images {

	static RenderedOp load(String path) {
		ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
		loadPB.setParameter("filename", path);
		return JAI.create("fileload", loadPB);
	}

	static void assertSameAs(String baselinePath, RenderedImage modifiedImage) throws IOException {
		RenderedImage baselineImage = ImageIO.read(new File(baselinePath));
		Raster baseline = baselineImage.getData();
		ColorModel baselineColor = baselineImage.getColorModel();
		Raster modified = modifiedImage.getData();
		ColorModel modifiedColor = modifiedImage.getColorModel();

		// Size checks come first so the sample loop, bounded by the baseline's dimensions, cannot
		// read outside the modified raster.
		Assert.assertEquals(baseline.getWidth(), modified.getWidth());
		Assert.assertEquals(baseline.getHeight(), modified.getHeight());
		Assert.assertEquals(baseline.getNumBands(), modified.getNumBands());

		// Each sample is passed alone to its own image's ColorModel.getRGB, so raw values that
		// differ still match when both color models map them to the same RGB value.
		for (int i=0; i<baseline.getHeight(); i++)
			for (int j=0; j<baseline.getWidth(); j++)
				for (int k=0; k<baseline.getNumBands(); k++)
					Assert.assertEquals(baselineColor.getRGB(baseline.getSample(j, i, k)), modifiedColor.getRGB(modified.getSample(j, i, k)));
	}
}
