package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * ModelHost
 * 
 * Represents a KPAT model host.
 */
public class ModelHost extends ModelObject implements iModelHost, Serializable {

	// The parent domain
	private ModelDomain _domain;
	// List of contained execution environments.
	private ModelExecEnvList _execEnvs;
	// List of deployed GuardIDs for this host.
	private List _guardIDs;
	// Host IP address
	private String _IP;
	// Host MAC address
	private String _MAC;
	// Host OS
	private String _OS;

	/**
	 * clone method comment.
	 */
	public Object clone() {
		// The guard IDs are copied into a new Vector so the clone does not share the list. A null
		// list stays null.
		Vector guardIDs = null;
		if (_guardIDs != null) {
			guardIDs = new Vector(_guardIDs.size());
			for (int i = 0; i < _guardIDs.size(); i++) {
				guardIDs.addElement(_guardIDs.get(i));
			}
		}
		// Policies and exec envs are deep-cloned, and the parent domain is cloned too. A null exec
		// env list or domain throws NullPointerException.
		return new ModelHost(
				getName(),
				getIP(),
				getMAC(),
				getOS(),
				isGovernable(),
				guardIDs,
				(ModelPolicyList)getPolicies().clone(),
				(ModelExecEnvList)_execEnvs.clone(),
				(ModelDomain)_domain.clone());
	}
	/**
	 * ModelHost constructor comment.
	 */
	public ModelHost(
		String name,
		String IP,
		String MAC,
		String OS, 
		List guardIDs,
		ModelPolicyList policyList,
		ModelExecEnvList execEnvs, 
		ModelDomain domain) {

		// Giving guard IDs is what makes a host governable. The IP, MAC and OS strings are stored
		// exactly as passed.
		this(name, IP, MAC, OS, true, guardIDs, policyList, execEnvs, domain);
	}
	/**
	 * ModelHost constructor comment.
	 */
	public ModelHost(
		String name,
		String IP,
		String MAC,
		String OS, 
		ModelPolicyList policyList,
		ModelExecEnvList execEnvs, 
		ModelDomain domain) {

		// A non-governable host always has a null guard ID list.
		this(name, IP, MAC, OS, false, null, policyList, execEnvs, domain);
	}
	/**
	 * ModelHost constructor comment.
	 */
	private ModelHost(
		String name,
		String IP,
		String MAC,
		String OS, 
		boolean isGovernable,
		List guardIDs,
		ModelPolicyList policyList,
		ModelExecEnvList execEnvs, 
		ModelDomain domain) {

		// The name, governable flag and policies live in ModelObject. The rest are stored by
		// reference.
		super(name, isGovernable, policyList);
		_IP = IP;
		_MAC = MAC;
		_OS = OS;
		_guardIDs = guardIDs;
		_execEnvs = execEnvs;
		_domain = domain;
	}
	/**
	 * getIP method comment.
	 * @see iModelHost
	 */
	public String getIP() {
		return _IP;
	}
	/**
	 * getMAC method comment.
	 * @see iModelHost
	 */
	public String getMAC() {
		return _MAC;
	}
	/**
	 * getOS method comment.
	 * @see iModelHost
	 */
	public String getOS() {
		return _OS;
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	public String getScope() {
		return "Host";
	}
	/**
	 * getGuardIDs method comment.
	 * @see iModelHost
	 */
	public List getGuardIDs() {
		// Null when the host was built without guard IDs.
		return _guardIDs;
	}
	/**
	 * Return the list of execution environments in this host.
	 * 
	 * @return ModelExecEnvList
	 */
	public ModelExecEnvList getExecEnvs() {
		return _execEnvs;
	}
	/**
	 * Return the parent domain.
	 * 
	 * @return iModelDomain
	 */
	public iModelDomain getDomain() {
		// The field is a ModelDomain but is exposed only through the interface type.
		return _domain;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return getName();
	}
}
