package kaos.policy.util;

/**
 * Exception thrown if a policy's  modality type does not exist.
 */
public class SpecifiedModalityTypeNotExists extends Exception {
	
	/**
	 * Constructs a SpecifiedModalityTypeNotExists.
	 */

	public SpecifiedModalityTypeNotExists()
	{
		// Leaves the message null, so getMessage() returns null for this instance.
		super();
	}

	/**
	 * Constructs a SpecifiedModalityTypeNotExists exception with an additional information string. 
	 */
	public SpecifiedModalityTypeNotExists(String message)
	{
		super(message);
	}
}
