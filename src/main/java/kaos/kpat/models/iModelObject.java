package kaos.kpat.models;

/**
 * This interface defines the information that is required by GUI classes
 * that will be visualizing/manipulating information about an observable
 * in the domain/hierarchy.
 */
public interface iModelObject {
	/**
	 * Returns the name of the object.
	 */
	public String getName();

	public String getScope();

	/**
	 * Returns true if this object is a valid governance target and can have
	 * policies set at it
	 */
	public boolean isGovernable();

	/**
	 * Returns the ModelPolicyList that defines a list of ModelPolicy objects
	 * that contain information about Policies targeted at this object.
	 */
	public ModelPolicyList getPolicies();

	/**
	 * Object already supplies toString, so this declaration cannot force implementers to override
	 * it.
	 */
	public String toString();
}
