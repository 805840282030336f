package kaos.core.guard;

import kaos.core.enforcer.Enforcer;

/**
 * Generic Interface for a Guard.
 * 
 * A guard is responsible for governing a domain. It must be able
 * to receive various notifications from the Directory Service 
 * and deliver the policies to the appropriate enforcers.
 */

public interface Guard {
	
	/**
	 * Enable a specific enforcer to link up to the guard
	 * 
	 * @return true if the enforcer registration was successful, otherwise false.
	 */
	public boolean registerEnforcer(Enforcer enforcer, String policyType);
	
}
