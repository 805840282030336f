package kaos.core.kpat.models;

/**
 * iModelPolicy is interface to representation of
 * a policy listed in the KPAT window.
 */
public interface iModelPolicy {

	/**
	 * Return the policy's name.
	 * @return String
	 */
	public String getName();
	/**
	 * getDomainItemCount
	 * Return the number of items, of which one or more may be selected,
	 * that the policy subject applies to.
	 * @return int
	 */
	public int getDomainItemCount();
	/**
	 * getAttributeList
	 * Return the list of attributes for the policy.
	 * A policy may have multiple attributes.
	 * @return ModelAttributeList
	 */
	public ModelAttributeList getAttributeList();
	/**
	 * Return whether the policy is in force.
	 * @return true if yes.
	 * @return false if not.
	 */
	public boolean isInForce();
	/**
	 * Return whether the policy has a fixed set of items.
	 * @return true if yes.
	 * @return false if not.
	 */
	public boolean isFixedSet();
	/**
	 * Return whether the policy is single valued.
	 * @return true if yes.
	 * @return false if not.
	 */
	public boolean isSingleValued();
	/**
	 * Set whether the policy is in force.
	 * @param value true if yes, false if no.
	 */
	public void setInForce(boolean value);
	/**
	 * Set whether the policy has a fixed set of items.
	 * @param value true if yes, false if no.
	 */
	public void setFixedSet(boolean value);
	/**
	 * Set whether the policy is single valued.
	 * @param value true if yes, false if no.
	 */
	public void setSingleValued(boolean value);
}
