package kaos.kpat.models;

/**
 * iModelAttribute is interface to representation of
 * a policy attribute.
 */
public interface iModelAttribute {

	/**
	 * Return the attribute name.
	 * @return String
	 */
	public String getName();
	/**
	 * Sets the policy's attribute name.
	 * @param name The attribute's name.
	 */
	public void setName(String name);
	/**
	 * Is this attribute selected.
	 * This is used to determine if an attribute is included
	 * in a policy instance.
	 * @return boolean
	 */
	public boolean isSelected();
	/**
	 * Sets the attribute's selection state.
	 * This is used to determine if an attribute is included
	 * in a policy instance.
	 * @param selected
	 */
	public void setSelected(boolean selected);
}
