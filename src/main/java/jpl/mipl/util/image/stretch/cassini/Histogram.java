package jpl.mipl.util.image.stretch.cassini;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * Per-band DN histogram with its CDF and summary statistics. Bins are offset by the band minimum,
 * so bin i counts DN i + min, and the bin count is max - min + 1.
 */
public class Histogram implements Serializable 
{
    private static final long serialVersionUID = -2895403040100004779L;
    private int[][] _hist;
    private double[][] _histCDF;
    private int[] _ignoreValues = null;
    private int[] _ignoreRange = null;
    private int _instrumentScale = 0;
    
    private int[] _min;
    private int[] _max;
    private long[] _N;
    private long[] _sumX;         // sum(i)
    private long[] _sumX2;        // sum(i^2)
    private long[] _sumX3;        // sum(i^3)
    private long[] _sumX4;        // sum(i^4)

    private double[] _mean;
    private double[] _stdDev;
    private double[] _median;

    /**
     * Only stored and returned here. Nothing in this class reads these limits.
     */
    private double[] _newLimits = new double[2];


    public Histogram ()
    {
    }

    public Histogram(int[][][] data) 
    {
        this.computeHist(data);
        this.computeCDF(); // calculate cumulative distribution function
    }

    // When only 1 band exists, provide neater way of
    // creating and calculating the Histogram
    public Histogram(int[][] data) 
    {
        int[][][] temp = new int[1][data.length][data[0].length];
        // The caller's array becomes band 0 as is. Later changes to it are not reflected in the
        // histogram until it is recomputed.
        temp[0] = data;
        this.computeHist(temp);
        this.computeCDF(); // calculate cumulative distribution function
    }

    public Histogram(byte[][][] data) 
    {
        this.computeHist(data);
        this.computeCDF(); // calculate cumulative distribution function
    }

    // When only 1 band exists, provide neater way of
    // creating and calculating the Histogram
    public Histogram(byte[][] data) 
    {
        byte[][][] temp = new byte[1][data.length][data[0].length];
        temp[0] = data;
        this.computeHist(temp);
        this.computeCDF(); // calculate cumulative distribution function
    }

    // Given a prebuilt JAI histogram, add statistics and CDF to it
    public Histogram(javax.media.jai.Histogram jaiHist) 
    {
        int bands = jaiHist.getNumBands();
        _hist = jaiHist.getBins(); // counts
        _histCDF = new double[bands][];
        double[] bounds = jaiHist.getLowValue();
        _min = new int[bands];
        for (int i = 0; i < bounds.length; i++) 
            _min[i] = (int) bounds[i];
        bounds = jaiHist.getHighValue();
        _max = new int[bands];
        for (int i = 0; i < bounds.length; i++)
            _max[i] = (int) bounds[i] - 1;
        int[] totals = jaiHist.getTotals();
        _N = new long[bands];
        for (int i = 0; i < totals.length; i++)
            _N[i] = totals[i];

        _mean = jaiHist.getMean();
        _stdDev = jaiHist.getStandardDeviation();
        // computeCDF below fills this in from the bins.
        _median = new double[bands]; // wasn't computed

        this.computeCDF(); // calculate cumulative distribution function
    }

    public void setInstrumentScale(int scaling) 
    {
        _instrumentScale = scaling;
    }

    public int getInstrumentScale() 
    {
        return _instrumentScale;
    }

    // single-band data
    public void setData(int[][] data) 
    {
        int[][][] temp = new int[1][data.length][data[0].length];
        temp[0] = data;
        this.computeHist(temp);
        this.computeCDF(); // calculate cumulative distribution function
    }

    /**
     * Ignore settings are read only while a histogram is being computed. The constructors compute
     * at once, so these take effect only on a later setData call.
     */
    public void setIgnoreValues(int[] values) 
    {
        _ignoreValues = values;
    }

    public void setIgnoreRange(int[] range) 
    {
        _ignoreRange = range;
    }

    /**
     * Determine if a DN provided is an element of the ignoreDN list or is
     * outside the open interval given by the ignore range.
     * 
     * @param pixelDN the DN to check
     * @return true if DN is to be ignored
     */
    private boolean ignoreDN(int pixelDN) 
    {
        if (_ignoreValues != null) 
        {
            int numValues = _ignoreValues.length;
            for (int i = 0; i < numValues; i++)
                if (pixelDN == _ignoreValues[i])
                    return true;
        }
        if (_ignoreRange != null) 
        {
            // Both range ends are excluded, so only DNs strictly between them are kept. For
            // example, a range of {0, 255} keeps 1..254.
            if (pixelDN <= _ignoreRange[0] || pixelDN >= (_ignoreRange[1]))
                return true;
        }
        return false;
    }

    private void computeHist(int[][][] data) 
    {
        int bands = data.length;
        _hist = new int[bands][];
        _histCDF = new double[bands][];
        _min = new int[bands];
        _max = new int[bands];
        _N = new long[bands];
        _sumX = new long[bands];
        _sumX2 = new long[bands];
        _sumX3 = new long[bands];
        _sumX4 = new long[bands];
        _mean = new double[bands];
        _stdDev = new double[bands];
        _median = new double[bands];

        if (data != null)
        {
            // Every band is walked using band 0's line and sample counts, so all bands must share
            // band 0's dimensions, and band 0 needs at least one line.
            for (int band = 0; band < data.length; band++) 
            {
                _min[band] = Integer.MAX_VALUE;
                _max[band] = Integer.MIN_VALUE;
                _N[band] = 0;
                _sumX[band] = 0;
                _sumX2[band] = 0;
                _sumX3[band] = 0;
                _sumX4[band] = 0;

                // rows of raw data array <---> height <---> lines <---> y values
                for (int line = 0; line < data[0].length; line++) 
                {
                    // columns of raw data array <---> width <---> samps <---> x
                    // values
                    for (int samp = 0; samp < data[0][0].length; samp++) 
                    {
                        int pixelDN = data[band][line][samp];
                        
                        if (this.ignoreDN(pixelDN))
                            continue;

                        // Update max and min DN values
                        if (_max[band] < pixelDN)
                            _max[band] = pixelDN;
                        if (_min[band] > pixelDN)
                            _min[band] = pixelDN;

                        // The DN is widened to long before multiplying, because an int product
                        // wraps once the DN magnitude reaches 46341.
                        long square = (long) pixelDN * (long) pixelDN;
                        _N[band]++;
                        _sumX[band] += pixelDN;
                        _sumX2[band] += square;
                        _sumX3[band] += square * pixelDN;
                        _sumX4[band] += square * square;
                    }
                }

                // Size the array to accommodate DN histogram
                int range = _max[band] - _min[band] + 1;
                // The first pass only sized the array. This second pass must skip exactly the same
                // DNs, or the offset DN falls outside the min..max bins.
                _hist[band] = new int[range];

                // compute histogram 
                for (int line = 0; line < data[0].length; line++) 
                {
                    for (int samp = 0; samp < data[0][0].length; samp++) 
                    {
                        int pixelDN = data[band][line][samp];

                        if (this.ignoreDN(pixelDN))
                            continue;

                        // Offset the DN so that the minimum DN falls in bin zero
                        int DN = (pixelDN - _min[band]);
                        _hist[band][DN]++;
                    }
                }
                this.computeMean(band); // requires N and sumX
                this.computeStdDev(band); // requires N, sumX2 and mean
            }
        }
    }

    /*
     * Byte values are treated as unsigned. num. bands = data.length;
     * num. lines = data[0].length; num. samples = data[0][0].length
     */
    private void computeHist(byte[][][] data) 
    {
        int bands = data.length;
        _hist = new int[bands][];
        _histCDF = new double[bands][];
        _min = new int[bands];
        _max = new int[bands];
        _N = new long[bands];
        _sumX = new long[bands];
        _sumX2 = new long[bands];
        _sumX3 = new long[bands];
        _sumX4 = new long[bands];
        _mean = new double[bands];
        _stdDev = new double[bands];
        _median = new double[bands];

        if (data != null)
        {
            for (int band = 0; band < data.length; band++) 
            {
                _min[band] = Integer.MAX_VALUE;
                _max[band] = Integer.MIN_VALUE;
                _N[band] = 0;
                _sumX[band] = 0;
                _sumX2[band] = 0;
                _sumX3[band] = 0;
                _sumX4[band] = 0;
                // rows of raw data array <---> height <---> lines <---> y values
                for (int line = 0; line < data[0].length; line++) 
                {
                    // columns of raw data array <---> width <---> samps <---> x
                    // values
                    for (int samp = 0; samp < data[0][0].length; samp++) 
                    {
                        // Signed-to-unsigned conversion: x < 0 maps to x + 256
                        short pixelDN = (short) data[band][line][samp];

                        // The byte is read as signed, so negative values are shifted into 0..255.
                        // For example, -1 becomes 255 and -128 becomes 128.
                        if (pixelDN < 0)
                            pixelDN = (short) (pixelDN + 256);

                        if (this.ignoreDN(pixelDN))
                            continue;

                        // Update max and min DN values
                        if (_max[band] < pixelDN)
                            _max[band] = pixelDN;
                        if (_min[band] > pixelDN)
                            _min[band] = pixelDN;

                        long square = ((long) pixelDN) * ((long) pixelDN);

                        _N[band]++;
                        _sumX[band] += pixelDN;
                        _sumX2[band] += square;
                        _sumX3[band] += square * pixelDN;
                        _sumX4[band] += square * square;
                    }
                }

                // Size the array to accommodate DN histogram
                int range = _max[band] - _min[band] + 1;
                _hist[band] = new int[range];

                // compute histogram 
                for (int line = 0; line < data[0].length; line++) 
                {
                    for (int samp = 0; samp < data[0][0].length; samp++) 
                    {
                        short pixelDN = (short) data[band][line][samp];

                        if (pixelDN < 0)
                            pixelDN = (short) (pixelDN + 256);

                        if (this.ignoreDN(pixelDN))
                            continue;

                        // Offset the DN so that the minimum DN falls in bin zero
                        int DN = (pixelDN - _min[band]);
                        _hist[band][DN]++;
                    }
                }
                computeMean(band); // requires N and sumX
                computeStdDev(band); // requires N, sumX2 and mean
            }
        }
    }

    // compute Cumulative Distribution Function
    private void computeCDF() 
    {
        // cdf[bandNumber][BinNumber]

        for (int band = 0; band < _hist.length; band++) 
        {
            int range = _max[band] - _min[band] + 1;

            _histCDF[band] = new double[range];

            boolean medianFound = false;
            double DNratio = 0;

            for (int i = 0; i < (_hist[band].length); i++) 
            {
                // N is the count of kept samples, so the CDF of a band ends at 1.0 apart from
                // rounding.
                DNratio = (double) _hist[band][i] / (double) _N[band];

                if (i == 0) 
                    _histCDF[band][i] = DNratio;
                else 
                    _histCDF[band][i] = _histCDF[band][i - 1] + DNratio;

                // The median is the first bin whose CDF is strictly above 0.5. For counts {2, 2,
                // 4} with min 10, the CDF is {0.25, 0.5, 1.0}, so the median is 12, not 11. If N
                // is zero every ratio is NaN, and the median stays 0.
                if (_histCDF[band][i] > 0.5 && !medianFound) 
                {
                    _median[band] = i + _min[band];
                    medianFound = true;
                }

            }
        }
    }

    // compute mean and standard deviation
    private void computeMean(int band) 
    {
        // A band with no kept samples reports mean 0 rather than dividing by zero.
        if (_N[band] == 0) 
            _mean[band] = 0;
        else
            _mean[band] = (double) _sumX[band] / (double) _N[band];
    }

    /**
     * Population deviation, computed as sqrt(sumX2/N - mean^2). This needs computeMean first. For
     * DNs 1 and 3: 10/2 - 2^2 = 1, giving 1.
     */
    private void computeStdDev(int band) 
    {
        // Note: Could be numeric issues with comparing a sum of a difference of
        // larger numbers
        if (_N[band] == 0) 
            _stdDev[band] = 0;
        else
            _stdDev[band] = Math.sqrt((double) _sumX2[band] / (double) _N[band]
                - (_mean[band] * _mean[band]));
    }

    // no-op
    public void setMedian(int band) 
    {
    }

    public int[] getMin() 
    {
        return _min;
    }

    public int[] getMax() 
    {
        return _max;
    }

    public double[] getMean() 
    {
        return _mean;
    }

    public double[] getStdDev() 
    {
        return _stdDev;
    }

    public double[] getMedian() 
    {
        return _median;
    }

    /**
     * All getters return the internal arrays, so writing into a result changes this histogram.
     */
    public int[][] getHist() 
    {
        return _hist;
    }

    public double[][] getCDF() 
    {
        return _histCDF;
    }

    public long[] getSampleCount()
    {
        return _N;
    }

    public void setNewLimits(double lowLimit, double highLimit) 
    {
        _newLimits[0] = lowLimit;
        _newLimits[1] = highLimit;
    }

    public double[] getNewLimits() 
    {
        return _newLimits;
    }

    /**
     * Take the arbitrary percents used to find the lower and higher limits and
     * determine the appropriate DN range.
     * 
     * @param lowPercent     value to use to find lower limit
     * @param highPercent    value to use to find higher limit
     * @return array of [bands] [DN values bounding range]
     */
    public int[][] getDnAtPercent(double lowPercent, double highPercent) 
    {
        // DN values that bound the range
        int lowPercentDN = 0;
        // Both DNs are declared outside the band loop. A band where a limit is never crossed
        // reports the previous band's DN for it, or 0 for band 0.
        int highPercentDN = 0;

        // dimension to equal image bands
        int[][] result = new int[_histCDF.length][2];

        // cycle though each image band
        for (int band = 0; band < _histCDF.length; band++) 
        {
            // Both searches share one pass over the bins. The pass stops once both limits are
            // found.
            boolean lookingForLow = true;
            boolean lookingForHigh = true;

            // search length array number of bins in CDF
            for (int bin = 0; bin < _histCDF[band].length
                    && (lookingForLow || lookingForHigh); bin++) 
            {
                // get the value from low to high end of CDF
                int indexBin = bin;
                
                // CDF rises from zero to one with increasing index 
                double currPerc = _histCDF[band][indexBin];

                // note: lowPercent <==> fraction of samples at or below the bin
                if ((currPerc > lowPercent) && lookingForLow) 
                {
                    // offset by the minimum DN
                    lowPercentDN = indexBin + _min[band]; 
                    // The low DN is the first bin whose CDF exceeds lowPercent. Both percents are
                    // fractions from 0 to 1.
                    lookingForLow = false;
                }

                // find indexBin from the top of the CDF
                indexBin = (_histCDF[band].length - 1) - bin;
                // This scans from the top: the fraction of samples above the bin. With CDF {0.25,
                // 0.5, 1.0}, min 10 and highPercent 0.2, the top bin gives 0 and the next gives
                // 0.5, so the high DN is 11.
                currPerc = 1.0 - _histCDF[band][indexBin];

                // note: highPercent <==> fraction of samples above the bin
                if ((currPerc > highPercent) && lookingForHigh) 
                {
                    // offset by the minimum DN
                    highPercentDN = indexBin + _min[band];
                    lookingForHigh = false;
                }
            }
            result[band][0] = lowPercentDN;
            result[band][1] = highPercentDN;
        }
        return result;
    }

    /**
     * Crude, but effective method to output statistics
     * 
     * @return String of statistical values
     */
    @Override
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();

        // Format statistical values for display
        NumberFormat nf = NumberFormat.getNumberInstance();
        NumberFormat pf = NumberFormat.getPercentInstance();

        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        nf.setGroupingUsed(false);

        pf.setMinimumIntegerDigits(3);
        pf.setMaximumIntegerDigits(3);

        pf.setMinimumFractionDigits(5);
        pf.setMaximumFractionDigits(5);

        // One line per band, with median, max and min printed unformatted.
        for (int band = 0; band < _hist.length; band++) 
        {
            sb.append("    Band " + band + ":");

            // Statistics
            sb.append("Mean: " + nf.format(_mean[band])
                    + ", median: " + _median[band]
                    + ", Std Dev: " + nf.format(_stdDev[band])
                    + ", Max: " + _max[band]
                    + ", Min: " + _min[band]
                    + "\n"
                    );
        }
        return sb.toString();
    }

}
