// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import javax.imageio.ImageReader;

public class VicarImageReaderSpi extends LabeledImageReaderSpi
{
    public VicarImageReaderSpi()
    {
        super("VICAR", "LBLSIZE=", VicarImageReader.class.getName());
    }

    public ImageReader createReaderInstance(Object extension)
    {
        return new VicarImageReader(this);
    }
}
