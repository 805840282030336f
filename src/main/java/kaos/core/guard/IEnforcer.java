/*
 * Receives policy change messages and reports its own name.
 */
package kaos.core.guard;

import kaos.core.util.Msg;

public interface IEnforcer {
	public String getName();
	
	public void receivePolicyChange(Msg pp);
}
