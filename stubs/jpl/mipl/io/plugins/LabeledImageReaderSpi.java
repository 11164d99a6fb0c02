// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/** Finds its format by the first bytes of the label. */
public abstract class LabeledImageReaderSpi extends ImageReaderSpi
{
    private final String magic;

    protected LabeledImageReaderSpi(String formatName, String magic, String readerClassName)
    {
        this.vendorName = "stand-in";
        this.version = "1.0";
        this.names = new String[] { formatName };
        this.pluginClassName = readerClassName;
        this.inputTypes = STANDARD_INPUT_TYPE;
        this.magic = magic;
    }

    public boolean canDecodeInput(Object source) throws IOException
    {
        if (!(source instanceof ImageInputStream))
            return false;
        ImageInputStream in = (ImageInputStream) source;
        byte[] head = new byte[magic.length()];
        in.mark();
        try
        {
            in.readFully(head);
            return new String(head, StandardCharsets.ISO_8859_1).equals(magic);
        }
        catch (EOFException e)
        {
            return false;
        }
        finally
        {
            in.reset();
        }
    }

    public String getDescription(Locale locale)
    {
        return names[0] + " image reader (stand-in)";
    }
}
