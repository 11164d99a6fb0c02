// Stand-in for Java Advanced Imaging (no registry serves its jar): only what this project calls.
package javax.media.jai;

import java.awt.image.Raster;

/** Equal bins over [lowValue, highValue) of each band; values outside are not counted. */
public class Histogram
{
    private final int[][] bins;
    private final int[] totals;
    private final double[] lowValue;
    private final double[] highValue;
    private final double[] mean;
    private final double[] standardDeviation;

    /**
     * This stub counts the raster in its package-private constructor and ignores any ROI and
     * period. JAI's Histogram is instead built empty through public constructors and filled by
     * countPixels.
     */
    Histogram(Raster data, int[] numBins, double[] low, double[] high)
    {
        int bands = data.getNumBands();
        bins = new int[bands][];
        totals = new int[bands];
        lowValue = new double[bands];
        highValue = new double[bands];
        mean = new double[bands];
        standardDeviation = new double[bands];

        for (int b = 0; b < bands; b++)
        {
            int n = numBins[Math.min(b, numBins.length - 1)];
            lowValue[b] = low[Math.min(b, low.length - 1)];
            highValue[b] = high[Math.min(b, high.length - 1)];
            double binWidth = (highValue[b] - lowValue[b]) / n;
            bins[b] = new int[n];

            for (int y = data.getMinY(); y < data.getMinY() + data.getHeight(); y++)
                for (int x = data.getMinX(); x < data.getMinX() + data.getWidth(); x++)
                {
                    double v = data.getSampleDouble(x, y, b);
                    if (v < lowValue[b] || v >= highValue[b])
                        continue;
                    bins[b][Math.min((int) ((v - lowValue[b]) / binWidth), n - 1)]++;
                    totals[b]++;
                }

            double sum = 0.0, sumSquares = 0.0;
            for (int i = 0; i < n; i++)
            {
                double binLow = lowValue[b] + i * binWidth;
                sum += bins[b][i] * binLow;
                sumSquares += bins[b][i] * binLow * binLow;
            }
            mean[b] = sum / totals[b];
            standardDeviation[b] = Math.sqrt(sumSquares / totals[b] - mean[b] * mean[b]);
        }
    }

    public int getNumBands()
    {
        return bins.length;
    }

    public int[][] getBins()
    {
        return bins;
    }

    public int[] getTotals()
    {
        return totals;
    }

    public double[] getLowValue()
    {
        return lowValue;
    }

    public double[] getHighValue()
    {
        return highValue;
    }

    public double[] getMean()
    {
        return mean;
    }

    public double[] getStandardDeviation()
    {
        return standardDeviation;
    }
}
