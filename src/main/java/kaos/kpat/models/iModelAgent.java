package kaos.kpat.models;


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
	 * Return the parent agent container.
	 * 
	 * @return iModelAgentContainer
	 */
	public iModelAgentContainer getAgentContainer();

}
