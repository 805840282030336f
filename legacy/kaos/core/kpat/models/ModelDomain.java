package kaos.core.kpat.models;

import java.io.Serializable;

/**
 * ModelDomain
 * 
 * Model domain containing a set of hosts.
 */
public class ModelDomain extends ModelObject 
					implements iModelDomain, Serializable {

	// List of hosts defined in the domain.
	private ModelHostList _hosts;

	/**
	 * ModelDomain constructor comment.
	 */
	public ModelDomain(
			String name,
			boolean isGovernable,
			ModelPolicyList policyList,
			ModelHostList hosts) {

		// The domain takes its governable flag directly, unlike hosts and agents, which derive it
		// from whether guard IDs were given.
		super(name, isGovernable, policyList);
		_hosts = hosts;
	}
	/**
	 * @see iModelDomain
	 */
	public ModelHostList getHosts() {
		return _hosts;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return getName();
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	public String getScope() {
		return "Domain";
	}

	/**
	 * Set the list of hosts in the domain.
	 */
	public void setHosts(ModelHostList hosts) {
		// Replaces the set by reference. Clones made earlier keep the set they copied.
		_hosts = hosts;
	}

	/**
	 * @see Object
	 */
	public Object clone() {
		// Policies are deep-copied with new IDs. ModelHostList has no clone override, so the hosts
		// set is shallow and shares the host objects. A null host list throws
		// NullPointerException.
		return new ModelDomain(
				getName(),
				isGovernable(),
				(ModelPolicyList)getPolicies().clone(),
				(ModelHostList)_hosts.clone());
	}
}
