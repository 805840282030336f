package kaos.policy.util;

/**
 * Exception thrown when the policy name is not set.
 */
public class PolicyNameNotSet extends Exception {
	
	/**
	 * Constructs a PolicyNameNotSet.
	 */

	public PolicyNameNotSet()
	{
		// Leaves the message null, so getMessage() returns null for this instance.
		super();
	}

	/**
	 * Constructs a PolicyNameNotSet exception with additional information provided in the
	 * message string.
	 * @param message String providing additional information about the exception.
	 */
	public PolicyNameNotSet(String message)
	{
		super(message);
	}
}
