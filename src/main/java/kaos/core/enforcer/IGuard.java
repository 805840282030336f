package kaos.core.enforcer;

import kaos.core.guard.IEnforcer;

/**
 * Interface implemented by all sorts of Guards.
 */

public interface IGuard {

	/**
	 * Enables an enforcer to register itself with the guard
	 * @param enforcer An enforcer object
	 * @param enforcerName String containing the name of enforcer
	 * @return returns true if registration is successful, else false
	 */
	public boolean registerEnforcer(IEnforcer enforcer, String enforcerName);

}
