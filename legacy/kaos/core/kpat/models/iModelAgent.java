package kaos.core.kpat.models;

import java.util.List;

/**
 * KPAT model agent.
 * @see ModelAgent
 */
public interface iModelAgent extends iModelObject {

	/**
	 * Return the agent GUID.
	 * 
	 * @return String
	 */
	public String getGUID();

	/**
	 * Return a list of dependent Guard IDs.
	 * 
	 * @return List
	 */
	public List getGuardIDs();

	/**
	 * Return the parent agent container.
	 * 
	 * @return iModelAgentContainer
	 */
	public iModelAgentContainer getAgentContainer();

	/**
	 * Return the parent execution environment.
	 * 
	 * @return iModelExecEnv
	 */
	public iModelExecEnv getExecEnv();
}
