package kaos.kpat.models;

/**
 * KPAT model domain.
 * This interfaces defines the domain object which appears in the KPAT tree.
 * A domain contains a set of hosts.
 * @see ModelDomain
 */
public interface iModelDomain extends iModelObject {

	/**
	 * Return the set of hosts in the domain.
	 * 
	 * @return ModelHostList
	 */
	public ModelHostList getHosts();
}
