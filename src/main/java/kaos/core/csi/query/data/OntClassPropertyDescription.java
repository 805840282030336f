package kaos.core.csi.query.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.extension.state.StateManager;
import kaos.core.csi.extension.state.StateManagerImpl;
import kaos.xmlschema.util.XMLSchemaBuilder;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

/**
 * Describes a property associated with a class in an ontology model.
 * 
 */
public class OntClassPropertyDescription implements Serializable
{
	private static final long serialVersionUID = 3704104206562318307L;

	/**
	 * Allowed values of _relationToClass; ActionPropertyDescription adds a third.
	 */
	public static final String MAIN_PROPERTY = "MainProperty";
	public static final String SECONDARY_PROPERTY = "SecondaryProperty";

	private String _propertyName = null;

	private String _propertyRangeName = null;
	private OntClassDescription _rangeClass = null;
	private String _parentRangeName = null;

	private boolean _isComplement = false;
	private String _restrictionType = null;

	private Set<String> _instances;
	private Map<String, Object> _instanceDescriptions;

	private Set<String> _subProperties;

	private boolean _isDataContext = false;
	private List<String> _xmlSchema;
	private boolean _isFunctional = false;

	protected String _relationToClass = MAIN_PROPERTY;

	public OntClassPropertyDescription (String propertyName)
	{
		_propertyName = propertyName;
		_instances = new HashSet<String> ();
		_instanceDescriptions = new Hashtable<String, Object> ();
		_subProperties = new HashSet<String> ();
	}
	
	/**
	 * A shallow copy: the instance set, description map, sub-property set and schema list are
	 * shared with prop, so changing them through one changes the other.
	 */
	public OntClassPropertyDescription (OntClassPropertyDescription prop)
	{
		this (prop._propertyName);

		_propertyRangeName = prop._propertyRangeName;
		_rangeClass = prop._rangeClass;

		_parentRangeName = prop._parentRangeName;

		_isComplement = prop._isComplement;
		_restrictionType = prop._restrictionType;

		_instances = prop._instances;
		_instanceDescriptions = prop._instanceDescriptions;
		_subProperties = prop._subProperties;

		_isDataContext = prop._isDataContext;
		_xmlSchema = prop._xmlSchema;

		_isFunctional = prop._isFunctional;

		_relationToClass = prop._relationToClass;
	}

	public String getPropertyName ()
	{
		return _propertyName;
	}

	public void setRangeName (String rangeName)
	{
		_propertyRangeName = rangeName;
	}

	public String getRangeName ()
	{
		return _propertyRangeName;
	}

	public OntClassDescription getRangeClassDesc ()
	{
		return _rangeClass;
	}

	public void setRangeClassDesc (OntClassDescription rangeClassDesc)
	{
		_rangeClass = rangeClassDesc;
	}

	public void setParentRangeName (String rangeName)
	{
		_parentRangeName = rangeName;
	}

	public String getParentRangeName ()
	{
		return _parentRangeName;
	}

	public void setComplement (boolean isComplement)
	{
		_isComplement = isComplement;
	}

	public boolean isComplement ()
	{
		return _isComplement;
	}

	public void setDatatypeProperty (boolean isDataProperty)
	{
		_isDataContext = isDataProperty;
	}

	public boolean isDatatypeProperty ()
	{
		return _isDataContext;
	}

	public void setFunctionalProperty ()
	{
		_isFunctional = true;
	}

	public boolean isFunctionalProperty ()
	{
		return _isFunctional;
	}

	public void setRelationToActionProperty (String relationToClass)
	{
		// Other values are ignored and the relation stays as it was; a null value throws
		// NullPointerException.
		if (relationToClass.equals (MAIN_PROPERTY) || relationToClass.equals (SECONDARY_PROPERTY))
			_relationToClass = relationToClass;
	}

	public String getRelationToActionProperty ()
	{
		return _relationToClass;
	}

	/**
	 * Tests the presence of an instance in the allowed property value set.
	 * 
	 * @param value the value to test
	 * @return true if <code>value</code> is an instance name associated to this property.
	 */
	public boolean isInstancePresent (Object value)
	{
		return _instances.contains (value);
	}

	/**
	 * Adds a new instance name to the allowed property value set.
	 * 
	 * @param value an instance name of this property.
	 */
	public void addInstance (String value)
	{
		// Empty names are not stored, so the instance set never holds an empty string through this
		// method.
		if (value instanceof String && value.equals (""))
			return;

		_instances.add (value);
	}

	/**
	 * Adds a collection of instance names to the allowed property value set.
	 * 
	 * @param values a collection of instance names of this property.
	 */
	public void addMultipleInstances (Collection<String> values)
	{
		// Unlike addInstance, empty names are not filtered out here.
		_instances.addAll (values);
	}

	public void setMultipleInstances (Collection<String> values)
	{
		// Replaces the set with a copy of the values, so a set shared with a copy of this
		// description is no longer shared.
		_instances = new HashSet<String> (values);
	}
	
	public void updateInstances (Collection<String> values)
	{
		// A new set, not a clear, so copies made with the copy constructor keep their old
		// instances.
		_instances = new HashSet<String>();
		_instances.addAll (values);

	}


	public void addInstanceDescription (String instanceName, Object instanceDescription)
	{
		_instanceDescriptions.put (instanceName, instanceDescription);
	}

	/**
	 * @return The instances added to this property.
	 */
	public Set<String> getAllInstances ()
	{
		// Returns the live set itself, so callers can change this property's instances through it.
		Set<String> allInstances = _instances;

		if (_rangeClass != null)
		{
			OntClassPropertyDescription subpropDesc = null;

			if (subpropDesc != null)
			{
				OntClassDescription subpropRange = subpropDesc.getRangeClassDesc ();

				if (subpropRange != null)
					return ((StateManager) StateManagerImpl.getInstance ()).getSubjectWithState (subpropRange);
			}
		}

		return allInstances;
	}

	/**
	 * Adds a set of sub-property names to this property description.
	 * 
	 * @param subpropertiesNames set of sub property names.
	 */
	public void addSubpropertyNames (Collection<String> subpropertiesNames)
	{
		_subProperties.addAll (subpropertiesNames);
	}

	/**
	 * Updates the sub-property names of this property.
	 * 
	 * @param parameterName the name of the property
	 * @param subpropertiesNames set of sub-property names
	 */
	public void updateSubpropertyNames (
			String parameterName,
			Collection<String> subpropertiesNames)
	{
		// Replaces the sub-properties only when the name is this property or one of its
		// sub-properties; other names are ignored.
		if (_propertyName.equals (parameterName) || _subProperties.contains (parameterName))
		{
			// Cleared in place, so copies that share the set see the change.
			_subProperties.clear ();
			_subProperties.addAll (subpropertiesNames);
		}
	}

	/**
	 * Gets all the sub-property names associated with this property description
	 * 
	 * @return set of property names.
	 */
	public Set<String> getAllSubpropertyNames ()
	{
		return _subProperties;
	}

	/**
	 * Tests the presence of <code>parameterName</code> into the set of sub-properties of this property description.
	 * 
	 * @param parameterName
	 * @return true if <code>parameterName</code> is already present into the set of sub-properties associated of this property description, false otherwise.
	 */
	public boolean isSubpropertyPresent (String parameterName)
	{
		return _subProperties.contains (parameterName);
	}

	/**
	 * Gets a description associated with an instance name.
	 * 
	 * @param instanceName the name of the instance.
	 * @return instance description, if any.
	 */
	public OntInstanceDescription getInstanceDescription (String instanceName)
	{
		// A null name returns the first stored value that is an OntInstanceDescription, in
		// hash-map order, so with several the choice is not fixed.
		if (instanceName == null)
		{
			Iterator<Object> iter = _instanceDescriptions.values ().iterator ();

			while (iter.hasNext ())
			{
				Object obj = iter.next ();
				if (obj instanceof OntInstanceDescription)
					return (OntInstanceDescription) obj;
			}

			return null;
		}

		Object obj = _instanceDescriptions.get (instanceName);

		// Values of other types are stored but never returned from here.
		if (obj instanceof OntInstanceDescription)
			return (OntInstanceDescription) obj;

		return null;
	}

	public void removeInstance (Object value)
	{
		_instances.remove (value);
	}

	public void removeInstanceDescription (String key)
	{
		_instanceDescriptions.remove (key);
	}

	public void removeMultipleInstances (Collection<String> values)
	{
		_instances.removeAll (values);
	}

	public void removeAllInstances ()
	{
		_instances = new HashSet<String> ();
	}

	public void removeAllInstanceDescriptions ()
	{
		_instanceDescriptions = new Hashtable<String, Object> ();
	}

	public void setRangeRestrictionType (String restrictionType)
	{
		_restrictionType = restrictionType;
	}

	public String getRangeRestrictionType ()
	{
		return _restrictionType;
	}

	public void setSchema (List<String> schema)
	{
		// Null or empty schemas are ignored, so an existing schema cannot be cleared this way and
		// isSchemaSet stays true once set.
		if (schema == null || schema.isEmpty ())
			return;

		this._xmlSchema = schema;
	}

	public boolean isSchemaSet ()
	{
		if (_xmlSchema != null)
			return true;
		return false;
	}

	public List<String> getSchema ()
	{
		return _xmlSchema;
	}

	public XMLSchemaBuilder getSchemaParser ()
	{
		try
		{
			// A new parser is built on each call; a DatatypeException is printed and null is
			// returned, so callers must check for null.
			return new XMLSchemaBuilderImpl (_xmlSchema);
		}
		catch (DatatypeException e)
		{
			e.printStackTrace ();
		}

		return null;
	}

	public String toString ()
	{
		String str = "";
		str += "\n  Name: " + _propertyName + "\n";
		str += "  Class: " + _propertyRangeName + "\n";
		str += "  Parent: " + _parentRangeName + "\n";
		str += "  Restriction Type: " + _restrictionType + "\n";
		str += "  isComplement " + _isComplement + "\n";
		str += "  instances: " + _instances + "\n";
		str += "  subproperty names: " + _subProperties + "\n";

		if (isSchemaSet ())
			str += "  schema: " + getSchema () + "\n";

		return str;
	}
}
