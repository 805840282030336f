package kaos.core.csi.policy.enforcement;

/**
 * Describes exceptions encountered when trying to instantiate an EnforcerImpl
 * 
 * 
 *
 */
public class EnforcerInstantiationException extends Exception 
{
	/**
	 * A fixed value keeps serialized instances readable across rebuilds. Change it only with an
	 * incompatible change to the class.
	 */
	private static final long serialVersionUID = 1114820382139539073L;

	/**
	 * Construct an EnforcerInstantiationException
	 */
	public EnforcerInstantiationException()
	{
		super();
	}

	/**
	 * Construct an EnforcerInstantiationException
	 * @param s A String explaining the exceptional circumstances
	 */
	public EnforcerInstantiationException( String s ) 
	{
		super(s);
	}
}
