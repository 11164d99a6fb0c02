// Stand-in for Java Advanced Imaging (no registry serves its jar): only what this project calls.
package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The result of an operation, computed at once from the source's pixels: "fileload", "rescale",
 * "format", "histogram" and "extrema".
 */
public class RenderedOp implements RenderedImage
{
    private static final double[] UNITY = { 1.0 };
    private static final double[] NO_OFFSET = { 0.0 };

    private final BufferedImage image;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * The rendering hints are ignored in this stub, while JAI hands them to the operation, for
     * instance an image layout that sets tiling.
     */
    public RenderedOp(String opName, ParameterBlock pb, RenderingHints hints)
    {
        if (opName.equals("fileload"))
        {
            image = load((String) pb.getObjectParameter(0));
            return;
        }
        RenderedImage source = pb.getRenderedSource(0);
        int dataType = source.getSampleModel().getDataType();
        switch (opName)
        {
        case "rescale":
            image = convert(source, (double[]) pb.getObjectParameter(0), (double[]) pb.getObjectParameter(1), dataType);
            break;
        case "format":
            image = convert(source, UNITY, NO_OFFSET, (Integer) pb.getObjectParameter(0));
            break;
        case "histogram":
            image = convert(source, UNITY, NO_OFFSET, dataType);
            // Only the bin counts and bounds at positions 3 to 5 are read; the region of interest
            // and the x and y periods at positions 0 to 2 are ignored, whereas JAI counts only
            // sampled pixels inside that region.
            properties.put("histogram", new Histogram(image.getRaster(), (int[]) pb.getObjectParameter(3),
                (double[]) pb.getObjectParameter(4), (double[]) pb.getObjectParameter(5)));
            break;
        case "extrema":
            image = convert(source, UNITY, NO_OFFSET, dataType);
            // The region of interest and periods are ignored here, unlike JAI, which scans only
            // sampled pixels inside the region.
            properties.put("extrema", extrema(image.getRaster()));
            break;
        default:
            throw new IllegalArgumentException("Unknown operation: " + opName);
        }
    }

    private static BufferedImage load(String filename)
    {
        try
        {
            BufferedImage loaded = ImageIO.read(new File(filename));
            if (loaded == null)
                throw new IllegalArgumentException("No reader for " + filename);
            return loaded;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /*
     * dst = src * constant + offset for each band, in dataType: integral results rounded to the
     * nearest value and clamped to the type's range. The color model stays when the type does.
     */
    private static BufferedImage convert(RenderedImage source, double[] constants, double[] offsets, int dataType)
    {
        Raster src = source.getData();
        ColorModel cm = source.getColorModel();
        int bands = src.getNumBands();
        WritableRaster dst;
        if (dataType == src.getSampleModel().getDataType())
            dst = src.createCompatibleWritableRaster();
        else
        {
            ColorSpace cs = ColorSpace.getInstance(bands == 3 ? ColorSpace.CS_sRGB : ColorSpace.CS_GRAY);
            cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, dataType);
            dst = cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight());
        }

        for (int b = 0; b < bands; b++)
        {
            double constant = constants[Math.min(b, constants.length - 1)];
            double offset = offsets[Math.min(b, offsets.length - 1)];
            for (int y = 0; y < src.getHeight(); y++)
                for (int x = 0; x < src.getWidth(); x++)
                {
                    double v = src.getSampleDouble(x + src.getMinX(), y + src.getMinY(), b) * constant + offset;
                    dst.setSample(x, y, b, clampRound(v, dataType));
                }
        }
        return new BufferedImage(cm, dst, cm.isAlphaPremultiplied(), null);
    }

    private static double clampRound(double v, int dataType)
    {
        switch (dataType)
        {
        case DataBuffer.TYPE_BYTE:
            return Math.min(Math.max(Math.floor(v + 0.5), 0), 255);
        case DataBuffer.TYPE_USHORT:
            return Math.min(Math.max(Math.floor(v + 0.5), 0), 65535);
        case DataBuffer.TYPE_SHORT:
            return Math.min(Math.max(Math.floor(v + 0.5), Short.MIN_VALUE), Short.MAX_VALUE);
        case DataBuffer.TYPE_INT:
            return Math.min(Math.max(Math.floor(v + 0.5), Integer.MIN_VALUE), Integer.MAX_VALUE);
        default:
            return v;
        }
    }

    private static double[][] extrema(Raster data)
    {
        int bands = data.getNumBands();
        double[][] extrema = new double[2][bands];
        for (int b = 0; b < bands; b++)
        {
            extrema[0][b] = Double.POSITIVE_INFINITY;
            extrema[1][b] = Double.NEGATIVE_INFINITY;
            for (double v : data.getSamples(0, 0, data.getWidth(), data.getHeight(), b, (double[]) null))
            {
                extrema[0][b] = Math.min(extrema[0][b], v);
                extrema[1][b] = Math.max(extrema[1][b], v);
            }
        }
        return extrema;
    }

    public BufferedImage getAsBufferedImage()
    {
        return image;
    }

    public Object getProperty(String name)
    {
        return properties.containsKey(name) ? properties.get(name) : Image.UndefinedProperty;
    }

    public String[] getPropertyNames()
    {
        return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
    }

    public Vector<RenderedImage> getSources()
    {
        // Always null in this stub, even for operations that have a source, whereas JAI returns
        // the node's sources.
        return null;
    }

    public ColorModel getColorModel()
    {
        return image.getColorModel();
    }

    public SampleModel getSampleModel()
    {
        return image.getSampleModel();
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    public int getMinX()
    {
        return 0;
    }

    public int getMinY()
    {
        return 0;
    }

    public int getNumXTiles()
    {
        return 1;
    }

    public int getNumYTiles()
    {
        return 1;
    }

    public int getMinTileX()
    {
        return 0;
    }

    public int getMinTileY()
    {
        return 0;
    }

    public int getTileWidth()
    {
        return image.getWidth();
    }

    public int getTileHeight()
    {
        return image.getHeight();
    }

    public int getTileGridXOffset()
    {
        return 0;
    }

    public int getTileGridYOffset()
    {
        return 0;
    }

    public Raster getTile(int tileX, int tileY)
    {
        return image.getTile(tileX, tileY);
    }

    public Raster getData()
    {
        return image.getData();
    }

    public Raster getData(Rectangle rect)
    {
        return image.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster)
    {
        return image.copyData(raster);
    }
}
