package kaos.kpat.models;

import java.util.List;

/**
 * Interface for a KPAT model execution environment.
 */
public interface iModelExecEnv extends iModelObject {

	/**
	 * Return a list of dependent Guard IDs.
	 * 
	 * @return List
	 */
	public List getGuardIDs();

	/**
	 * @return ModelAgentContainerList
	 */
	public ModelAgentContainerList getAgentContainers();

	/**
	 * @return ModelAgentList
	 */
	public ModelAgentList getAgents();

	/**
	 * @return iModelHost
	 */
	public iModelHost getHost();

}
