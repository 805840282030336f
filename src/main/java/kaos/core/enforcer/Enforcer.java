package kaos.core.enforcer;

import java.util.List;

/**
 * Interface for an enforcer.
 * 
 * An Enforcer is a mechanism that enforces a particular kind
 * of policy on all the agents running in an execution environment.
 * 
 * The Enforcer must be able to receive new policies when they
 * are added into the current environment. It must expose a method
 * with this signature to allow the guard agent to give it the 
 * policies:
 * 
 *    void receivePolicyUpdate(String type, List policies); 
 * 
 * The parameter "type" is the kind of policies that the 
 * enforcer will be receiving.
 */

public interface Enforcer {
	/**
	 * Name by which the guard identifies this enforcer.
	 */
	public String getName();

	/**
	 * Called when policies of kind type are added to the environment; policies holds those of that
	 * kind.
	 */
	public void receivePolicyUpdate(String type, List policies);
}
