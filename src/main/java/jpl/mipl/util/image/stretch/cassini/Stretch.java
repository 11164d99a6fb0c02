package jpl.mipl.util.image.stretch.cassini;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.util.image.stretch.JsonUtil;
import jpl.mipl.util.image.stretch.StretchException;

/**
 * Applies a unity, linear or percent stretch to an image of 1 to 3 bands. Per-band constants and
 * offsets are computed from the image data and handed to the JAI "rescale" operation.
 * 
 * <p/>Example:
 * <pre>
 * // Read stretch parameters from a file
 * BufferedReader jsonReader = new BufferedReader(new FileReader("stretch.txt"));
 * String jsonStretchParameters = jsonReader.readLine();
 * jsonReader.close();
 * 
 * Stretch stretch = new Stretch();
 * BufferedImage stretched = stretch.stretch(bi, jsonStretchParameters);
 * </pre>
 * 
 * See {@link Stretch#stretch(RenderedOp, String)} for a list of the possible stretch parameters.
 */
public class Stretch
{
    public static final String VERSION = "1.2";
    
    /**
     * Output range that every fitted line maps onto: the lower limit goes to MIN_DN and the upper
     * limit to MAX_DN.
     */
    private static final int MAX_DN = 255;
    private static final int MIN_DN = 0;

    // To hold parameters from JSON input
    private int[] ignoreValues;
    private int[] ignoreRange;
    // DEFAULT: No stretch
    private StretchMethod type = StretchMethod.UNITY;
    private double[] stretchRange;
    private double[] extra;
    
    /**
     * Applies a stretch to a JAI Image according to the specified parameters.
     * 
     * <p/>
     * <pre>
     * {
     * 	 "ignoreValues": [ 106, 142 ],
     * 	 "ignoreRange": [ 0, 10 ],
     * 	 "method": "linear",
     * 	 "range": [ 12.5, 99.9 ],
     * 	 "extra": {
     * 	   "minBelowBg": 1.0,
     * 	   "minLowerLimit": 10.0,
     * 	   "minDifference": 5.0,
     * 	   "minAbsolute": 0.0,
     * 	   "maxAbsolute": 255.0
     *   }
     * }
     * </pre>
     * 
     * <br>Keyword</br><br>Meaning</br>
     * <ul>
     * <li><b>ignoreValues</b>: [OPTIONAL] Array of integer pixel values to ignore.</li>
     * <li><b>ignoreRange</b>: [OPTIONAL] Array of 2 integers giving a range of pixel values to ignore.</li>
     * <li><b>method</b>: [REQUIRED] One of "linear" or "percent" or "unity".</li>
     * <li><b>range</b>: [REQUIRED, UNLESS 'method' == "unity"] Array of 2 floating-point numbers. If 'method' == "linear",
     *              they are the lower and upper limits in DN; e.g., "range": [12.5, 99.9]. If 'method' == "percent",
     *              they are the lower and upper limits as percentages of the histogram; e.g., "range": [0.003, 99.65].</li>
     * <li><b>extra</b>: [OPTIONAL] Contains advanced parameters. If present, all of its keys are required.<p>
     *   <ul>
     *   <li><b>minBelowBg</b>: Amount subtracted from the lower limit when it is below <code>minLowerLimit</code>.</li>
     *   <li><b>minLowerLimit</b>: DN below which the lower limit is reduced by <code>minBelowBg</code>.</li> 
     *   <li><b>minDifference</b>: The minimum difference (contrast) that the lower and upper limits must have in DN.
     *                If the difference between the given limits is not greater than this, the upper limit
     *                is set to the lower limit plus this minimum difference.</li> 
     *   <li><b>minAbsolute</b>: The absolute minimum value the lower limit may have in DN.</li>
     *   <li><b>maxAbsolute</b>: The absolute maximum value the upper limit may have in DN.</li>
     *   </ul>
     *  </ul><p/>
     * 
     * @param image a JAI RenderedOp
     * @param jsonStretchParameters stretch parameters in the format described above
     * @return stretched JAI RenderedOp
     * @throws StretchException
     */
    public RenderedOp stretch(RenderedOp image, String jsonStretchParameters) throws StretchException
    {
    	// A null result and a non-map result both get the same message. The try also covers the
    	// delegated call, so any ClassCastException escaping it is reported with this message too.
    	try {
    		Map<?,?> json = (Map<?,?>) JsonUtil.convert(jsonStretchParameters);
    		if (json != null)
    			return stretch(image, json);
    		else
    			throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
    	} catch (ClassCastException e) {
    		throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
    	}
        
    }

    /**
     * Applies a stretch to a JAI image according to a <code>Map</code> of stretch parameters.
     * The keys are those described in {@link Stretch#stretch(RenderedOp, String)}.
     * 
     * @param image a JAI <code>RenderedOp</code>
     * @param stretchParameters stretch parameters
     * @return stretched JAI <code>RenderedOp</code>
     * @throws StretchException
     */
    public RenderedOp stretch(RenderedOp image, Map<?,?> stretchParameters) throws StretchException
    {
        // Get the desired parameters
        initInput(stretchParameters);

        // Get DNs from image data
        Raster raster = image.getData();
        // Must follow initInput, since it reads the ignore, range and extra fields set there.
        calculateStretch(raster);
        
        // Create output image
        ParameterBlockJAI pb = new ParameterBlockJAI("rescale");
        pb.setSource(image, 0);
        // rescale computes src * constants[b] + offsets[b] for each band b, which applies the
        // fitted line.
        pb.setParameter("constants", constants);
        pb.setParameter("offsets", offsets);
        RenderedOp rescaled = JAI.create("rescale", pb);
        return rescaled;
    }
    
    /**
     * A wrapper for <code>stretch(BufferedImage,Map)</code> that takes as input a String.
     */
    public BufferedImage stretch(BufferedImage image, String jsonStretchParameters) throws StretchException
    {
    	
    	// Same handling as the RenderedOp overload: null or a non-map gives one message.
    	try {
    		Map<?,?> json = (Map<?,?>) JsonUtil.convert(jsonStretchParameters);
    		if (json != null)
    			return stretch(image, json);
    		else
    			throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
    	} catch (ClassCastException e) {
    		throw new StretchException("jsonStretchParamters must be a dictionary whose keys are strings.");
    	}
        
    }
    
    /**
     * Applies a stretch to a BufferedImage.
     * @param image
     * @param stretchParameters
     * @return stretched BufferedImage
     * @throws StretchException
     * @see Stretch#stretch(RenderedOp, Map)
     * @see Stretch#stretch(RenderedOp, String)
     */
    public BufferedImage stretch(BufferedImage image, Map<?,?> stretchParameters) throws StretchException
    {
        // Get the desired parameters
        initInput(stretchParameters);

        // Get DNs from image data
        Raster raster = image.getData();
        calculateStretch(raster);
        
        // Create output image
        ParameterBlockJAI pb = new ParameterBlockJAI("rescale");
        pb.setSource(image, 0);
        pb.setParameter("constants", constants);
        pb.setParameter("offsets", offsets);
        RenderedOp rescaled = JAI.create("rescale", pb);
        // rescale leaves the source data type. The byte conversion below gives 8-bit samples for
        // the MIN_DN..MAX_DN range the stretch maps onto.
        BufferedImage bi = rescaled.getAsBufferedImage();

        // Convert the result to byte data
        ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
        formatPB.setSource(bi, 0);
        formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        RenderedOp formatImage = JAI.create("format", formatPB);
        return formatImage.getAsBufferedImage(); 
    }
    
    /*
     * Initializes internal data (stretch parameters come
     * from a JSON string)
     */
    // It is assumed that image is a colorspace of Gray, Blue, Green, or RGB
    private void initInput(Map<?,?> stretchParameters) throws StretchException
    {
        Object o;
        // Optional parameters left out must not keep an earlier call's values
        ignoreValues = null;
        ignoreRange = null;
        extra = null;

        // Parameter 'ignoreValues'
        try {
        	o = stretchParameters.get("ignoreValues");
        	if (o != null) {
        		ignoreValues = convert2IntArr(o);
        	}
        } catch (ClassCastException e) {
        	throw new StretchException("'ignoreValues' must be an array of integers.");
        }
        
        // Parameter 'ignoreRange'
        try {
        	o = stretchParameters.get("ignoreRange");
        	if (o != null) {
        		ignoreRange = convert2IntArr(o);
        	}
        } catch (ClassCastException e) {
        	throw new StretchException("'ignoreRange' must be an array of 2 integers.");
        }

        // Parameter 'method'
        String method = null;
        try {
        	// Every path either sets 'type' or throws, so it needs no reset.
        	method = (String) stretchParameters.get("method");
        	if (method != null) {
		        if (method.equals("unity")) {
		        	type = StretchMethod.UNITY;
		        } else if (method.equals("linear")) {
		        	type = StretchMethod.LINEAR;
		        } else if (method.equals("percent")) {
		        	type = StretchMethod.PERCENT;
		        } else {
		        	throw new StretchException("'method' must one of: 'unity', 'linear', or 'percent'.");
		        }
        	} else {
        		// Parameter 'method' is REQUIRED
        		throw new StretchException("Missing keyword 'method'.");
        	}
        } catch (ClassCastException e) {
        	throw new StretchException("The value of 'method' must be a string.");
        }

        // Parameter 'range'
        if (type != StretchMethod.UNITY) {
        	// stretchRange may keep an earlier call's value, but it is read only when 'type' is
        	// not UNITY.
        	try {
        		o = stretchParameters.get("range");
        		if (o != null) {
        			// Only Double elements pass. Integer or Long entries such as [12, 99] throw
        			// ClassCastException and get the message below.
        			stretchRange = convert2DblArr(o);
        			if (stretchRange.length != 2) {
        				throw new StretchException("'range' must contain 2 values.");
        			}
        		// Parameter 'range' is REQUIRED (unless type == UNITY)
        		} else {
        			throw new StretchException("Missing keyword 'range'.");
        		}
        	} catch (ClassCastException e) {
        		throw new StretchException("The value of 'range' must be an array of doubles.");
        	}
        }
        
        // Parameter 'extra'
        try {
        	o = stretchParameters.get("extra");
        	if (o != null) {
    			if (o instanceof Map) {
    				Map<?,?> m = (Map<?,?>) o;
    				extra = new double[5];
    				// A missing key unboxes null and throws NullPointerException, which becomes a
    				// missing-keyword message. A value that is not a Double, such as an Integer or
    				// Long, throws ClassCastException and gets the outer message.
    				try { extra[0] = (Double) m.get("minBelowBg"); }
    				catch (NullPointerException npe) { throw new StretchException("Missing keyword 'minBelowBg'."); }
    				try { extra[1] = (Double) m.get("minLowerLimit"); }
    				catch (NullPointerException npe) { throw new StretchException("Missing keyword 'minLowerLimit'."); }
    				try { extra[2] = (Double) m.get("minDifference"); }
    				catch (NullPointerException npe) { throw new StretchException("Missing keyword 'minDifference'."); }
    				try { extra[3] = (Double) m.get("minAbsolute"); }
    				catch (NullPointerException npe) { throw new StretchException("Missing keyword 'minAbsolute'."); }
    				try { extra[4] = (Double) m.get("maxAbsolute"); }
    				catch (NullPointerException npe) { throw new StretchException("Missing keyword 'maxAbsolute'."); }
    			} else {
    				// Thrown so that a non-map 'extra' gets the same message as a non-Double
    				// member.
    				throw new ClassCastException();
    			}
        	}
        } catch (ClassCastException e) {
        	throw new StretchException("'extra' must be an dictionary whose members' values are floating-point numbers.");
        }        
    }
    
    // Values to be submitted to the 'rescale' algorithm
    private double[] constants;
    /**
     * Like the parameter fields, these are overwritten by every stretch call, so one instance must
     * serve only one call at a time.
     */
    private double[] offsets;
    
    /*
     * Computes the rescale constants and offsets from the
     * bands of the raster
     */
    private void calculateStretch(Raster raster) throws StretchException
    {
        int samples = raster.getWidth();
        int lines = raster.getHeight();
        int numBands = raster.getNumBands();
        DataPlane redDp = null;
        DataPlane greenDp = null;
        DataPlane blueDp = null;

        /*
         * If the image is RGB (i.e. numbands == 3),
         * they are treated separately. The only other
         * choices are either 1 band (Gray, Blue, Green) or
         * 2 bands (Green, Red)
         */
        if (numBands > 3) {
        	// Does not support this number of bands
        	throw new StretchException("Does not support " + numBands + " bands.");
        }
        
        // Image MUST have at least 1 band
        if (numBands >= 1) {
        	// Coordinates run from 0, matching a raster whose minX and minY are 0. getSample takes
        	// x (sample) before y (line). The same ignore settings go to every band.
        	int[][] red = new int[lines][samples];  // indexed [line][sample]
			for(int i = 0; i < lines; i++) {    
				for(int j = 0; j < samples; j++) {
					red[i][j] = raster.getSample(j, i, 0);
				}
			}
            redDp = new DataPlane(red, ignoreValues, ignoreRange);
        }
        
        // Image may have another band
        if (numBands >= 2) {
            
			// Maybe not efficient, but who cares?
			int[][] green = new int[lines][samples];  // indexed [line][sample]
			for(int i = 0; i < lines; i++) {    
				for(int j = 0; j < samples; j++) {
					green[i][j] = raster.getSample(j, i, 1);
				}
			}
			greenDp = new DataPlane(green, ignoreValues, ignoreRange);
        }
        
        // Image may have a third band
        if (numBands == 3) {
        	int[][] blue = new int[lines][samples];  // indexed [line][sample]
            for(int i = 0; i < lines; i++) {    
                for(int j = 0; j < samples; j++) {
                    blue[i][j] = raster.getSample(j, i, 2);
                }
            }
			blueDp = new DataPlane(blue, ignoreValues, ignoreRange);
        }
        
        double[][] slopeParms = null;
        // UNITY uses one-element arrays. JAI "rescale" applies entry 0 to every band when fewer
        // entries than bands are given, so this serves 1 to 3 bands alike.
        if (type == StretchMethod.UNITY) {
        	constants = new double[1];
        	constants[0] = 1.0;
        	offsets = new double[1];
        	offsets[0] = 0.0;
        } else {
	        StretchParameters parms = new StretchParameters(type, stretchRange);
	        slopeParms = prime(parms, redDp, greenDp, blueDp, extra);
	        // One constant and offset per band, taken from columns 0 and 1 of slopeParms.
	        constants = new double[numBands];
	        offsets = new double[numBands];
	        for (int i = 0; i < numBands; i++) {
	        	constants[i] = slopeParms[i][0];
	        	offsets[i] = slopeParms[i][1];
	        }
        }
    }

    /*
     * Prime the data and access into the slope-intercept parms.
     */
    private static double[][] prime(StretchParameters parms, DataPlane red, DataPlane grn, DataPlane blu, double[] extra) throws StretchException
    {
        if ( (parms._stretchMethod != StretchMethod.PERCENT) && (parms._stretchMethod != StretchMethod.LINEAR) )
            throw new StretchException("Incorrect method passed to prime().");
        
        double[][] slopeParms = null;
        if (red != null && grn != null && blu != null) {
            slopeParms = new double[3][2];
            double lowValue = 0.0, highValue = 0.0;
            double[][] newLimits = new double[3][2];
            Histogram[] h = new Histogram[3];
            h[0] = red.getHistogram();
            h[1] = grn.getHistogram();
            h[2] = blu.getHistogram();

            // Find the new limits individually
            for (int i = 0; i < 3; i++) {
                if (parms._stretchMethod == StretchMethod.PERCENT) {
                    int[][] percDN = h[i].getDnAtPercent(parms.getParameters()[0],
                            parms.getParameters()[1]);
                    lowValue = percDN[0][0];
                    highValue = percDN[0][1];
                } else {// assume LINEAR
                    lowValue = parms.getParameters()[0];
                    highValue = parms.getParameters()[1];
                }
                newLimits[i] = findNewLimits(lowValue, highValue, extra);
                h[i].setNewLimits(newLimits[i][0], newLimits[i][1]);
            }

            // Find the highest upper limit
            double highestValue;
            // All three bands share the largest upper limit, while each keeps its own lower limit.
            // A DN at that limit therefore maps to MAX_DN in every band, which keeps the bands'
            // relative brightness at the top end. Example: upper limits 180, 200 and 190 give 200
            // for all three.
            if (newLimits[0][1] > newLimits[1][1])
                if (newLimits[0][1] > newLimits[2][1]) {
                    highestValue = newLimits[0][1];
                } else {
                    highestValue = newLimits[2][1];
                }
            else if (newLimits[1][1] > newLimits[2][1]) {
                highestValue = newLimits[1][1];
            } else {
                highestValue = newLimits[2][1];
            }

            // Now that we have the highest upper limit, calculate the slope parms for each histogram
            for (int i = 0; i < 3; i++)
                slopeParms[i] = findSlopeParameters(MIN_DN, MAX_DN, newLimits[i][0], highestValue);

        } else if (red != null && grn != null) {
            // Two bands are stretched independently, each from its own histogram and limits,
            // unlike the three-band case.
            slopeParms = new double[2][2];
            slopeParms[0] = findSlopeParameters(parms, red.getHistogram(), MIN_DN, MAX_DN, extra);
            slopeParms[1] = findSlopeParameters(parms, grn.getHistogram(), MIN_DN, MAX_DN, extra);
        } else if (red != null) {
            slopeParms = new double[1][2];
            slopeParms[0] = findSlopeParameters(parms, red.getHistogram(), MIN_DN, MAX_DN, extra);
        } else {
            // Reached only when the raster has no bands.
            throw new StretchException("There is no band to perform stretch.");
        }

        return slopeParms;
    }

    /*
     * Find the Slope Parameters for the input histogram according to the input method.
     * Note: will only work with PERCENT or LINEAR method
     */
    private static double[] findSlopeParameters(StretchParameters parms,
                                                Histogram h,
                                                double y1,
                                                double y2,
                                                double[] extra) throws StretchException {
        if ((parms._stretchMethod != StretchMethod.PERCENT) && (parms._stretchMethod != StretchMethod.LINEAR))
            throw new StretchException("Incorrect method passed to findSlopeParameters().");
        
        double[] newLimits;
        if (parms._stretchMethod == StretchMethod.PERCENT) {
            int[][] percDN = h.getDnAtPercent(parms.getParameters()[0], parms.getParameters()[1]);
            newLimits = findNewLimits(percDN[0][0], percDN[0][1], extra);
        } else {// LINEAR
            newLimits = findNewLimits(parms.getParameters()[0], parms.getParameters()[1], extra);
        }
        
        h.setNewLimits(newLimits[0], newLimits[1]);
        double x1 = newLimits[0];
        double x2 = newLimits[1];

        // Slope and intercept of the line through (x1,y1) and (x2,y2)
        double m = (y2 - y1) / (x2 - x1);
        double b = (y2 - m * x2);

        // calculateStretch reads only elements 0 and 1, the slope and intercept. Elements 2 and 3
        // carry the input limits.
        double[] retval = new double[4];
        retval[0] = m;
        retval[1] = b;
        retval[2] = x1;
        retval[3] = x2;
        return retval;
    }

    // x1, x2 are the input DN limits
    // y1, y2 are the output DN range they are mapped to
    private static double[] findSlopeParameters(double y1,
            				    				double y2,
                                                double x1,
                                                double x2) {
        // Callers pass the output range first and the input limits second.
        double m = (y2 - y1) / (x2 - x1);
        double b = (y2 - m * x2);

        double[] retval = new double[4];
        retval[0] = m;
        retval[1] = b;
        retval[2] = x1;
        retval[3] = x2;
        return retval;
    }

    /*
     * Adjusts the low and high limits using the OPTIONAL 'extra'
     * parameters, which may be null
     */
    private static double[] findNewLimits(double low, double high, double[] extra) {

        // Without a five-element 'extra' the limits come back unchanged.
        if (extra != null && extra.length == 5) {
            double minBelowBg = extra[0];
            double minLowerLimit = extra[1];
            double minDifference = extra[2];
            double minAbsolute = extra[3];
            double maxAbsolute = extra[4];
            
            // The spread is taken before the lower limit moves, so the minDifference test sees the
            // limits as given. Example with extra [1, 10, 5, 0, 255] and limits 5..8: the spread
            // is 3, low drops to 4, and high becomes 4 + 5 = 9, giving 4..9.
            double difference = high - low;

            if (low < minLowerLimit)
                low = low - minBelowBg;

            if (low < minAbsolute)
                low = minAbsolute;

            if (difference <= minDifference)
                high = low + minDifference;

            // This clamp runs last, so it can cut back the widening done by minDifference.
            if (high > maxAbsolute)
                high = maxAbsolute;
        }

        double[] results = new double[2];
        results[0] = low;
        results[1] = high;

        return results;
    }

    private static int[] convert2IntArr(Object o) {
    	int[] intarr;
    	if (o instanceof List<?>) {
			List<?> l = (List<?>) o;
			final Iterator<?> elements = l.iterator();
			intarr = new int[l.size()];
			int i = 0;
			Object e;
			while (elements.hasNext()) {
				e = elements.next();
				if (e instanceof Long) {
					// intValue keeps only the low 32 bits, so a Long outside the int range wraps.
					intarr[i] = ((Long) e).intValue();
				} else if (e instanceof Integer) {
					intarr[i] = ((Integer) e).intValue();
				} else {
					// The callers turn this into a StretchException naming the parameter.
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
				intarr[i] = ints[i].intValue();
			}
		} else if (o instanceof int[]) {
			// The same array is returned, not a copy, so the field shares it with the caller.
			intarr = (int[]) o;
		} else if (o instanceof long[]) {
			long[] larr = (long[]) o;
			intarr = new int[larr.length];
			for (int i = 0; i < larr.length; i++) {
				intarr[i] = (int) larr[i];
			}
		} else {
			throw new ClassCastException();
		}
    	return intarr;
    }
    
    private static double[] convert2DblArr(Object o) {
    	double[] dblarr;
    	if (o instanceof List<?>) {
			List<?> l = (List<?>) o;
			final Iterator<?> elements = l.iterator();
			dblarr = new double[l.size()];
			int i = 0;
			Object e;
			while (elements.hasNext()) {
				e = elements.next();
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
				dblarr[i] = d[i].doubleValue();
			}
		} else if (o instanceof double[]) {
			dblarr = (double[]) o;
		} else {
			throw new ClassCastException();
		}
    	return dblarr;
	}
	
    public static void main(String[] args) throws IOException, StretchException {
    	if (args.length != 3) {
    		System.out.println("Usage: java jpl.mipl.util.image.stretch.cassini.Stretch jsonFile inImg outImg");
    		return;
    	}

        BufferedReader jsonReader = new BufferedReader(new FileReader(args[0]));
        // Only the first line is read, so the JSON must sit on a single line.
        String stretchParams = jsonReader.readLine();
        jsonReader.close();

        ParameterBlockJAI loadPB = new ParameterBlockJAI("fileload");
        loadPB.setParameter("filename", args[1]);
        RenderedOp bi = JAI.create("fileload", loadPB);
        
        Stretch stretch = new Stretch();
        // This overload returns the source data type, so the byte conversion is done here.
        bi = stretch.stretch(bi, stretchParams);

        // Convert the result to byte data
        ParameterBlockJAI formatPB = new ParameterBlockJAI("format");
        formatPB.setSource(bi, 0);
        formatPB.setParameter("dataType", DataBuffer.TYPE_BYTE);
        RenderedOp formatImage = JAI.create("format", formatPB);
        
        // Image format taken from the last 3 characters of the output file name
        String extension = args[2].substring(args[2].length() - 3);
        
        // Example: "out.png" gives "png". A name shorter than three characters throws
        // StringIndexOutOfBoundsException at the substring call.
        ImageIO.write(formatImage.getAsBufferedImage(), extension, new File(args[2]));    	
    }
}
