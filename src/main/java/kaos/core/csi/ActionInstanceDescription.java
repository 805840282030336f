package kaos.core.csi;

/**
* An ActionInstanceDescription is a representation of an instance of an Action class in KAoS. It contains
* a set of properties with their values such as who is the performer of the action. Note that each 
* ActionInstanceDescription can belong to more that one Action type (or class). 
* 
*/

public interface ActionInstanceDescription extends OntInstanceDescription, Cloneable{

	/**
	 * Returns the agent that is acting (perfoming that action).
	 * @return a String that uniquely identifies the agent that is acting (performing the action).
	 */
	public String getActor();
	
	/**
	 * Returns the name of the Action class associated with this instance description.
	 * @return a String value representing the name of the Action class associated with this instance description.
	 */
	public String getActionClassName();

	/**
	 * ActionInstanceDescriptionImpl defaults this to "KAoS", except when its map constructor gets
	 * null properties.
	 */
	public void setConceptMappingName(String externalConceptMapping);

	public String getConceptMappingName();
	
	public void setPropertyPopulatorKey(String propPopulatorKey);
	
	public String getPropertyPopulatorKey();
	
	/**
	 * The return type is narrowed so callers need no cast; ActionInstanceDescriptionImpl returns
	 * null if the copy cannot be built.
	 */
	public ActionInstanceDescription clone();
	
}
