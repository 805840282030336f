package kaos.core.kpat.models;

import java.io.Serializable;

/**
 * Implementation of a generic domain item.
 * A domain item is a host, execution environment, agent container or agent.
 */
public abstract class ModelObject 
		implements iModelObject, Serializable, Comparable { 

	// The item name.
	protected String _name;
	// Is this object governable
	protected boolean _isGovernable;

	/**
	 * getName method comment.
	 * @see iModelObject
	 */
	public String getName() {
		return _name;
	}
	/**
	 * isGovernable method comment.
	 * @see iModelObject
	 */
	public boolean isGovernable() {
		return _isGovernable;
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	abstract public String getScope();
	/**
	 * Implementation of the Comparable interface
	 * @see Comparable
	 */
	public int compareTo(Object obj) {
		if (obj instanceof ModelObject) {
			ModelObject o = (ModelObject)obj;
			// Orders by name. A null name on this object throws NullPointerException.
			return getName().compareTo(o.getName());
		} else {
			// Objects that are not ModelObject compare as equal, so sorting a mixed collection
			// does not throw.
			return 0;
		}
	}
	/** 
	 * Return a reference to the list of ModelPolicy objects deployed
	 * to this object.
	 * @return ModelPolicyList
	 */
	public ModelPolicyList getPolicies() {
		return _policyList;
	}
	/**
	 * toString method comment.
	 * @see iModelObject
	 */
	abstract public String toString();
	/**
	 * Create a ModelObject
	 * @param String The object name.
	 * @param boolean Governable or not.
	 * @param ModelPolicyList List of policies deployed to this object.
	 */
	public ModelObject(
			String name,
			boolean isGovernable,
			ModelPolicyList policyList) {

		// No argument is checked. A null policy list is stored as given, and clone on subclasses
		// would then fail.
		_name = name;
		_isGovernable = isGovernable;			
		_policyList = policyList;
	}
	// List of policies deployed to this object.
	protected ModelPolicyList _policyList;
}
