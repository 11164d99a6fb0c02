// Writes the files in testdata/; run from the project root: java testdata/MakeTestData.java
// The gold images are worked out here from the stretch rules, not by running the Stretch classes.
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class MakeTestData
{
    static final int W = 40, H = 30;

    // 0s (ignored by ignoreRange), one low outlier, a body, high outliers, 4095s (ignored)
    static int[] source(int zeros, int lowOutlier, int bodyLow, int bodyCount, int highOutliers, int highValue, int saturated)
    {
        int[] v = new int[W * H];
        for (int i = 0; i < v.length; i++)
        {
            // 7 and 1200 share no factor, so k visits every index exactly once; a size divisible
            // by 7 would leave pixels unset.
            int k = (i * 7) % v.length; // scatter the special values
            // By rank i: zeros, one low outlier, the body cycling from bodyLow, high outliers,
            // then 4095s. For the GIF: 10 zeros, one 5, 1184 values in 20..60, five 200s.
            v[k] = i < zeros ? 0 : i < zeros + 1 ? lowOutlier : i < v.length - highOutliers - saturated
                ? bodyLow + (i % bodyCount) : i < v.length - saturated ? highValue : 4095;
        }
        return v;
    }

    // Cassini percent: low = least DN with more than lowFrac of the samples at or below it,
    // high = greatest DN with more than highFrac of the samples above it; DNs <= 0 or >= 4095 left out.
    static double[] percentLimits(int[] v, double lowFrac, double highFrac)
    {
        int n = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int x : v)
            if (x > 0 && x < 4095) { n++; min = Math.min(min, x); max = Math.max(max, x); }
        // For the GIF, n is 1190 with zeros left out: low stops at 20, where 30 samples exceed
        // 1.19; high stops at 59, where 34 samples above exceed 11.9.
        int low = min, high = max;
        while (count(v, 1, low, true) <= lowFrac * n) low++;
        while (count(v, high + 1, 4094, true) <= highFrac * n) high--;
        return new double[] { low, high };
    }

    // Samples in [from, to], those that ignoreRange [0, 4095] leaves out not counted if told so
    static int count(int[] v, int from, int to, boolean ignore)
    {
        int c = 0;
        for (int x : v)
            if (x >= from && x <= to && !(ignore && (x <= 0 || x >= 4095))) c++;
        return c;
    }

    // The 'extra' limits: minBelowBg 15, minLowerLimit 30, minDifference 50, minAbsolute 0, maxAbsolute 4095
    static double[] extra(double low, double high)
    {
        // The difference is taken before low moves, so 20..59 gives low 5 and, as 39 <= 50, high
        // 55.
        double diff = high - low;
        if (low < 30) low -= 15;
        if (low < 0) low = 0;
        if (diff <= 50) high = low + 50;
        if (high > 4095) high = 4095;
        return new double[] { low, high };
    }

    // The line through (low, 0) and (high, 255), then JAI rounding and clamping to [lo, hi], then to bytes
    static int[] line(int[] v, double low, double high, int lo, int hi)
    {
        // For 5..55, m is 5.1 and b is -25.5, so DN 20 maps to 76.5 and rounds to 77.
        double m = 255.0 / (high - low), b = 255.0 - m * high;
        return rescale(v, m, b, lo, hi);
    }

    static int[] rescale(int[] v, double m, double b, int lo, int hi)
    {
        int[] out = new int[v.length];
        for (int i = 0; i < v.length; i++)
            out[i] = (int) Math.min(Math.max(Math.min(Math.max(Math.floor(v[i] * m + b + 0.5), lo), hi), 0), 255);
        return out;
    }

    // MER: calculateData's line for the range [min, max] of integral data
    static int[] mer(int[] v, double min, double max)
    {
        // For 0..200, c is 256 / 201, so DN 60 gives 76.4, stored as 76.
        double c = 256.0 / (max - min + 1.0);
        return rescale(v, c, -1.0 * min * c, 0, 255);
    }

    static void gif(String name, int[] v) throws IOException
    {
        BufferedImage bi = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        bi.getRaster().setPixels(0, 0, W, H, v);
        ImageIO.write(bi, "gif", new File("testdata/" + name));
    }

    static byte[] pad(String label, int size)
    {
        return String.format("%-" + size + "s", label).getBytes();
    }

    static byte[] shorts(int[] v, ByteOrder order)
    {
        ByteBuffer buf = ByteBuffer.allocate(v.length * 2).order(order);
        for (int x : v) buf.putShort((short) x);
        return buf.array();
    }

    public static void main(String[] args) throws IOException
    {
        // The gray GIF source: 8-bit
        int[] gif = source(10, 5, 20, 41, 5, 200, 0);
        gif("W1488194379_2.gif", gif);
        double[] p = percentLimits(gif, 0.001, 0.01);
        double[] lim = extra(p[0], p[1]);
        System.out.println("gif percent " + p[0] + ".." + p[1] + " -> " + lim[0] + ".." + lim[1]);
        gif("W1488194379_2_percent.gif", line(gif, lim[0], lim[1], 0, 255));
        // 0.001..0.01 becomes 0..50: low falls below 0 and is clamped, and the width of 50 is
        // imposed.
        lim = extra(0.001, 0.01);
        System.out.println("gif linear -> " + lim[0] + ".." + lim[1]);
        gif("W1488194379_2_linear.gif", line(gif, lim[0], lim[1], 0, 255));

        // MER percent 1..99 over 256 bins of width 1 from 0: no DN left out
        int n = gif.length, numMin = (int) (0.01 * n), numMax = (int) ((1.0 - 0.99) * n);
        // Zeros count here: 11 samples lie at or below 19 and 40 at or below 20, so min is 20
        // against 12; max is 60, with 34 samples at or above it.
        int min = 0, max = 255;
        while (count(gif, 0, min, false) <= numMin) min++;
        while (count(gif, max, 255, false) <= numMax) max--;
        System.out.println("mer percent " + min + ".." + max);
        gif("W1488194379_2_mer_percent.gif", mer(gif, min, max));
        gif("W1488194379_2_mer_extrema.gif", mer(gif, 0, 200));

        // The VICAR source: HALF, INTFMT HIGH, 12-bit values
        int[] vic = source(10, 8, 8, 990, 5, 3000, 30);
        // The label is padded to its LBLSIZE of 240 bytes; RECSIZE 80 is 40 two-byte samples.
        byte[] label = pad("LBLSIZE=240  FORMAT='HALF'  TYPE='IMAGE'  ORG='BSQ'  NL=" + H + "  NS=" + W
            + "  NB=1  RECSIZE=80  NLB=0  NBB=0  INTFMT='HIGH'", 240);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("testdata/N1507744449_2.IMG")))
        {
            out.write(label);
            out.write(shorts(vic, ByteOrder.BIG_ENDIAN));
        }
        p = percentLimits(vic, 0.001, 0.01);
        lim = extra(p[0], p[1]);
        System.out.println("vicar percent " + p[0] + ".." + p[1] + " -> " + lim[0] + ".." + lim[1]);
        // No value here reaches the 16-bit bounds, so only the 0..255 clamp in rescale changes
        // anything.
        gif("W1488194379_2_vicar_to_percent.gif", line(vic, lim[0], lim[1], Short.MIN_VALUE, Short.MAX_VALUE));
        lim = extra(100.0, 200.0);
        gif("W1488194379_2_vicar_to_linear.gif", line(vic, lim[0], lim[1], Short.MIN_VALUE, Short.MAX_VALUE));
        gif("W1488194379_2_vicar_to_unity.gif", rescale(vic, 1.0, 0.0, 0, 255));

        // Small PDS and ISIS files: pixel (x, y) of the 4 x 3 image is 10 * y + x - 5
        int[] small = new int[12];
        for (int i = 0; i < 12; i++) small[i] = 10 * (i / 4) + i % 4 - 5;
        byte[] bytes = new byte[12];
        // The unsigned 8-bit file stores each value plus 5, 0..28 for -5..23.
        for (int i = 0; i < 12; i++) bytes[i] = (byte) (small[i] + 5);
        // Padding to 256 bytes makes four 64-byte records, so ^IMAGE = 5 points at byte (5 - 1) *
        // 64 = 256.
        Files.write(Path.of("testdata/attached.img"), concat(pad("PDS_VERSION_ID = PDS3\r\nRECORD_TYPE = FIXED_LENGTH\r\n"
            + "RECORD_BYTES = 64\r\n^IMAGE = 5\r\nOBJECT = IMAGE\r\n  LINES = 3\r\n  LINE_SAMPLES = 4\r\n"
            + "  SAMPLE_BITS = 8\r\n  SAMPLE_TYPE = MSB_UNSIGNED_INTEGER\r\nEND_OBJECT = IMAGE\r\nEND\r\n", 256), bytes));
        Files.writeString(Path.of("testdata/detached.lbl"), "PDS_VERSION_ID = PDS3\r\nRECORD_TYPE = FIXED_LENGTH\r\n"
            + "RECORD_BYTES = 8\r\n^IMAGE = (\"detached.img\", 2)\r\nOBJECT = IMAGE\r\n  LINES = 3\r\n  LINE_SAMPLES = 4\r\n"
            + "  SAMPLE_BITS = 16\r\n  SAMPLE_TYPE = LSB_INTEGER\r\nEND_OBJECT = IMAGE\r\nEND\r\n");
        // The 8 zero bytes fill record 1, so record 2 starts the data.
        Files.write(Path.of("testdata/detached.img"), concat(new byte[8], shorts(small, ByteOrder.LITTLE_ENDIAN)));
        // StartByte counts from 1, so 513 is byte 512, just past the padded label.
        Files.write(Path.of("testdata/cube.cub"), concat(pad("Object = IsisCube\n  Object = Core\n    StartByte = 513\n"
            + "    Format = BandSequential\n    Group = Dimensions\n      Samples = 4\n      Lines = 3\n      Bands = 1\n"
            + "    End_Group\n    Group = Pixels\n      Type = SignedWord\n      ByteOrder = Lsb\n    End_Group\n"
            + "  End_Object\nEnd_Object\nEnd\n", 512), shorts(small, ByteOrder.LITTLE_ENDIAN)));
    }

    static byte[] concat(byte[] a, byte[] b)
    {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
