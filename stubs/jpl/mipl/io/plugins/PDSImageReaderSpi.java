// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import javax.imageio.ImageReader;

public class PDSImageReaderSpi extends LabeledImageReaderSpi
{
    public PDSImageReaderSpi()
    {
        super("PDS", "PDS_VERSION_ID", PDSImageReader.class.getName());
    }

    public ImageReader createReaderInstance(Object extension)
    {
        return new PDSImageReader(this);
    }
}
