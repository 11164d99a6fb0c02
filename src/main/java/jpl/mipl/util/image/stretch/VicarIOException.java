package jpl.mipl.util.image.stretch;

public class VicarIOException extends Exception
{
	private static final long serialVersionUID = -3216598317463519502L;

	/** Construct a VicarIOException with the specified detail message.
	 * @param s the detail message.
	 */
	public VicarIOException (String s)
	{
		super (s);
	}

	/** Construct a VicarIOException with a nested exception.
	 * @param t the nested exception
	 */
	public VicarIOException (Throwable t)
	{
		super(t);
	}
}
