/*
 * Defines a fixed set of stretch methods as singleton constants, each carrying a flag for whether
 * a histogram is needed. Code compares them by identity, and deserialization maps each copy back
 * to its matching constant.
 */
package jpl.mipl.util.image.stretch.cassini;

import java.io.Serializable;

public class StretchMethod implements Serializable
{
    private static final long serialVersionUID = 5490079421484851994L;
    private static int count;

    public static final StretchMethod UNITY =   new StretchMethod(false);  // Y = 1 * X + 0
    public static final StretchMethod LINEAR =  new StretchMethod(false);  // Y = m * X + b
    public static final StretchMethod PERCENT = new StretchMethod(true);  // xmin, xmax
    public static final StretchMethod GAUSS =   new StretchMethod(true);
    public static final StretchMethod TABLE =   new StretchMethod(false);
    public static final StretchMethod LOG =   new StretchMethod(false);
    
    private boolean histogramRequired;
    /**
     * Each constructor call takes the next counter value, so UNITY gets 0 and LOG gets 5, in
     * declaration order. The array in readResolve must list the constants in that same order.
     */
    private final int ordinal = count++;
        
    @Override
    public String toString()
    {
    	// Comparing by == works only because readResolve keeps one instance per constant.
    	if (this == UNITY)
        	return "Unity";
    	else if (this == LINEAR)
        	return "Linear";
    	else if (this == PERCENT)
        	return "Percent";
    	else if (this == GAUSS)
        	return "Gaussian";
    	else if (this == TABLE)
        	return "Table";
    	else if (this == LOG)
        	return "Log";
        
        return "Unknown";
    }
    
    private StretchMethod(boolean histogramRequired)
    {
        this.histogramRequired = histogramRequired;
    }
    
    private StretchMethod()
    {
        this(false);
    }

    public boolean isHistogramRequired()
    {
        return histogramRequired;
    }

    // A deserialized copy stands for the constant it was written from
    private Object readResolve()
    {
        return new StretchMethod[] { UNITY, LINEAR, PERCENT, GAUSS, TABLE, LOG }[ordinal];
    }
}
