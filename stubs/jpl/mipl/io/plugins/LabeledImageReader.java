// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the first band of a one-image file whose text label says where its 8- or 16-bit lines
 * lie: 8-bit data become TYPE_BYTE_GRAY, 16-bit data one 16-bit gray band (TYPE_SHORT if signed).
 */
public abstract class LabeledImageReader extends ImageReader
{
    private static final int MAX_LABEL_BYTES = 65536;

    // The layout of the first band, set by readLabel
    protected ImageInputStream data;
    protected long offset;
    protected int width;
    protected int height;
    protected int recordBytes;
    protected int prefixBytes;
    protected int sampleBytes;
    protected boolean signed;
    protected ByteOrder order = ByteOrder.BIG_ENDIAN;

    protected LabeledImageReader(ImageReaderSpi spi)
    {
        super(spi);
    }

    /** Sets the layout fields from the label; data is the input stream unless it says otherwise. */
    protected abstract void readLabel(String label, ImageReadParam param) throws IOException;

    protected static String value(String label, String key) throws IIOException
    {
        String value = value(label, key, null);
        if (value == null)
            throw new IIOException("Missing label keyword " + key);
        return value;
    }

    protected static String value(String label, String key, String defaultValue)
    {
        Matcher m = Pattern.compile("(?:^|\\s)" + Pattern.quote(key)
            + "\\s*=\\s*(\\([^)]*\\)|\"[^\"]*\"|'[^']*'|\\S+)").matcher(label);
        return m.find() ? m.group(1).replaceAll("^['\"]|['\"]$", "").trim() : defaultValue;
    }

    protected static int intValue(String label, String key) throws IIOException
    {
        return Integer.parseInt(value(label, key));
    }

    /**
     * imageIndex is ignored here, whereas the ImageReader contract has read throw
     * IndexOutOfBoundsException for an index out of range.
     */
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException
    {
        ImageInputStream in = (ImageInputStream) getInput();
        byte[] head = new byte[MAX_LABEL_BYTES];
        int n = 0;
        in.seek(0);
        for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; n += r)
            ;
        String label = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        Matcher end = Pattern.compile("(?mi)^END\\s*$").matcher(label);
        if (end.find())
            label = label.substring(0, end.start());
        data = in;
        readLabel(label, param);

        BufferedImage image;
        if (sampleBytes == 1)
            image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        else if (!signed)
            image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        else
        {
            ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_SHORT);
            image = new BufferedImage(cm, cm.createCompatibleWritableRaster(width, height), false, null);
        }

        WritableRaster raster = image.getRaster();
        byte[] bytes = new byte[width];
        short[] shorts = new short[width];
        data.setByteOrder(order);
        try
        {
            for (int y = 0; y < height; y++)
            {
                data.seek(offset + (long) y * recordBytes + prefixBytes);
                if (sampleBytes == 1)
                {
                    data.readFully(bytes);
                    raster.setDataElements(0, y, width, 1, bytes);
                }
                else
                {
                    data.readFully(shorts, 0, width);
                    raster.setDataElements(0, y, width, 1, shorts);
                }
            }
        }
        finally
        {
            if (data != in)
                data.close();
        }
        return image;
    }

    public int getNumImages(boolean allowSearch)
    {
        return 1;
    }

    public int getWidth(int imageIndex) throws IOException
    {
        return read(imageIndex, null).getWidth();
    }

    public int getHeight(int imageIndex) throws IOException
    {
        return read(imageIndex, null).getHeight();
    }

    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException
    {
        return Collections.singletonList(new ImageTypeSpecifier(read(imageIndex, null))).iterator();
    }

    public IIOMetadata getStreamMetadata()
    {
        return null;
    }

    public IIOMetadata getImageMetadata(int imageIndex)
    {
        return null;
    }
}
