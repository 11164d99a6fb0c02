package jpl.mipl.util.image.stretch;

public class StretchException extends Exception
{
	private static final long serialVersionUID = 6850865640068590378L;

	/** Construct a StretchException with no detail message. */
	public StretchException() {}

	/** Construct a StretchException with the specified detail message.
	 * @param s the detail message.
	 */
	public StretchException (String s)
	{
		super (s);
	}

	/** Construct a StretchException with a nested exception.
	 * @param t the nested exception
	 */
	public StretchException (Throwable t)
	{
		super(t);
	}
}
