/*
 * Checked exception with a no-argument constructor and one that passes a detail message to
 * Exception.
 */
package kaos.policy.util;

/**
 * SiteOfEnforcementTypeNotExists : Constructs a SiteOfEnforcementTypeNotExists exception.
 */

public class SiteOfEnforcementTypeNotExists extends Exception 
{

	public SiteOfEnforcementTypeNotExists()
	{
		super();
	}

	public SiteOfEnforcementTypeNotExists(String message)
	{
		super(message);
	}
}
