package kaos.core.kpat.models;

/**
 * KPAT model agent for a domain manager host.
 */
public interface iModelDomainManager extends iModelAgent {

	/**
	 * Get the domain which contains the domain manager.
	 * 
	 * @return ModelDomain
	 */
	public ModelDomain getDMDomain();
	/**
	 * Get the host which contains the domain manager.
	 * 
	 * @return ModelHost
	 */
	public ModelHost getDMHost();
	/**
	 * Get the port which the domain manager is listening to.
	 * 
	 * @return String
	 */
	public String getDMPort();
}
