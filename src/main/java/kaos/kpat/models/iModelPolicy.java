package kaos.kpat.models;

/**
 * This interface defines the information that is required by GUI classes
 * that will be visualizing/manipulating information about a policy.
 *
 */
public interface iModelPolicy {
	/**
	 * Returns the name of this Policy
	 */
	public String getName();
	public ModelAttributeList getAttributeList();
	
	/**
	 * Returns true if this policy is in force
	 */
	public boolean isInForce();
	/**
	 * ModelPolicy starts both flags false whatever the message holds; only these setters change
	 * them.
	 */
	public boolean isFixedSet();
	public boolean isSingleValued();
	
	public void setInForce(boolean b);
	public void setFixedSet(boolean b);
	public void setSingleValued(boolean b);
	
}
