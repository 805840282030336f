package kaos.core.csi.query.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.classification.ClassifierException;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.ontology.classifier.GenericOntClassifier;
import kaos.policy.util.SerializableOntDescription;
import kaos.xmlschema.classifier.XMLSchemaClassifier;

/**
 * Describes an ontology class using the following:
 * <ul>
 * <li> The main type of ontology class.
 * <li> A possibly empty set of parent classes.
 * <li> A set of properties.
 * </ul>
 */
public class OntClassDescription implements SerializableOntDescription
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name of this ontology class.
	 */
	private String _className = null;

	/**
	 * A set of types to this ontology class.
	 */
	private Set<String> /* of String */ _classTypes = null;
	
	/* 
	 * A set of subclasses of this ontology class.
	 */
	private Set<String> /*of String */ _classSubclasses = null;

	/**
	 * A map of ontological properties sorted by their name
	 */
	protected Map<String, OntClassPropertyDescription> _classProperties = null;

	/**
	 * A map of ontological properties sorted by the names of their ranges
	 */
	private Map<String, List<OntClassPropertyDescription>> _classRangeToProperties = null;

	/* 
	 * A list of parents classes of this class
	 */
	private Map<String, OntClassDescription> _classSuperclasses = null;

	/**
	 * All collections start empty, never null, so the lookups below can run before anything is
	 * added.
	 */
	public OntClassDescription (String className)
	{
		_className = className;

		_classTypes = new HashSet<String> ();
		_classSubclasses = new HashSet<String> ();
		_classProperties = new Hashtable<String, OntClassPropertyDescription> ();
		_classRangeToProperties = new Hashtable<String, List<OntClassPropertyDescription>> ();
		_classSuperclasses = new Hashtable<String, OntClassDescription> ();
	}

	public String getClassName ()
	{
		return _className;
	}

	/**
	 * Set superclass (usually referred as the main type).
	 * 
	 * @param superClassName the name of the main type of this class.
	 */
	public void setMainSuperClassName (String superClassName)
	{
		// The types are rebuilt in insertion order with the main type first, so
		// getMainSuperClassName returns it even after further types are added.
		Set<String> types = new LinkedHashSet<String> ();
		types.add (superClassName);
		types.addAll (_classTypes);
		_classTypes = types;
	}

	public String getMainSuperClassName ()
	{
		if (_classTypes.isEmpty ())
			return null;
		// Once a main type is set, the types keep insertion order and the main type is first.
		return (String) _classTypes.toArray ()[0];
	}

	/**
	 * Sets the types of this class, usually an unorderer list of parent classes.
	 * 
	 * @param classTypes - a collections of the type names to add
	 */
	public void setClassTypes (List<String> classTypes)
	{
		// Adds to the existing types and never clears them; a null list throws
		// NullPointerException.
		_classTypes.addAll (classTypes);
	}

	public Set<String> getClassTypes ()
	{
		return _classTypes;
	}


	public void updateClassSubclasses(String className, Set<String> classSubclasses) 
	{
		// Ignored unless the name matches this class, so subclass sets meant for another class are
		// not applied by mistake.
		if (!_className.equals(className))
			return;
		// Stores the given set itself; passing null makes getSubclasses return null, which
		// matchInstanceWithClass checks for.
		this._classSubclasses = classSubclasses;
	}
	public Set<String> getSubclasses() 
	{		
		return _classSubclasses;
	}

	/**
	 * <p>
	 * Not implemented yet!
	 * </p>
	 * 
	 * @param classOrPropertyName
	 * @param annotationName
	 * @param annotationValue
	 */
	public void setAnnotationFor (
			String classOrPropertyName,
			String annotationName,
			String annotationValue)
	{
	}

	/**
	 * <p>
	 * Not implemented yet!
	 * </p>
	 * 
	 * @param classOrPropertyName
	 * @param annotationName
	 */
	public String getAnnotationFor (
			String classOrPropertyName,
			String annotationName)
	{
		return null;
	}

	/**
	 * Adds a property to this class.
	 * 
	 * @param classProperty
	 */
	public void addProperty (OntClassPropertyDescription classProperty)
	{
		String propertyName = classProperty.getPropertyName ();

		// A property with the same name replaces the earlier one in this map, but the earlier
		// entry stays in the range index below.
		_classProperties.put (propertyName, classProperty);

		String parentRange = classProperty.getParentRangeName ();

		// Only properties with a parent range are indexed by range, so updateInstancesForClass
		// never reaches properties without one.
		if (parentRange != null)
		{
			if (_classRangeToProperties.get (parentRange) == null)
				_classRangeToProperties.put (
						parentRange,
						new ArrayList<OntClassPropertyDescription> ());

			_classRangeToProperties.get (parentRange).add (classProperty);
		}
	}

	public void removeProperty (String propertyName)
	{
		OntClassPropertyDescription classProperty = _classProperties.remove (propertyName);

		if (classProperty == null)
			return;

		String parentRange = classProperty.getParentRangeName ();

		// Removes by identity from the range list, so the index stays in step with the name map.
		if (parentRange != null && _classRangeToProperties.get (parentRange) != null)
			_classRangeToProperties.get (parentRange).remove (classProperty);
	}

	/**
	 * Gets the property description.
	 * 
	 * @param propertyName
	 * @return The property description.
	 */
	public OntClassPropertyDescription getProperty (String propertyName)
	{
		return _classProperties.get (propertyName);
	}

	/**
	 * Returns the list of all the properties for this class.
	 * 
	 * @return collection of <code>OntClassPropertyDescription</code> objects.
	 */
	public Collection<OntClassPropertyDescription> getAllProperties ()
	{
		// A live view of the map, so adding or removing properties while iterating it can fail.
		return _classProperties.values();
	}

	/**
	 * Returns the number of properties for this class.
	 * 
	 * @return number of properties.
	 */
	public int numberOfProperties ()
	{
		return _classProperties.keySet().size();
	}

	/**
	 * Gets the set of all the property names of this class.
	 * 
	 * @return set of property names, as <code>String</code> objects.
	 */
	public Set<String> getPropertyNames ()
	{
		// A live key set: removing a name from it also removes the property from the name map, but
		// not from the range index.
		return _classProperties.keySet ();
	}

	/**
	 * Tests the presence of a property in this class.
	 * 
	 * @param propertyName the name of the property to test.
	 * @return true if <code>propertyName</code> is an existing property of this class, false otherwise.
	 */
	public boolean isPropertyPresent (String propertyName)
	{
		return _classProperties.keySet ().contains (propertyName);
	}

	/**
	 * Gets the set of all the instance names associated with a property of this class.
	 * 
	 * @param propertyName the name of the property
	 * @return set of instances, as <code>String</code> objects.
	 */
	public Set<String> getInstancesForProperty (String propertyName)
	{
		OntClassPropertyDescription property = _classProperties.get (propertyName);

		if (property != null)
			return property.getAllInstances ();

		// Null for an unknown property, not an empty set.
		return null;
	}

	/**
	 * Gets the set of property names and sub-names for this class description.
	 * 
	 * @return the union of property and sub-property names for this class.
	 */
	public List<String> getPropretiesOfInterest ()
	{
		List<String> interestingProperties = new ArrayList<String> ();

		for (String propertyName : _classProperties.keySet ())
		{
			OntClassPropertyDescription property = getProperty (propertyName);

			// The result is a List, so a name that is both a property and a sub-property of
			// another appears twice.
			interestingProperties.add (propertyName);

			if (property.getAllSubpropertyNames () != null)
				interestingProperties.addAll (property.getAllSubpropertyNames ());
		}

		return interestingProperties;
	}

	/**
	 * Gets the set of classes associated as the range of a property
	 * 
	 * @return list of strings representing ontology classes
	 */
	public List<String> getClassRangesOfInterest ()
	{
		List<String> interestingClasses = new ArrayList<String> ();

		for (String propertyName : _classProperties.keySet ())
		{
			OntClassPropertyDescription property = getProperty (propertyName);

			String propertyParentRange = property.getParentRangeName ();

			// One entry per property, so a range shared by two properties is listed twice.
			if (propertyParentRange != null)
				interestingClasses.add (propertyParentRange);
		}

		return interestingClasses;
	}

	/**
	 * Gets the types of this class.
	 * 
	 * @return list of strings representing ontology classes
	 */
	public List<String> getActionSubclassesOfInterest ()
	{
		List<String> interestingSubclasses = new ArrayList<String> ();
		// A copy, so callers can change the list without touching the class types.
		interestingSubclasses.addAll (_classTypes);

		return interestingSubclasses;
	}

	
	/**
	 * Updates the sub-properties associated with a property in this ontology description.
	 * 
	 * @param propertyName name of the property
	 * @param subpropertyNames collection of sub-property names of this property
	 */	
	public void updateSubpropertyNamesForProperty (
			String propertyName,
			Collection<String> subpropertyNames)
	{
		OntClassPropertyDescription property = _classProperties.get (propertyName);

		if (property != null)
			property.updateSubpropertyNames (propertyName, subpropertyNames);
	}

	
	/**
	 * Updates the instances associated with every property in this ontology description that has range as in <code>rangeName</code>.
	 * 
	 * @param rangeName name of the property range
	 * @param instances collection of names of instances
	 */	
	public void updateInstancesForClass (
			String rangeName,
			Collection<String> instances)
	{
		// Finds every property whose parent range is rangeName; properties are indexed here only
		// by parent range, through addProperty.
		List<OntClassPropertyDescription> ranges = _classRangeToProperties.get (rangeName);

		if (ranges == null) return;

		for (OntClassPropertyDescription range : ranges)
			range.updateInstances (instances);
	}

	public String toString ()
	{
		StringBuffer sbuf = new StringBuffer ();

		sbuf.append ("\n Class Name: ");
		sbuf.append (getClassName ());
		sbuf.append ("\n Class Types: [" + _classTypes.size () + "]");

		if (_classTypes.size () > 0)
			sbuf.append ("\t first type = " + _classTypes.toArray ()[0]);

		sbuf.append ("\n with properties: \n");

		for (String property : _classProperties.keySet ())
		{
			sbuf.append (property + " ");
			sbuf.append (_classProperties.get (property));
			sbuf.append ("\n");
		}

		return sbuf.toString ();
	}


	/**
	 * Method to find out if this description is matching a given instance.
	 * 
	 * @param iDesc - OntInstanceDescription object to test
	 * @param notFoundProps - receives the names of the class properties the instance has no values for
	 * @return 0 if the instance matches, 1 if it does not match, 2 if it matches
	 * but some properties were not found in the instance
	 */
	public int matchInstanceWithClass (OntInstanceDescription iDesc, Set<String> notFoundProps)
	{
		// Becomes 1 once any optional property is missing a value, which turns a match into result
		// 2.
		int hasNotFoundProps = 0;

		// A private set is used when the caller passes none, so missing names are collected but
		// not returned.
		if (notFoundProps == null) 
			notFoundProps = new HashSet<String> ();

		String instanceFirstTypeName = iDesc.getFirstType ();
		// The instance must have one of this class's types or one of its subclasses as its first
		// type; otherwise the result is 1 at once, before properties are checked.
		if (!getClassTypes ().contains (instanceFirstTypeName))
		{
			if (getSubclasses() == null) 
				return 1;
			
			if (!getSubclasses ().contains (instanceFirstTypeName))
				return 1;
		}

		Collection<OntClassPropertyDescription> classProperties = getAllProperties (); 		

		for (OntClassPropertyDescription cPropDesc : classProperties)
		{
			OntPropertyDescription instanceProp = iDesc.getProperty (cPropDesc.getPropertyName ());

			// When the instance lacks the property itself, the first sub-property it does have
			// stands in for it.
			if (instanceProp == null && cPropDesc.getAllSubpropertyNames () != null)
				for (String subpropertyName : cPropDesc.getAllSubpropertyNames ())
				{
					instanceProp = iDesc.getProperty (subpropertyName);
					if (instanceProp != null) break;
				}

			if (instanceProp == null || instanceProp.getValues ().isEmpty ()) 
			{
				// A someValuesFrom restriction needs at least one value, so a missing value fails
				// the whole match; any other restriction only marks the property as not found.
				if (cPropDesc.getRangeRestrictionType ().equals ("SomeValuesFromRestriction"))
					return 1;

				hasNotFoundProps = 1;
				notFoundProps.add (cPropDesc.getPropertyName ());

				continue;
			}

			// Any property whose values do not match ends the check with 1, even if others were
			// not found.
			if (!matchInstanceProperty (cPropDesc, instanceProp))
				return 1;
		}

		if (hasNotFoundProps == 1)
			return 2;

		return 0;
	}



	/**
	 * Counts how many instance values fall in the property range, then decides by the complement
	 * flag. Example: 3 values with 2 matching is neither all nor none, so the result is true only
	 * for a someValuesFrom restriction.
	 */
	private boolean matchInstanceProperty (
			OntClassPropertyDescription cPropDesc,
			OntPropertyDescription iProp)
	{
		if (cPropDesc == null || iProp == null)
			return false;

		Set<String> classInstances = cPropDesc.getAllInstances ();

		int matchPercentage = 0;

		for (String iValue : iProp.getValues ())
		{
			// Datatype values are checked against the XML schema of the property, never against
			// the instance list.
			if (cPropDesc.isDatatypeProperty ())
			{
				InstanceClassifier classifier = XMLSchemaClassifier.getInstance ();

				String className = cPropDesc.getParentRangeName ();
				Object instanceInfo = iProp.getValueDescForValue (iValue);

				try
				{ // match rdf datatype description with xml schema
					if (classifier.classify (className, cPropDesc.getSchema (), iValue, instanceInfo))
						matchPercentage++;
				}
				catch (ClassifierException e)
				{
					// A classifier error counts as a failed match, not as a value that is skipped.
					return false;
				}

				continue;
			}

			Object iValueDesc = iProp.getValueDescForValue (iValue);

			// A value already listed as an instance of the range matches without being classified.
			if (classInstances.contains (iValue))
			{
				matchPercentage++;
				continue;
			}

			// A value that is not listed and has no description is neither counted nor rejected,
			// so it only lowers the count.
			if (iValueDesc != null)
			{ // value not found in the instance list of the range class - classify it

				InstanceClassifier classifier = null;

				String rangeClassName = cPropDesc.getParentRangeName ();

				if (CSIFactory.getClassifierManagement () != null)
					classifier = CSIFactory.getClassifierManagement ().getClassifier (rangeClassName);

				// With no registered classifier for the range, the generic classifier is used, so
				// classification always runs.
				if (classifier == null) // revert to generic KAoS classifier
					classifier = GenericOntClassifier.getInstance ();

				try
				{
					if (classifier.classify (rangeClassName, cPropDesc.getRangeClassDesc (), iValue, iValueDesc))
						matchPercentage++;
				}
				catch (ClassifierException e)
				{
					return false;
				}
			}
		}

		// Not a complement: every value must match. Complement: no value may match. With no values
		// the count is 0, which equals the size, so the non-complement branch returns true first.
		if (!cPropDesc.isComplement ())
		{
			if (matchPercentage == iProp.getValues ().size ())
				return true;

			if (matchPercentage == 0)
				return false;
		}
		else
		{
			if (matchPercentage == 0)
				return true;

			if (matchPercentage == iProp.getValues ().size ())
				return false;
		}

		if (cPropDesc.getRangeRestrictionType ().equals ("SomeValuesFromRestriction"))
			return true;

		return false;
	}

}
