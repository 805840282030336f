package kaos.core.csi.policy.enforcement;

/**
 * Describes exceptions encountered when trying to initialize an EnforcerImpl
 * 
 * 
 */
public class EnforcerInitializationException extends Exception 
{	
	/**
	 * A fixed value keeps serialized instances compatible across rebuilds. Change it only if the
	 * serialized form changes.
	 */
	private static final long serialVersionUID = 8741244647844089142L;

/**
	 * Construct an EnforcerInitializationException
	 */
	public EnforcerInitializationException()
	{
		super();
	}

	/**
	 * Construct an EnforcerInitializationException
	 * @param s A String explaining the exceptional circumstances
	 */
	public EnforcerInitializationException( String s ) 
	{
		super(s);
	}
}
