// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;

/** ISIS3 cube: Format BandSequential, Pixels Type UnsignedByte or SignedWord, from Core StartByte. */
public class ISISImageReader extends LabeledImageReader
{
    public ISISImageReader(ISISImageReaderSpi spi)
    {
        super(spi);
    }

    protected void readLabel(String label, ImageReadParam param) throws IOException
    {
        String format = value(label, "Format");
        if (!format.equals("BandSequential"))
            throw new IIOException("Unsupported ISIS Format " + format);
        String type = value(label, "Type");
        if (!type.equals("UnsignedByte") && !type.equals("SignedWord"))
            throw new IIOException("Unsupported ISIS Pixels Type " + type);

        sampleBytes = type.equals("UnsignedByte") ? 1 : 2;
        signed = true;
        width = intValue(label, "Samples");
        height = intValue(label, "Lines");
        recordBytes = width * sampleBytes;
        prefixBytes = 0;
        offset = Long.parseLong(value(label, "StartByte")) - 1;
        order = value(label, "ByteOrder", "Lsb").equals("Lsb") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
