package kaos.ontology.util;

import java.util.Vector;

/** An interface for class that can construct a DAML Class. 
 *  It is used by both OntoligyElementBuilder and class that can build
 *  classes as SerializableModel or Text only.
 */
public interface DAMLClassBuilder {

	/** Reset the internal state of DAMLClassBuilder, get ready to start over
	 *  a new Class build
	 */
	public void resetClassBuilding();
	
	/** 
	 * @return a SerializableModel representing the DAMLClass being built
	 * @throws BuildingNotCompleted if the builder have not gathered enough
	 * information to build a class yet, or have not finished the building
	 * of the Class.
	 */
	public SerializableDAMLModelImpl getDAMLClass() throws BuildingNotCompleted;
	
	/** 
	 * @return The text representation of the DAMLClass being built
	 * @throws BuildingNotCompleted if the builder have not gathered enough
	 * information to build a class yet, or have not finished the building
	 * of the Class.
	 */
	public String getDAMLClassAsText() throws BuildingNotCompleted;
	
	
	/** Set the Class Name
	 * @param shortClassName the Class name without name space
	 */
	public void setClassName(String shortClassName);
	
	/** Get the Class Name
	 * @return The Class's name
	 * @throws ValueNotSet if the value havn't been set by setClassName
	 */
	public String getClassName() throws ValueNotSet;
	
	/** Add a basic class to the base class list of the class
	 * @param baseClassName the name of the base class
	 */
	public void addBaseClass(String baseClassName) throws ClassNameNotSet, DisjointClassWithAlreadyAdded;
	
	/** Remove a base class from the base class list
	 * @param baseClassName the name of the class to be removed
	 */
	public void removeBaseClass(String baseClassName) throws ClassNotSuperClass;
	
	/** Get the list of the names of all the base classes of the class
	 */
	public Vector getBaseClasses() throws ValueNotSet;
	
	/** Does the range of the input property belong to a class  
	 */
	public boolean isPropertyRangeBasedOnClass(String propertyName) throws ValueNotSet;
	
	/** Set a new class or change an instance based range (which is limited
	 * to 1 instance) to a class based range. 
	 */
	public void setPropertyRangeClass(String propertyName, String propertyClassName) throws ClassNameNotSet;
	
	/** Get the name of the class which will serve as a base of the property range
	 */
	public String getBasePropertyRangeClass(String propertyName) throws ValueNotSet, RangeIsBasedOnInstances;
	
	/** Add an instance to a property range.
	 * @param propertyName Property Name
	 * @param instanceName Instance Name
	 */
	public void addPropertyRangeInstance(String propertyName, String instanceName) throws ClassNameNotSet, RangeIsBasedOnAClass;
	
	/** Remove an instance from a property range.
	 * @param propertyName Property Name
	 * @param instanceName Instance Name
	 */
	public void removePropertyRangeInstance(String propertyName, String instanceName) throws RangeIsBasedOnAClass, InstanceNotInThisRange;
	
	/** Get all the instances that a property's range cover
	 * @param propertyName Property Name
	 * @return an array that list all instances in a property range
	 */
	public String[] getPropertyRangeInstance(String propertyName) throws ValueNotSet, RangeIsBasedOnAClass;
	
	/** Add a postulated environment instance on the property
	 */
	public void addRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet;
	
	/** Remove a postulated environment instance on the property
	 */
	public void removeRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet, ValueNotSet;
	
	/** Make the range of a property as complement of a class. If the range is not preset
	 * the method will make it based on a class that hold the same instances. If the range
	 * is for instances only, parentClassName parameter will be ignored
	 */
	public void makeRangeComplement(String propertyName, String parentClassName) throws AlreadyComplement;
	
	/** Copy Property Range from other Cosnerit Policy
	 */
	public void copyPropertyRangeFromOtherPolicy(DAMLClassBuilder sourcePolicy, String propertyName);
	
	/** Get the parent class of a complement class property. Only works on the property  
	 * that had been setup as complement range
	 * @param propertyName Property Name
	 * @return Parent class of the complement range class
	 * @throws ValueNotSet if property is not complement range, or if there is no value for
	 * the property
	 */
	public String getRangeComplementParentClass(String propertyName) throws ValueNotSet;
	
	/** Check if property have a range which is complement to another
	 * class range
	 */
	public boolean isRangeComplement(String propertyName);
}
