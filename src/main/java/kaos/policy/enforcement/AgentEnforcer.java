package kaos.policy.enforcement;

import kaos.core.csi.policy.enforcement.Enforcer;

/**
 * An enforcer that acts for one agent. When the guard registers such an enforcer it also
 * registers the agent it belongs to.
 */
public interface AgentEnforcer extends Enforcer {

	/** @return the id of the agent this enforcer acts for, null if it has none yet */
	public String getAgentId();

	/** @return the nickname of the agent this enforcer acts for */
	public String getAgentName();
}
