// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import javax.imageio.ImageReader;

public class ISISImageReaderSpi extends LabeledImageReaderSpi
{
    public ISISImageReaderSpi()
    {
        super("ISIS", "Object = IsisCube", ISISImageReader.class.getName());
    }

    public ImageReader createReaderInstance(Object extension)
    {
        return new ISISImageReader(this);
    }
}
