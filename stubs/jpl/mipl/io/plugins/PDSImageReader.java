// Stand-in for the VICAR/PDS/ISIS ImageIO readers of jpl.mipl.io.plugins (the maker's own library).
package jpl.mipl.io.plugins;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.stream.FileImageInputStream;

/**
 * PDS3: ^IMAGE is a record of this file (attached label), or "FILE" or ("FILE", record) in the
 * directory that the PDSImageReadParam gives (detached label).
 */
public class PDSImageReader extends LabeledImageReader
{
    public PDSImageReader(PDSImageReaderSpi spi)
    {
        super(spi);
    }

    public ImageReadParam getDefaultReadParam()
    {
        return new PDSImageReadParam();
    }

    protected void readLabel(String label, ImageReadParam param) throws IOException
    {
        String[] pointer = value(label, "^IMAGE").replaceAll("[()\"\\s]", "").split(",");
        int record = 1;
        if (pointer[0].matches("\\d+"))
            record = Integer.parseInt(pointer[0]);
        else
        {
            String directory = param instanceof PDSImageReadParam ? ((PDSImageReadParam) param).getDirectoryPath() : null;
            data = new FileImageInputStream(new File(directory, pointer[0]));
            if (pointer.length > 1)
                record = Integer.parseInt(pointer[1]);
        }

        int sampleBits = intValue(label, "SAMPLE_BITS");
        if (sampleBits != 8 && sampleBits != 16)
            throw new IIOException("Unsupported PDS SAMPLE_BITS " + sampleBits);
        String sampleType = value(label, "SAMPLE_TYPE");

        sampleBytes = sampleBits / 8;
        signed = !sampleType.contains("UNSIGNED");
        width = intValue(label, "LINE_SAMPLES");
        height = intValue(label, "LINES");
        recordBytes = width * sampleBytes;
        prefixBytes = 0;
        offset = (long) (record - 1) * intValue(label, "RECORD_BYTES");
        order = sampleType.startsWith("LSB_") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
