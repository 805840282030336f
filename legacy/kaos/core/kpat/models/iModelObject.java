package kaos.core.kpat.models;

/**
 * Interface for KPAT model object.
 */
public interface iModelObject {

	/**
	 * Return the object name.
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * Is the object governable.
	 * 
	 * @return  True if the object is governable
	 */
	public boolean isGovernable();

	/**
	 * Return the object scope.  This is used when the object is 
	 * subject of a policy.
	 *  
	 * @return String
	 */
	public String getScope();

	/**
	 * Return the list of policies deployed to this object.
	 * 
	 * @return ModelPolicyList
	 */
	public ModelPolicyList getPolicies();

	/**
	 * toString method.
	 * 
	 * @see Object
	 */
	public String toString();
}
