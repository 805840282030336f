package kaos.ontology.util;

import java.util.List;
import java.util.Set;

import kaos.core.util.Logger;

/**
 * Builder interface for a KAoS ontology class. 
 * Provides the utility methods which can be used conveniently to build a class in an ontology.
 */
public interface KAoSOntClassBuilder extends KAoSOntBuilder{

    /**
     * @return class being described 
     * @throws ValueNotSet if the class value has not been set 
     */
    public String getClassName() throws ValueNotSet;

    /**
     * Sets the main (not disjoint with the others) superclass for the class being described 
     * @param mainSuperClassName full name of the main superclass, if the name is empty the root class will be set
     * @throws ClassNameNotSet if the class name was not set
     */
    public void setMainSuperClass(String mainSuperClassName) throws ClassNameNotSet;

    /**
     * Gets the main (not disjoint with the others) superclass for the class being described 
     * @return full name of the main superclass
     * @throws ValueNotSet if the class value has not been set for this builder
     */
    public String getMainSuperClass() throws ValueNotSet;
    
    /**
     * Adds a superclass to the class being described
     * @param superclassName full name of the new superclass 
     * @throws ClassNameNotSet if the class name was not set
     * @throws DisjointClassWithAlreadyAdded this exception is thrown when while already other class is defined as a superclass of the class being described and the two classes are disjoint 
     */
    public void addSuperlass(String superclassName) throws ClassNameNotSet, DisjointClassWithAlreadyAdded;
    
    /**
     * Removes a superclass declared before from the class being described 
     * @param superclassName full name of the superclass to be removed
     * @throws ClassNotSuperClass if the superclass wanted to be removed isn't a superclass of the class being described
     */
    public void removeSuperclass(String superclassName) throws ClassNotSuperClass;
    
    /**
     * Gets all the superclasses for the class being described
     * @return list of superclasses (full names)
     * @throws ValueNotSet if the class value has not been set for this builder 
     */
    public List<String> getAllSuperclasses() throws ValueNotSet;
    
    /**
     * Gets all the property names for the class being described
     * @return list of property names (full names) for this class 
     */
    public List<String> getPropertyNames();
    
    /**
     * Gives the type of a restriction in the ontology
     * @param restrictionName restriction name to check
     * @return the type of the restriction defined on propType or null if restrictionName has not been defined 
     */
    public String getRestrictionTypeName(String restrictionName);
    
    /**
     * Returns true if the property range is based on class
     * @param propType property type, i.e. the property's full name to check for class/instance based class type
     * @return true if the property range is based on class and false if it is based on instances
     * @throws ValueNotSet if property range has not been set for that property 
     */
    public boolean isPropertyRangeBasedOnClass(String propType) throws ValueNotSet;
        
    /**
     * Sets the range for a property to rangeClass. If the property range is already defined and its type is the same as this one received (i.e. based on class or based
     * on instances) then it can be changed. If it is based on instances ir will be automatically changed to class type. If it is based on another class, the new one
     * will automatically replace the old. It is principally up to the users of this interface to change, prior to calling this method, the range of the property to 
     * that type (instances/class) that is wanted.
     * Rang type can also be set to null so that it is determined according to the 
     * range's instances/class that will be added after this call.
     * @param propType property which range will be set
     * @param rangeClass the full name of the new range
     * @throws ClassNameNotSet if the class name for range was not set
     */
    public void setPropertyRangeClass(String propType, String rangeClass) throws ClassNameNotSet;
    
    /**
     * Sets the range for a property to rangeClass and this restriction through a restiction defined on a named property
     * If the property range is already defined and its type is the same as this one received (i.e. based on class or based
     * on instances) then it can be changed. If it is based on instances ir will be automatically changed to class type. If it is based on another class, the new one
     * will automatically replace the old. It is principally up to the users of this interface to change, prior to calling this method, the range of the property to 
     * that type (instances/class) that is wanted. 
     * @param propType property which range will be set
     * @param rangeClass the full name of the new range
     * @param restrictionType this restiction defined on a named property, might also be null, Restriction
     * @throws ClassNameNotSet if the class name for range was not set
     */
    public void setPropertyRangeClass(String propType, String rangeClass, String restrictionType) throws ClassNameNotSet;

    /**
     * Gets there parent class of the complement class which can be used as range 
     * when the range is set as a complement
     * @param propType the full name of the property which range is being build 
     * @return the full name of parent class of the complement
     */
    public String getComplementParentClassForPropertyRange(String propType);
    
    /**
     * @param propType the full name of the property whose range class is being asked 
     * @return the class which is the basic range for this property; the result is null or empty
     * if there is none used 
     * @throws ValueNotSet if range class type has not been set
     * @throws RangeIsBasedOnInstances if range class type has not been but instances are used as range
     */
    public String getBasePropertyRangeClass(String propType) throws ValueNotSet, RangeIsBasedOnInstances;
    
    /**
     * Gets the current property range class (single possibility is to have only one base range class) for the property 
     * being described
     * @param propType the full name of the property
     * @return the full name of the class that is used as a range for the property
     * @throws ValueNotSet if propType not found among the properties of the class being described 
     */
    public String getCurrentPropertyRangeClass(String propType) throws ValueNotSet;
    
    /**
     * Adds to a property range an instance. If the property range is not already set, thus it is false it will be 
     * considered that instances will be used as a range
     * @param propType property which range will be set, i.e. property's full name
     * @param instanceName full name of the instance 
     * @throws ClassNameNotSet If property to set not found
     * @throws RangeIsBasedOnAClass if property range is class based
     */
    public void addPropertyRangeInstance(String propType, String instanceName) throws ClassNameNotSet, RangeIsBasedOnAClass;

    /**
     * Same as above but applied on the restriction rangeClass. 
     * Adds to a property range an instance. If the property range is not already set, thus it is false it will be 
     * considered that instances will be used as a range
     * @param propType property which range will be set, i.e. property's full name
     * @param instanceName full name of the instance 
     * @param restrictionType this restiction defined on a named property, might also be null, Restriction
     * @throws ClassNameNotSet If property to set not found
     * @throws RangeIsBasedOnAClass if property range is class based
     */
    public void addPropertyRangeInstance(String propType, String instanceName, String restrictionType) throws ClassNameNotSet, RangeIsBasedOnAClass;
        
    /**
     * Removes from the range of the property the instance passed in. If this instance is not found inside the range class then an exception is thrown.
     * If the range class becomes empty as a result of this operation, ANY instance can henceforth be added to its range: the range becomes undefined again.
     * @param propType property which range will be reduced, i.e. property's full name
     * @param instanceName full name of the instance 
     * @throws RangeIsBasedOnAClass if property range is class based
     * @throws InstanceNotInThisRange if the instance is not found inside the range
     */
    public void removePropertyRangeInstance(String propType, String instanceName) throws RangeIsBasedOnAClass, InstanceNotInThisRange;
    
    /**
     * Gets the set of instances used as a range for the propType property
     * @param propType property with instance based range 
     * @return set of instances full names
     * @throws RangeIsBasedOnAClass if property range is class based
     * @throws ValueNotSet if property range has not been set for propType
     */
    public Set<String> getPropertyRangeInstance(String propType) throws ValueNotSet, RangeIsBasedOnAClass;
    
    /**
     * Adds a required value for propType. If the range class already exists then it just declares, whether needed, 
     * that the class is disjoint with the newly added required value, but not with the rest (if any) of the range class. 
     * If the range class is built on circumstances, when a required value is added it is assumed that the range class should be a class
     * so no circumstances for that property can be added any longer.
     * @param propType property which range the class we are working with
     * @param requiredValueName full name of the value (either instance or abstarct class)  
     * @throws ClassNameNotSet if the className for the range has not been set 
     */
    public void addRequiredValueOnProperty(String propType, String requiredValueName) throws ClassNameNotSet;
    
    /**
     * Removes a required value for propType.
     * If the range class is built on circumstances, when a required value is removed it is assumed that the range class should be sticks to a class.
     * If this entailed that the range became empty then the range of the property is henceforth undefined and nothing could be added until a
     * new range is declared. 
     * @param propType property which range should be updated by removing the required value
     * @param requiredValueName full name of the value (either instance or abstarct class) 
     * @throws ClassNameNotSet if the className for the range has not been set 
     * @throws ValueNotSet if this value is not a declared value for propType property's range 
     */
    public void removeRequiredValueOnProperty(String propType, String requiredValueName) throws ClassNameNotSet, ValueNotSet;
    
    /**
     * Creates range which is complement of parentClass
     * @param propType the property whose complement range class we declare
     * @param parentClass the full name of the parent class
     * @throws AlreadyComplement if the range is already a complement
     */
    public void makeRangeComplement(String propType, String parentClass) throws AlreadyComplement;    
    
    /**
     * @param propType the propert whose range type will be checked for being complement 
     * @return true if propType has a complement range
     */
    public boolean isRangeComplement(String propType);

    /**
     * Tries to display the class being built into <code>logger</code> if it is not null
     * @param logger the logger to display into
     * @param logLevel the level of logging
     */
    public void showClass(Logger logger, int logLevel);
    
    /**
     * @return the class which has been built so far described in abstract OWL form;
     * return an empty string in case the class name is not set
     */
    @Override
    public String toString();
    
    /**
     * A class nested in an interface is implicitly public and static. makeRangeComplement declares
     * it for a property whose range is already a complement.
     */
    class AlreadyComplement extends Exception {

        /**
         * Throwable is Serializable; a fixed id keeps the serialized form stable.
         */
        private static final long serialVersionUID = 5022738655337418448L;

        public AlreadyComplement() {
    	    super();
    	}
    	
    	public AlreadyComplement(String s) {
    	    super(s);
    	}    	
    }//class
}//interface KAoSOntClassBuilder
