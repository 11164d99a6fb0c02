// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;

/** VICAR: FORMAT 'BYTE' or 'HALF', ORG 'BSQ'; the lines start after LBLSIZE bytes and NLB records. */
public class VicarImageReader extends LabeledImageReader
{
    public VicarImageReader(VicarImageReaderSpi spi)
    {
        super(spi);
    }

    protected void readLabel(String label, ImageReadParam param) throws IOException
    {
        int labelSize = intValue(label, "LBLSIZE");
        label = label.substring(0, Math.min(labelSize, label.length()));
        String format = value(label, "FORMAT");
        if (!format.equals("BYTE") && !format.equals("HALF"))
            throw new IIOException("Unsupported VICAR FORMAT " + format);
        if (!value(label, "ORG", "BSQ").equals("BSQ"))
            throw new IIOException("Unsupported VICAR ORG " + value(label, "ORG"));

        sampleBytes = format.equals("BYTE") ? 1 : 2;
        signed = true;
        width = intValue(label, "NS");
        height = intValue(label, "NL");
        recordBytes = intValue(label, "RECSIZE");
        prefixBytes = Integer.parseInt(value(label, "NBB", "0"));
        offset = labelSize + (long) Integer.parseInt(value(label, "NLB", "0")) * recordBytes;
        order = value(label, "INTFMT", "HIGH").equals("LOW") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
