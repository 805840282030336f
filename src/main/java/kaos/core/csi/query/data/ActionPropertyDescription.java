/*
 * Describes an action target as a property, using the property name as the target role and the
 * range name as the target class.
 */
package kaos.core.csi.query.data;

public class ActionPropertyDescription extends OntClassPropertyDescription {

	private static final long serialVersionUID = -485893117626708060L;
	public static final String ADDITIONAL_ACTION_PROPERTY = "AdditionalActionProperty";


	// build from base class
	public ActionPropertyDescription(OntClassPropertyDescription desc) {
		super(desc);
	}

	// build from info
	public ActionPropertyDescription (String targetRoleName, String targetClassName) {
		super (targetRoleName);
		setRangeName(targetClassName);
	}

	public String getTargetRoleName() 
	{
		return getPropertyName();
	}

	public String getTargetClassName() 
	{
		return getRangeName();
	}

	/**
	 * @param relation e.g. MAIN_PROPERTY
	 */
	public void setRelationToActionProperty(String relation) 
	{
		// Any other string leaves the relation unchanged, so it stays MAIN_PROPERTY by default; a
		// null relation throws NullPointerException.
		if (relation.equals(MAIN_PROPERTY) || relation.equals(SECONDARY_PROPERTY) || relation.equals(ADDITIONAL_ACTION_PROPERTY))
			_relationToClass = relation;
	}



}
