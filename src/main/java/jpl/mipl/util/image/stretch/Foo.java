/*
 * Reads the first image of a file named on the command line through VicarIO, stretches it with a
 * fixed percent-method JSON parameter string, converts it to byte samples with the JAI format
 * operation and writes it as foo.gif in the working directory.
 */
package jpl.mipl.util.image.stretch;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.cassini.Stretch;

public class Foo
{
    public static void main(String [] args) throws Exception
    {
        // Exactly one argument, the image path, is required; otherwise usage is printed and the
        // process exits with status 1.
        if (args.length != 1) 
        {
            System.err.println("Usage: Foo path");
            System.exit(1);
        }

        String path = args[0];
        VicarIO reader = new VicarIO(null, path);
        BufferedImage bi = reader.get_buffered_image(0);

        String stretchParams = "{\"method\":\"percent\", \"ignoreValues\":[], \"ignoreRange\":[0, 4095], \"range\":[0.001, 0.01], \"extra\":{\"minBelowBg\":15.0, \"minLowerLimit\":30.0, \"minDifference\":50.0, \"minAbsolute\":0.0, \"maxAbsolute\":4095.0}}";
        BufferedImage stretched = new Stretch().stretch(bi, stretchParams);

        ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
        formatPB.setSource(stretched, 0);
        formatPB.setParameter("dataType",DataBuffer.TYPE_BYTE);
        RenderedOp formatImage = JAI.create("format", formatPB);

        ImageIO.write(formatImage, "gif", new File("foo.gif"));
    }

}
