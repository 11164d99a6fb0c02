/*
 * Holds a two-dimensional integer sample grid, indexed [line][sample], together with a Histogram
 * built from it. Values or a value range to ignore can be passed to the histogram. The array is
 * kept by reference, not copied.
 */
package jpl.mipl.util.image.stretch.cassini;

import java.io.Serializable;

public class DataPlane implements Serializable 
{
    private static final long serialVersionUID = 8177853072271881874L;
    private int[][] _origData = null;
    private Histogram _histogram = null;
    private int _dataWidth = 0;
    private int _dataHeight = 0;

    public DataPlane() {}

    public DataPlane(int[][] data)
    {
        this(data, null, null);
    }

    public DataPlane(int[][] orig,int[] ignoreValues, int[] ignoreRange) 
    {

        // Width comes from the first row, so the array must be non-null with at least one row; an
        // empty outer array throws ArrayIndexOutOfBoundsException.
        _dataWidth = orig[0].length;
        _dataHeight = orig.length;
        _origData = orig; // keep original for things like statistical
                          // functions
        _histogram = new Histogram();

        // Ignore settings are handed to the histogram before setData so they are already in place
        // when it receives the data.
        if (ignoreValues != null)
            _histogram.setIgnoreValues(ignoreValues);
        if (ignoreRange != null)
            _histogram.setIgnoreRange(ignoreRange);

        _histogram.setData(_origData);
    }


    public int[][] getOrigData() 
    {
        return _origData;
    }

    public int getWidth() 
    {
        return _dataWidth;
    }

    public int getHeight() 
    {
        return _dataHeight;
    }

    public Histogram getHistogram() 
    {
        return _histogram;
    }

    public void setHistogram(Histogram histogram) 
    {
        _histogram = histogram;
    }

    @Override
    public String toString() 
    {

        // Needs data from an array constructor; after the no-argument constructor _origData is
        // null.
        StringBuffer sb = new StringBuffer();
        sb.append("  Data size: [lines][samps] ");
        sb.append("[" + _origData.length + "]");
        sb.append("[" + _origData[0].length + "]");
        sb.append("  Histogram: " + "\n");
        sb.append(_histogram);
        return sb.toString();
    }
}
