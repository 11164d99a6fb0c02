/*
 * Holds a stretch method together with its numeric parameter array as one serializable value,
 * defaulting to UNITY with two zero parameters. The array reference is stored and returned as
 * given, so callers share it.
 */
package jpl.mipl.util.image.stretch.cassini;

import java.io.Serializable;

public class StretchParameters implements Serializable
{

    private static final long serialVersionUID = 7878852095239959284L;
    protected StretchMethod _stretchMethod = StretchMethod.UNITY;
    protected double[] _params = null;

    public StretchParameters()
    {
        this(StretchMethod.UNITY, new double[] { 0.0, 0.0 });
    }

    public StretchParameters(StretchMethod type, double[] params)
    {
        _stretchMethod = type;
        _params = params;
    }

    public StretchMethod getStretchMethod()
    {
        return _stretchMethod;
    }
    
    public void setStretchMethod(StretchMethod type)
    {
        _stretchMethod = type;
    }

    public double[] getParameters()
    {
        return _params;
    }

    public void setParameters(double[] params)
    {
        _params = params;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(_stretchMethod + "[");
        // Each parameter is prefixed with a comma, so the default prints
        // "UNITY[,param0=0.0,param1=0.0]" plus a newline; a null array throws NullPointerException
        // here.
        for (int i=0; i < _params.length; i++)
            sb.append(",param" + i + "=" + _params[i]);
        sb.append("]\n");
        return sb.toString();
    }
}
