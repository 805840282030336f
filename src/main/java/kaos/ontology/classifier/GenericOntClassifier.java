/*
 * Decides whether an instance belongs to an ontology class, first by type and then property by
 * property. classify resolves the class description through the inherited cache and directory
 * lookup, and takes the instance description as given or builds a Point description from a
 * Location3D. It checks the instance's first type against the class's superclasses and their
 * subclasses fetched from the directory. For each class property it derives the allowed values
 * from the range and tests every value: against listed instances, through XMLSchemaClassifier for
 * XML Schema datatypes, through the classifier registered for the range class, or with the spatial
 * reasoner for spatial relations. A mismatch returns false; missing or unreadable descriptions
 * throw ClassifierException.
 */
package kaos.ontology.classifier;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.classification.ClassifierException;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.core.csi.query.QueryState;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.spatial.Location3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;
import kaos.xmlschema.classifier.XMLSchemaClassifier;

public class GenericOntClassifier extends OntInstanceClassifier
											implements InstanceClassifier
{
	private static GenericOntClassifier myInstance;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards. A newly
	 * created instance has no directory proxy until setOntologyInterfaces is called.
	 */
	public static GenericOntClassifier getInstance()
	{
		if (myInstance == null)
			myInstance = new GenericOntClassifier();
		
		return myInstance;
	}

	private GenericOntClassifier()
	{
		super("GenericOntClassifier", OWLConcepts.Thing());
		// Replaces the HashMap the inherited field starts with. A Hashtable throws
		// NullPointerException on a null key, so a null className given with no class description
		// fails at the cache lookup.
		_cachedClasses = new Hashtable<String, KAoSOntClassBuilder>();
	}
	
	/**
	 * setOntologyInterfaces must have supplied a directory proxy before any directory lookup is
	 * reached. ontClassDesc may be null, in which case the cache or directory is used;
	 * ontInstanceDesc must be an OntInstanceDescription or a Location3D.
	 */
	public boolean classify(String className, Object ontClassDesc,
									String instanceName, Object ontInstanceDesc)
									throws ClassifierException
	{
		boolean retval;
		
		KAoSOntClassBuilder ontClass =
					getOntClassDescription(className, ontClassDesc);
		OntInstanceDescription ontInstance =
					getOntInstanceDescription(instanceName, ontInstanceDesc);
		
		// Stays null unless the instance is a Location3D. It is later handed to the spatial
		// reasoner when a spatial relation is tested.
		Location3D inputLocation = null;
		
		if (ontInstanceDesc instanceof Location3D)
		{
			inputLocation = (Location3D)ontInstanceDesc;
				
			try
			{
				// getOntInstanceDescription returns null for a Location3D, so a description typed
				// as a Point and named by the location's validated id is built here.
				ontInstance = new OntInstanceDescriptionImpl (
						NamespaceValidator.validateURI(inputLocation.getMyId()),
						PhysicalPlaceConcepts.Point());
			}
			catch (URISyntaxException e)
			{
				throw new ClassifierException(
						"Problem retriving spatial instance description for: "
						+ instanceName);
			}
		}
	
		try
		{
			retval = true;
			// Only the first type is considered; any further types of the instance play no part.
			String instanceType = ontInstance.getFirstType();
			
			// A suffix match accepts the type and returns true at once, skipping all property
			// checks. Because only the suffix is compared, class name Robot matches a type ending
			// in #Robot and also one ending in #SmallRobot.
			if (instanceType.endsWith(className))
				return retval;
				
			// Collects the class's named superclasses and all of their subclasses; the instance type
			// must lie in that set.
			List<String> ancestors = ontClass.getAllSuperclasses();
			
			Set<String> types = new HashSet<String>();
			types.addAll(ancestors);

			for (String currentAncestorURI: ancestors)
			{
				Set<String> descendants = null;
				
				try
				{
					descendants = _dirProxy.getSubClassesOf(currentAncestorURI);
				}
				catch (DirectoryFailure e)
				{
					throw new ClassifierException(
							"Problem retriving description for: " + 
							ancestors + "; DS not available");
				}
				catch (QueryState.UnknownConceptException e)
				{
					throw new ClassifierException(
							"Problem retriving description for: " + 
							ancestors + "; unknown concept");
				}
				
				// A null subclass set is skipped, so that ancestor adds only itself to the set.
				if (descendants != null)
				{
					types.addAll(descendants);
				}
				else
				{
					continue;
				}
			}
				
			if (types.contains(instanceType))
			{
				retval = true;
			}
			else
			{
				return false;
			}
		}
		catch (ValueNotSet e)
		{
			throw new ClassifierException(
						"Problem retriving description for: " + 
						className);
		}
		
		// Reached only after the type check passes without a suffix match. Each property of the
		// class must be satisfied, and the first failing one ends the method.
		List<String> propertyNames = ontClass.getPropertyNames();
		
		for (String currentProperty: propertyNames)
		{
			
			OntPropertyDescription property = 
							ontInstance.getProperty(currentProperty);
			// Stays null for XML Schema ranges, where isBaseType is set instead and the values go
			// to XMLSchemaClassifier.
			Set<String> allowedValues = null;
			int insIdx = 0;
			
			String propRangeClass = null;
			boolean isBaseType = false;
			
			boolean propertyRangeBasedOnClass = false;
			
		    try
			{
		    	propertyRangeBasedOnClass = 
		    				ontClass.isPropertyRangeBasedOnClass(currentProperty);
			}
		    catch (ValueNotSet e1)
			{
				throw new ClassifierException(
						"Problem retriving description for: " + className);
			}
		    
		    try
			{
		    	// A ValueNotSet or RangeIsBasedOnInstances leaves propRangeClass null.
		    	propRangeClass = 
		    			ontClass.getBasePropertyRangeClass(currentProperty);
			}
		    catch (ValueNotSet e)
			{
		    	// the base class is optional; a missing one is checked
		    	// below only where a class based range needs it
			}
		    catch (RangeIsBasedOnInstances e)
		    {
		    	// instance based ranges have no base class
			}
		    
			if (propertyRangeBasedOnClass)
			{
				if (propRangeClass == null)
				{
					throw new ClassifierException(
						"Problem retriving description for: " + 
						className);
				}
				
				//this property range is based on a base class 
				//obtain instances that may be within that range
				
				if ((propRangeClass.indexOf("http://www.w3.org/2001/XMLSchema#")<0) 
						&& (propRangeClass.indexOf("urn:KAoSXMLSchema")<0))
				{ 
					try
					{
						// The range is a named class outside the two schema namespaces, so the
						// allowed values are the instances the directory lists for it. Any failure
						// or null result throws rather than returning false.
						allowedValues = _dirProxy.getInstancesOf(propRangeClass);
					}
					catch (Exception e1)
					{
						throw new ClassifierException(
								"Problem retriving description for: " + 
								propRangeClass);
					}
					
					if (allowedValues == null)
					{
						throw new ClassifierException(
								"Problem retriving description for: " + 
								propRangeClass);
					}
				}
				else
					isBaseType = true;
			}
			else
			{
				//This property range is based on instances
				//extract the instances that make up this range
				 
				allowedValues = new HashSet<String>();
				
				try
				{
					// The range is an enumeration of instances, which is copied into
					// allowedValues; a null set throws.
					Set<String> instances = 
						ontClass.getPropertyRangeInstance(currentProperty);
					
					if (instances == null)
					{
						throw new ClassifierException(
								"Problem retriving description for: " + 
								propRangeClass);
					}
					
					for (String currentInstance: instances)
					{
						allowedValues.add(currentInstance);
					}
				}
				catch (ValueNotSet e1)
				{
					throw new ClassifierException(
							"Problem retriving description for: " + 
							propRangeClass);
				}
				catch (RangeIsBasedOnAClass e1)
				{
					throw new ClassifierException(
							"Problem retriving description for: " + 
							propRangeClass);
				}
			}
		/////////////////////////////////////////////////////////////////////////////////////	
			/* spatial relation properties are not carried by the instance
			   description; they are tested with the spatial reasoner */
			if (property == null)
			{
				// A property missing from the instance is accepted only when its name lies in the
				// spatial relations namespace; any other missing property throws.
				if (currentProperty.startsWith("http://ontology.ihmc.us/Spatial/SpatialRelations.owl"))
				{
					SpatialReasoner spatialReasoner;
					
					try
					{
						spatialReasoner = CSIFactory.getSpatialReasoner();
					}
					catch (Exception e1)
					{
						throw new ClassifierException(
								"Problem with spatial reasoner");
					}
					
					Set<String> pointTypes = new HashSet<String>();
					pointTypes.add(PhysicalPlaceConcepts.Point());
					
					try
					{
						// The instance is registered as a Point at inputLocation.
						// AlreadyRegisteredException is ignored, so classifying the same instance
						// a second time still proceeds to the relation test.
						spatialReasoner.registerSpatialObject(ontInstance.getName(),
								pointTypes, inputLocation, null, null);
					}
					catch (AlreadyRegisteredException e1)
					{
						// already known to the reasoner
					}
					catch (DirectoryFailure e1)
					{
						throw new ClassifierException(e1);
					}
					
					// An empty allowed set throws instead of returning false.
					if (allowedValues.isEmpty())
						throw new ClassifierException(
								"Problem with " + propRangeClass);
					
					try
					{
						// The relation must hold against at least one of the allowed values.
						boolean related = false;
						for (String allowedValue: allowedValues)
						{
							if (spatialReasoner.testSpatialRelationBetween(currentProperty,
									ontInstance.getName(), allowedValue))
							{
								related = true;
								break;
							}
						}
						if (!related)
							return false;
					}
					catch (NotRegisteredException e1)
					{
						throw new ClassifierException(
								"Problem with spatial reasoner");
					}
					catch (QueryState.UnknownConceptException e1)
					{
						throw new ClassifierException(
								"Problem with spatial reasoner");
					}
					catch (DirectoryFailure e1)
					{
						throw new ClassifierException(e1);
					}
					
					// The spatial test replaces the value check, so the value loop below is
					// skipped for this property.
					continue;
				}
				else
					throw new ClassifierException(
						"Problem with: " + currentProperty);
				
			}
		/////////////////////////////////////////////////////////////////////////////////
			
			if (property == null)
				throw new ClassifierException(
						"Problem with " + currentProperty);
				
			// Every value must pass; one failing value makes the whole result false.
			Set<String> currentValues = property.getValues();
			
			for (String currentValue: currentValues)
			{
				String currentValueRange = null;
				boolean classifiedWithExternalClassifier = false;
				
				// For XML Schema ranges, each value is passed as a string to XMLSchemaClassifier
				// with the range class as the type. An exception or a false result returns false.
				if (isBaseType)
				{
					InstanceClassifier clf = XMLSchemaClassifier.getInstance();
					
					if (clf != null)
					{
						clf.setOntologyInterfaces(_dirProxy);
						
						if (propRangeClass == null)
							throw new ClassifierException(
									"Problem with " + propRangeClass);

						try
						{
							classifiedWithExternalClassifier = 
								clf.classify(propRangeClass, null,
										currentValue, null);
						}
						catch (Exception e1)
						{
							return false;
						}
						
						if (!classifiedWithExternalClassifier)
							return false;
						else
							continue;
					}
					else
					{
						//error; classifier not loaded
						return false;
					}
				}
			
				//check if instance is directly defined as
				//a member of the allowed range
					
				if (allowedValues.contains(currentValue))
					continue;
					
				// A value that is not listed directly needs its own description from the property;
				// without one the value fails.
				OntInstanceDescription currentValueDesc = 
						(OntInstanceDescription)property.getValueDescForValue(currentValue);		
				
				if (currentValueDesc == null)
					return false;
				
				InstanceClassifier clf = null;
				
				try
				{
					// Looks up the classifier registered for the range class. A failing lookup
					// counts as no classifier, and a missing classifier makes the value fail.
					clf = CSIFactory.getClassifierManagement().
							getClassifier (propRangeClass);
				}
				catch (Exception e1)
				{
					clf = null;
				}
									
				if (clf != null)
				{
					clf.setOntologyInterfaces(_dirProxy);
					
					if (propRangeClass == null)
						throw new ClassifierException(
								"Problem with " + propRangeClass);
					
					try
					{
						// The delegated classifier receives this classifier's directory proxy and
						// the value's description; an exception or a false result returns false.
						classifiedWithExternalClassifier =
								clf.classify(propRangeClass, null,
												currentValue, currentValueDesc);
					}
					catch (Exception e1)
					{
						return false;
					}
						
					if (!classifiedWithExternalClassifier)
						return false;
					else
						continue;
				}
				else
				{
					//error; classifier not loaded
					return false;
				}
			}
		}
		
		//if everything else was tried and no mismatch was encountered
		return retval;
	}

	
}
