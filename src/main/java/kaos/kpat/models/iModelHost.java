package kaos.kpat.models;

import java.util.List;

/**
 * KPAT model host.
 * @see ModelHost
 */
public interface iModelHost extends iModelObject {

	/**
	 * Return the list of ExecEnv objects;
	 * 
	 * @return ModelExecEnvList
	 */
	public ModelExecEnvList getExecEnvs();

	/**
	 * Return the parent domain object.
	 * 
	 * @return iModelDomain
	 */
	public iModelDomain getDomain();

	/**
	 * Return the guard IDs deployed to this host.
	 * @return List
	 */
	public List getGuardIDs();
	/**
	 * Return the host IP.
	 * 
	 * @return String
	 */
	public String getIP();
	/**
	 * Return the host MAC.
	 * 
	 * @return String
	 */
	public String getMAC();
	/**
	 * Return the host OS.
	 * 
	 * @return String
	 */
	public String getOS();
}
