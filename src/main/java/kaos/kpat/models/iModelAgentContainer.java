package kaos.kpat.models;

import java.util.List;

/**
 * KPAT model agent container.
 * @see ModelAgentContainer
 */
public interface iModelAgentContainer extends iModelObject {

	/**
	 * Return a list of dependent Guard IDs.
	 * 
	 * @return List
	 */
	public List getGuardIDs();

	/**
	 * @return ModelAgentList
	 */
	public ModelAgentList getAgents();

	/**
	 * @return iModelExecEnv
	 */
	public iModelExecEnv getExecEnv();
}
