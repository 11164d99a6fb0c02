/*
 * Rescales an image's sample values so that a chosen input range maps onto a 0 to 256 output
 * scale, using a JAI "rescale" operation. The string entry point parses JSON into a map with
 * JsonUtil and passes it to the map entry point. The map entry point validates "method" and
 * "dataRangeOverride". It then takes the range from the caller, finds it from histogram
 * percentiles or from band extrema, or skips range finding for "none". calculateData turns the
 * range into a single multiplier and offset that the rescale applies to every band. main chains
 * these steps as a command-line tool, and all members are static with no shared state.
 */
package jpl.mipl.util.image.stretch.mer;

import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.JsonUtil;
import jpl.mipl.util.image.stretch.StretchException;

/**
 * Performs image stretching specific to MER.
 */
public class Stretch {

    /**
     * Mode codes that stretch(Map) sets from the 'method' string: "none" gives 0, "extrema" gives
     * 1 and "percent" gives 2.
     */
    public static final int STRETCH_NONE = 0;

    public static final int STRETCH_EXTREMA = 1;

    public static final int STRETCH_PERCENT = 2;

    public static final String VERSION = "1.1";

    /**
     * Rescale an image according to specified JSON stretch parameters.
     * <pre>
     * Example JSON input:
     * For no stretch, use
     *  {
     *  "method": "none"
     *  }
     * For percent range stretch, use
     *  {
     *  "method": "percent",
     *  "percent_min": 0.01,
     *  "percent_max": 99.99999,
     *  "low": [1.0, 1.0, 1.0],
     *  "high": [256.0, 256.0, 256.0],
     *  "numBins": [256, 256, 256]
     *  }
     * For percent min/max stretch, use
     *  {
     *  "method": "percent",
     *  "dataRangeOverride": true,
     *  "percent_range_min": 100.0,
     *  "percent_range_max": 200.0
     *  }
     * For extrema range stretch, use
     *  {
     *  "method": "extrema"
     *  }
     * For extrema min/max stretch, use
     *  {
     *  "method": "extrema",
     *  "dataRangeOverride": true,
     *  "extrema_min": 100.0,
     *  "extrema_max": 200.0
     *  }
     * </pre>
     */
    public static RenderedOp stretch(RenderedOp image, String jsonStretchParameters)
            throws StretchException {
        // The cast below throws ClassCastException when the parsed JSON is not an object, for
        // example a top-level array. The catch turns that into the same StretchException used for
        // a null result.
        try {
            Map<?, ?> json = (Map<?, ?>) JsonUtil.convert(jsonStretchParameters);
            if (json == null) {
                throw new StretchException(
                        "jsonStretchParamters must be a dictionary whose keys are strings.");
            }
            // Any ClassCastException that escapes the map version is also reported here as a
            // malformed dictionary.
            return stretch(image, json);
        } catch (ClassCastException e) {
            throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
        }
    }

    /**
     * Rescale an image according to specified stretch parameters.
     * See {link stretch(RenderedOp image, String jsonStretchParameter)} for
     * documentation on how to structure stretchParameters properly.
     *
     * @param image             RenderedOp to be stretched
     * @param stretchParameters Stretching parameters
     * @return New rescaled RenderedOp
     * @throws StretchException if a parameter is missing or has the wrong type
     */
    public static RenderedOp stretch(RenderedOp image, Map<?, ?> stretchParameters)
            throws StretchException {
        // Defaults are always overwritten or rejected by the 'method' parsing below; an override
        // is off unless the key is present.
        int stretchMode = STRETCH_NONE;
        boolean dataRangeOverride = false;

        // Read stretch_mode
        try {
            // A non-String value fails this cast and lands in the catch. The comparisons below are
            // exact and case-sensitive, so "Percent" is rejected.
            String method = (String) stretchParameters.get("method");
            if (method == null) {
                throw new StretchException("Missing 'method' parameter.");
            } else if (method.equals("none")) {
                stretchMode = STRETCH_NONE;
            } else if (method.equals("percent")) {
                stretchMode = STRETCH_PERCENT;
            } else if (method.equals("extrema")) {
                stretchMode = STRETCH_EXTREMA;
            } else {
                throw new StretchException("'method' must be one of 'none', 'percent', 'extrema'.");
            }
        } catch (ClassCastException e) {
            throw new StretchException("'method' must be one of 'none', 'percent', 'extrema'.");
        }

        // Read override keyword
        try {
            // An absent key leaves the override false. A non-Boolean such as the string "true"
            // fails the cast and is rejected.
            Boolean override = (Boolean) stretchParameters.get("dataRangeOverride");
            if (override != null) {
                dataRangeOverride = override.booleanValue();
            }
        } catch (ClassCastException e) {
            throw new StretchException("'dataRangeOverride' must be a boolean.");
        }

        // Stays null for "none"; it is dereferenced only when the mode is not "none", and both
        // other branches assign it.
        double[] dataRange = null;

        // Read stretching parameters.
        if (stretchMode == STRETCH_PERCENT) {
            // With the override, the two values are used directly as data values rather than
            // percentages, with no swapping or clamping.
            if (dataRangeOverride) {
                double percent_range_min = 0.0;
                double percent_range_max = 0.0;
                try {
                    // A missing key makes get return null, and unboxing it throws
                    // NullPointerException, which maps to the "Missing" message. Any value that is
                    // not a Double instance fails the cast.
                    percent_range_min = ((Double) stretchParameters.get("percent_range_min")).doubleValue();
                } catch (ClassCastException e) {
                    throw new StretchException("'percent_range_min' must be a double.");
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_range_min'.");
                }

                try {
                    percent_range_max = ((Double) stretchParameters.get("percent_range_max")).doubleValue();
                } catch (ClassCastException e) {
                    throw new StretchException("'percent_range_max' must be a double.");
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_range_max'.");
                }
                dataRange = new double[2];
                dataRange[0] = percent_range_min;
                dataRange[1] = percent_range_max;
            } else {
                // Without the override, all five keys are required. They feed a histogram whose
                // per-band bins span low to high.
                double percent_min = 0.0;
                double percent_max = 0.0;
                int[] numBins = null;
                double[] low = null;
                double[] high = null;

                try {
                    percent_min = ((Double) stretchParameters.get("percent_min")).doubleValue();
                } catch (ClassCastException e) {
                    throw new StretchException("'percent_min' must be a floating-point number.");
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_min'.");
                }
                try {
                    percent_max = ((Double) stretchParameters.get("percent_max")).doubleValue();
                } catch (ClassCastException e) {
                    throw new StretchException("'percent_max' must be a double.");
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'percent_max'.");
                }
                try {
                    Object o = stretchParameters.get("numBins");
                    if (o == null) {
                        throw new StretchException("Missing keyword 'numBins'.");
                    } else {
                        // convert2IntArr signals an unsupported shape or element type with
                        // ClassCastException, which the catch below reports.
                        numBins = convert2IntArr(o);
                    }
                } catch (ClassCastException e) {
                    throw new StretchException("'numBins' must be an array of integers.");
                }
                try {
                    Object o = stretchParameters.get("low");
                    if (o == null) {
                        throw new StretchException("Missing keyword 'low'.");
                    } else {
                        low = convert2DblArr(o);
                    }
                } catch (ClassCastException e) {
                    throw new StretchException("'low' must be an array of doubles.");
                }
                try {
                    Object o = stretchParameters.get("high");
                    if (o == null) {
                        throw new StretchException("Missing keyword 'high'.");
                    } else {
                        high = convert2DblArr(o);
                    }
                } catch (ClassCastException e) {
                    throw new StretchException("'high' must be an array of floating-point numbers.");
                }
                // Returns {min, max} data values that bracket the requested percentiles of the
                // histogram.
                dataRange = calculatePercentStretch(image, numBins, low, high, percent_min, percent_max);
            }
        } else if (stretchMode == STRETCH_EXTREMA) {
            // Same pattern as the percent override: the caller's two numbers become the data range
            // as given.
            if (dataRangeOverride) {
                double extremaMin = 0.0;
                double extremaMax = 0.0;

                try {
                    extremaMin = ((Double) stretchParameters.get("extrema_min")).doubleValue();
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'extrema_min'.");
                } catch (ClassCastException e) {
                    throw new StretchException("'extrema_min' must be a floating-point number.");
                }
                try {
                    extremaMax = ((Double) stretchParameters.get("extrema_max")).doubleValue();
                } catch (NullPointerException e) {
                    throw new StretchException("Missing keyword 'extrema_max'.");
                } catch (ClassCastException e) {
                    throw new StretchException("'extrema_max' must be a floating-point number.");
                }
                dataRange = new double[2];
                dataRange[0] = extremaMin;
                dataRange[1] = extremaMax;
            } else {
                // Scans every pixel and returns the smallest minimum and largest maximum over all
                // bands.
                dataRange = calculateExtremaStretch(image);
            }
        }

        double[] constants = null;
        double[] offsets = null;

        // For "none", a multiplier of 1 and offset of 0 give an identity rescale, but a new op
        // node is still returned.
        if (stretchMode != STRETCH_NONE) {
            double[][] data = calculateData(image, dataRange[0], dataRange[1]);
            constants = data[0];
            offsets = data[1];
        } else {
            constants = new double[]{1.0};
            offsets = new double[]{0.0};
        }

        // Rescale the image by constants and offsets.
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(constants);
        pb.add(offsets);
        // The node is built with no rendering hints; its only source is the input image, and the
        // one-element arrays apply to every band.
        RenderedOp rescaleImage = new RenderedOp("rescale", pb, null);
        return rescaleImage;
    }

    /**
     * Calculates range of valid data using percent stretch.
     *
     * @return Array of min and max values
     */
    private static double[] calculatePercentStretch(RenderedOp image,
                                                    int[] numBins,
                                                    double[] low,
                                                    double[] high,
                                                    double percent_min,
                                                    double percent_max)
            throws StretchException {
        // Only element 0 of low, high and numBins sets the bin geometry used to turn a bin index
        // back into a value. Example: low 1.0, high 256.0 and 256 bins give binWidth 255/256,
        // about 0.996.
        double lowVal0 = low[0];
        double highVal0 = high[0];
        int numBins0 = numBins[0];

        double newMin = lowVal0;
        double newMax = highVal0;
        double binWidth = (highVal0 - lowVal0) / numBins0;
        // Subtracted from the upper edge of the chosen top bin so the max falls inside that bin:
        // one step for integer data, 0.000001 for float and double data.
        double maxAdjustment = 1.0;
        int dataType = image.getSampleModel().getDataType();
        if (dataType == DataBuffer.TYPE_DOUBLE ||
            dataType == DataBuffer.TYPE_FLOAT) {
            maxAdjustment = 0.000001;
        }

        // Setup inputs
        if (percent_min > percent_max) {
            double temp = percent_min;
            percent_min = percent_max;
            percent_max = temp;
        }
        if (percent_min < 0.0) percent_min = 0.0;
        if (percent_min > 100.0) percent_min = 99.0;
        if (percent_max > 100.0) percent_max = 100.0;
        if (percent_max < 0.0) percent_max = 1.0;
        percent_min /= 100.0;
        percent_max /= 100.0;

        // With no ROI and periods of 1, the histogram counts every pixel of each band.
        ParameterBlockJAI histPB = new ParameterBlockJAI("histogram");
        histPB.setSource(image, 0);
        histPB.setParameter("roi", null);
        histPB.setParameter("xPeriod", 1);
        histPB.setParameter("yPeriod", 1);
        histPB.setParameter("numBins", numBins);
        histPB.setParameter("lowValue", low);
        histPB.setParameter("highValue", high);
        RenderedOp histOp = JAI.create("histogram", histPB);

        // Any exception in reading or walking the histogram, such as a missing property or a bin
        // array shorter than numBins[0], becomes a StretchException.
        try {
            Histogram histogram = (Histogram) histOp.getProperty("histogram");
            int nBands = histogram.getNumBands();
            int[] totals = histogram.getTotals();
            int[][] bins = histogram.getBins();
            // Band 0's total sets the thresholds for all bands. Example: 1,000,000 pixels with
            // fraction 0.0001 gives 100 low outliers, and 0.9999999 gives (1 - 0.9999999) *
            // 1,000,000, about 0.1, truncated to 0.
            int numPixels = totals[0];
            int numMinOutlayers = (int) (percent_min * numPixels);
            // Pixels above the upper percentile, counted from the top bin down.
            int numMaxOutlayers = (int) ((1.0 - percent_max) * numPixels);

            // A single flag ends both nested loops as soon as any one band crosses its threshold,
            // so the first band to cross decides the bound.
            boolean cont = true;
            int[] count = new int[nBands];
            for (int i = 0; i < nBands; i++) {
                count[i] = 0;
            }

            // Walks bins upward, visiting every band at each bin, and sets newMin to the lower
            // edge of the first bin where a running count exceeds the threshold. Example: with a
            // threshold of 100, band 0 holds 60 in bin 0 and 50 in bin 1, so the count reaches 110
            // at bin 1 and newMin is about 1.996. If no count crosses, newMin stays low[0].
            for (int i = 0; i < numBins0 && cont; i++) {
                for (int j = 0; j < nBands && cont; j++) {
                    count[j] += bins[j][i];
                    if (count[j] > numMinOutlayers) {
                        cont = false;
                        newMin = lowVal0 + i * binWidth;
                    }
                }
            }

            // The counters are reset so the downward pass counts from the top bin only.
            cont = true;
            for (int i = 0; i < nBands; i++) {
                count[i] = 0;
            }

            // Walks bins downward and sets newMax to the upper edge of the crossing bin minus
            // maxAdjustment. Example: with a threshold of 0 and 3 pixels in bin 255, the edge is 1
            // + 256 * 255/256 = 256, so integer data gives 255. If no count crosses, newMax stays
            // high[0].
            for (int i = numBins0 - 1; i >= 0 && cont; i--) {
                for (int j = 0; j < nBands && cont; j++) {
                    count[j] += bins[j][i];
                    if (count[j] > numMaxOutlayers) {
                        cont = false;
                        newMax = lowVal0 + (i + 1) * binWidth - maxAdjustment;
                    }
                }
            }
            double[] dataRange = {newMin, newMax};
            return dataRange;
        } catch (Exception e) {
            throw new StretchException("Error creating histogram for STRETCH_PERCENT.");
        }
    }

    /**
     * Calculate range of valid data using Extrema stretch.
     *
     * @return Array of min and max values
     */
    private static double[] calculateExtremaStretch(RenderedOp image)
            throws StretchException {
        // Do extrema op.
        ParameterBlockJAI extremaPB = new ParameterBlockJAI("extrema");
        // No ROI and periods of 1 make the extrema op examine every pixel.
        extremaPB.setSource(image, 0);
        extremaPB.setParameter("roi", null);
        extremaPB.setParameter("xPeriod", 1);
        extremaPB.setParameter("yPeriod", 1);
        RenderedOp extremaOp = JAI.create("extrema", extremaPB);

        // Find range values.
        double[][] extrema = (double[][]) extremaOp.getProperty("extrema");
        // Zero bands leaves no range to report. Otherwise one range covering all bands is formed,
        // so every band is stretched alike.
        if (extrema[0].length > 0) {
            double min = extrema[0][0];
            double max = extrema[1][0];
            for (int i = 1; i < extrema[0].length; i++) {
                if (min > extrema[0][i]) {
                    min = extrema[0][i];
                }
                if (max < extrema[1][i]) {
                    max = extrema[1][i];
                }
            }
            double[] dataRange = {min, max};
            return dataRange;
        } else {
            throw new StretchException("Fail to calculate extrema range.");
        }
    }

    /**
     * Calculates the constants and offsets to rescale an image based
     * on the range of valid data.
     *
     * @param image        Image
     * @param dataRangeMin Min valid value in image
     * @param dataRangeMax Max valid value in image
     * @return An array of arrays.  1st array is the constants.  2nd array
     *         is the offsets.
     */
    private static double[][] calculateData(RenderedOp image,
                                            double dataRangeMin, double dataRangeMax) {
        // For integer types, one is added so the range counts whole values. Example: 0 to 255
        // gives diff 256, so the constant is 1 and the offset 0. 100 to 200 gives diff 101, so the
        // constant is about 2.535 and the offset about -253.5, sending 100 to 0 and 200 to about
        // 253.5.
        double diff = dataRangeMax - dataRangeMin;
        double constant = 1.0;
        double offset = 0.0;
        int dataType = image.getSampleModel().getDataType();
        switch (dataType) {
            case DataBuffer.TYPE_DOUBLE:
            case DataBuffer.TYPE_FLOAT:
                // Float data keeps the raw width, but a zero width is replaced to avoid division
                // by zero when min equals max.
                if (diff == 0.0) diff = 0.00001;
                break;
            default:
                diff += 1.;
                // After adding one, the width is zero only when the max is exactly one below the
                // min.
                if (diff == 0.0) {
                    diff = 0.00001;
                }
                break;
        }
        // The rescale computes value * constant + offset, which equals (value - min) * 256 / diff.
        constant = 256. / diff;
        offset = -1. * dataRangeMin * constant;
        double[] constants = {constant};
        double[] offsets = {offset};
        double[][] retVal = {constants, offsets};
        return retVal;
    }

    /**
     * Accepts a List of Long or Integer, a Long[], an Integer[], an int[] or a long[]; anything
     * else, including other element types in a List, throws ClassCastException. An int[] is
     * returned as the same instance, and long values are narrowed with a plain int cast.
     */
    private static int[] convert2IntArr(Object o) {
        int[] intarr;
        if (o instanceof List<?>) {
            List<?> l = (List<?>) o;
            Iterator<?> elements = l.iterator();
            intarr = new int[l.size()];
            int i = 0;
            while (elements.hasNext()) {
                Object e = elements.next();
                if (e instanceof Long) {
                    intarr[i] = ((Long) e).intValue();
                } else if (e instanceof Integer) {
                    intarr[i] = ((Integer) e).intValue();
                } else {
                    throw new ClassCastException();
                }
                i++;
            }
        } else if (o instanceof Long[]) {
            Long[] l = (Long[]) o;
            intarr = new int[l.length];
            for (int i = 0; i < l.length; i++) {
                intarr[i] = l[i].intValue();
            }
        } else if (o instanceof Integer[]) {
            Integer[] ints = (Integer[]) o;
            intarr = new int[ints.length];
            for (int i = 0; i < ints.length; i++) {
                intarr[i] = ints[i];
            }
        } else if (o instanceof int[]) {
            intarr = (int[]) o;
        } else if (o instanceof long[]) {
            long[] larr = (long[]) o;
            intarr = new int[larr.length];
            for (int i = 0; i < larr.length; i++) {
                intarr[i] = (int) larr[i];
            }
        } else throw new ClassCastException();

        return intarr;
    }

    /**
     * Accepts a List whose elements are all Double, a Double[] or a double[]; a List element of
     * any other numeric type throws ClassCastException. A double[] is returned as the same
     * instance.
     */
    private static double[] convert2DblArr(Object o) {
        double[] dblarr;
        if (o instanceof List<?>) {
            List<?> l = (List<?>) o;
            Iterator<?> elements = l.iterator();
            dblarr = new double[l.size()];
            int i = 0;
            while (elements.hasNext()) {
                Object e = elements.next();
                if (e instanceof Double) {
                    dblarr[i] = ((Double) e).doubleValue();
                } else {
                    throw new ClassCastException();
                }
                i++;
            }
        } else if (o instanceof Double[]) {
            Double[] d = (Double[]) o;
            dblarr = new double[d.length];
            for (int i = 0; i < d.length; i++) {
                dblarr[i] = d[i];
            }
        } else if (o instanceof double[]) {
            dblarr = (double[]) o;
        } else {
            throw new ClassCastException();
        }

        return dblarr;
    }

    /**
     * Command-line driver: the JSON file, the input image path and the output image path.
     */
    public static void main(String[] args)
            throws IOException, StretchException {
        if (args.length != 3) {
            System.out.println("Usage: java " +
                    "jpl.mipl.util.image.stretch.mer.Stretch jsonFile inImg outImg");
            return;
        }

        // Read stretch input
        BufferedReader jsonReader = new BufferedReader(new FileReader(args[0]));
        // Only the first line of the JSON file is read, so the parameters must sit on a single
        // line.
        String stretch_input = jsonReader.readLine();
        jsonReader.close();

        ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
        loadPB.setParameter("filename", args[1]);
        RenderedOp bi = JAI.create("fileload", loadPB);

        RenderedOp rescaleImage = stretch(bi, stretch_input);

        // Convert to byte data for writing.
        ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
        formatPB.setSource(rescaleImage, 0);
        formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        RenderedOp formatImage = JAI.create("format", formatPB);

        // The writer format name is the last three characters of the output path, so "out.png"
        // gives "png".
        String extension = args[2].substring(args[2].length() - 3);
        // Requesting the BufferedImage renders the whole chain of load, rescale and format at this
        // point.
        ImageIO.write(formatImage.getAsBufferedImage(),
                extension, new File(args[2]));
    }
}
