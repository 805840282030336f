package kaos.policy.util;

/**
 * Exception thrown if a priority is not valid.
 */
public class PriorityNotValid extends Exception {
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public PriorityNotValid()
	{
		super();
	}

	public PriorityNotValid(String message)
	{
		super(message);
	}
}
