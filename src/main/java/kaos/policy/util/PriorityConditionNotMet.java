package kaos.policy.util;

/**
 * Exception thrown if a priority condition is not met.
 */
public class PriorityConditionNotMet extends Exception {
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public PriorityConditionNotMet()
	{
		super();
	}

	public PriorityConditionNotMet(String message)
	{
		super(message);
	}
}
