package kaos.policy.obligation.actionInstantiator;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.policy.ObligationActionDescription;
import kaos.core.csi.policy.ObligationActionDescriptionImpl;
import kaos.core.csi.policy.ViolatedObligationDescriptionImpl;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.roleValueMap.KAoSRoleValueMapImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.PolicyInformation;

/**
 * 
 *  Provides methods for creating instances of classes (or increasing the ranges
 *  of classes) to one or more instantiable 
 *  <code>Action</code>s.
 */

public final class ObligedActionInstantiatorImpl implements ObligedActionInstantiator {


	/**
	 * Text to be added to the description field of a 
	 * <code>ViolatedObligationDescription</code> is the description of the
	 * <code>ControlAction</code> involves an actor that is no longer present
	 * within the space.
	 */
	public final static String INSTANCE_NOT_PRESENT =
		"Actor_instance_not_present";

	private QueryState _query = null;
	private Logger _logger = Logger.getLogger(this);
	
	public ObligationActionDescription instantiate(OntClassDescription obligedAction,
		ActionInstanceDescription prevDesc) {
		
		return instantiateObligation(obligedAction, prevDesc, null);		
	}

	public ObligationActionDescription instantiate(PolicyInformation policyInfo,
		ActionInstanceDescription prevDesc) {
		
		return instantiateObligation(policyInfo.getControlActions(), prevDesc, policyInfo);
	}
	
	/**
	 * Creates the obligation action description for the obliged action class,
	 *  filling in its actor and properties from the trigger action.
	 */
	private ObligationActionDescription instantiateObligation(OntClassDescription obligedAction,
		ActionInstanceDescription prevDesc, PolicyInformation policyInfo) {

		String obligedClass = obligedAction.getMainSuperClassName();
		Set objectBounds = null;
		
		ObligationActionDescription obligationDesc = null;
		
		// This code for choosing which object to assign to the newly
		//  created object probably won't be used much.  Our general
		//  premise is that if the Objects come into the policies via
		//  rolevaluemaps, the correct behavior is to restrict the property.
		//  That is, if Action.performedBy has range Robot, and only one
		//  robot is defined in the space, say Robby, we really want to
		//  treat Action to be restricted by actual Robot Robby.  It will
		//  almost never be the case that the more general concept Robot
		//  should be used.
		OntClassPropertyDescription performedByClassProperty = 
			obligedAction.getProperty(ActionConcepts.performedBy());
		objectBounds = performedByClassProperty.getAllInstances();

		String objectUsed = prevDesc.getActor();
		try {
			// Check if performedby object is available and use a different
			//  object
			if (objectBounds == null || objectBounds.isEmpty()) {
				// With no performedBy instances the obligation cannot be assigned, so a violated
				// description is built instead, carrying this marker as its actor and
				// ObligedActorNotFound as the reason.
				objectUsed = INSTANCE_NOT_PRESENT;

				obligationDesc = new ViolatedObligationDescriptionImpl(null, 
					obligedClass, objectUsed);
				try {
					OntPropertyDescription vodDescProperty =
						new OntPropertyDescriptionImpl(ActionStatusConcepts.hasReasonForUnfulfillment());
					vodDescProperty.addValue(ActionStatusConcepts.ObligedActorNotFound);
					obligationDesc.addProperty(vodDescProperty);
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
				}
			} else {
				if (!objectBounds.contains(objectUsed)) {
					// The trigger's own actor is kept when the policy allows it; otherwise the
					// first bound is picked, and which one that is depends on the Set's iteration
					// order.
					objectUsed = (String) objectBounds.iterator().next();
				}
				obligationDesc = new ObligationActionDescriptionImpl(null, 
					obligedClass, objectUsed.toString());
				
				// Every bound other than the chosen actor is offered as an alternate, so a set of
				// three bounds yields two alternates; with exactly one bound no alternates are
				// set.
				if (objectBounds.size() > 1) {
					Set alternateFillers = new HashSet();
					for (Iterator it = objectBounds.iterator(); it.hasNext();) {
						Object fill = it.next();
						if (!fill.equals(objectUsed)) {
							alternateFillers.add(fill);
						}
					}
					obligationDesc.setAlternateActors(alternateFillers);
				}
			}
		} catch (URISyntaxException ex1) {
			// Without a description there is nothing to populate
			ex1.printStackTrace();
			// Only failures while building the description itself return null; later property
			// failures still return the partly filled description.
			return null;
		}
		
		// Role-value map properties are added after the actor has been assigned
		try {
			// This runs before the required-property loop so that the loop can see, through
			// getProperty, which properties the role-value maps already set and leave them alone.
			addRoleValueMapPropertiesToControlAction(obligationDesc, policyInfo, prevDesc);
		} catch (DirectoryFailure ex2) {
			_logger.logMessage("Problem contacting Directory Service.", ex2, 2);
		} catch (URISyntaxException ex3) {
			_logger.logMessage("Invalid identifier in Role Value Mapping", ex3, 2);
		}
		
		Set requiredProperties = obligedAction.getPropertyNames();
		String populatorClassName = prevDesc.getPropertyPopulatorKey();
		// With no class properties, a description is returned as is only when no populator key is
		// given; a key naming no known populator, or a populator yielding nothing, makes the whole
		// result null.
		if (requiredProperties == null || requiredProperties.isEmpty()) {
			if (populatorClassName == null) {
				// any OntProperties on the obligation that match triggereddesc properties 
				//  got set automatically via role value maps; return
				return obligationDesc;
			}
			
			// The case where no OntClass properties are associated with the control
			//  action being populated, but it is appropriate to populate non-inherited
			//  properties.  This doesn't deal with RVM-specified properties.
			ActionPropertyPopulator actionPopulator = 
				ActionPropertyPopulatorFactory.getInstance(populatorClassName);
			if (actionPopulator == null) {
				// There is no automatic behavior for populating
				//  this controlaction
				return null;
			}

			Set freeProperties = actionPopulator.populateProperties(obligedAction, prevDesc);
			if (freeProperties == null || freeProperties.isEmpty()) {
				return null;
			} else {
				for (Iterator it = freeProperties.iterator(); it.hasNext();) {
					OntClassPropertyDescription propDesc = (OntClassPropertyDescription) it.next();
					obligationDesc.addProperty(getNewAIDProperty(propDesc.getPropertyName(), 
						propDesc.getAllInstances()));
				}
			}
		} else {
			if (populatorClassName != null) {
				//action populator explicitly given
				ActionPropertyPopulator actionPopulator = 
					ActionPropertyPopulatorFactory.getInstance(populatorClassName);
				if (actionPopulator == null) {
					return null;
				}
				Set freeProperties = actionPopulator.populateProperties(obligedAction, prevDesc);
				if (freeProperties == null || freeProperties.isEmpty()) {
					return null;
				} else {
					for (Iterator it = freeProperties.iterator(); it.hasNext();) {
						OntClassPropertyDescription propDesc = (OntClassPropertyDescription) 
							it.next();
						obligationDesc.addProperty(getNewAIDProperty(propDesc.getPropertyName(), 
						propDesc.getAllInstances()));
					}
				}
			} else {
				for (Iterator it = requiredProperties.iterator(); it.hasNext();) {
					String propertyName = (String) it.next();

					Set values = null;
					if (policyInfo != null) {
						// Role-value maps are consulted first; only when they give nothing does
						// the search fall back, in order, to class instances, the schema, the
						// trigger's own property, and finally every instance of the range class.
						values = getInstancesBasedOnRVM(propertyName, policyInfo, prevDesc);
					}
					if (values == null || values.isEmpty()) {
						// check if this class property has any actual instances
						// associated with it
						values = obligedAction.getInstancesForProperty(propertyName);
					
						// A first value starting with the schema prefix is a literal type, not a
						// real value, so it is swapped for the first schema entry below.
						if (values == null || values.isEmpty() || 
							values.iterator().next().toString().startsWith("urn:KAoSXMLSchema")) {

							// replace the literal type value with the first
							//  schema entry
							if (values == null) {
								values = new HashSet();
							} else if (!values.isEmpty()) {
								// Only the first value is removed; if the set held several literal
								// type values, the others stay.
								values.remove(values.iterator().next());
							}

							List schema = obligedAction.getProperty(propertyName).getSchema();
							// Only the first element of the schema is used
							if (schema != null) {
								values.add((String) schema.get(0));
							}
						}

						// check if trigger also has this property
						if (values == null || values.isEmpty()) {
							OntPropertyDescription triggerProperty =
								prevDesc.getProperty(propertyName);
							if (triggerProperty != null) {
								values = triggerProperty.getValues();
							}
						}

						if (values == null || values.isEmpty()) {
							try {
								// set according to range of OntClassProperty
								String rangeClassName = obligedAction.getProperty(propertyName).
									getParentRangeName();
								if (rangeClassName != null && rangeClassName.length() > 0) {
									// Any failure in the ontology lookup is only logged at level
									// 3, leaving values null or as they were, so the property may
									// simply be skipped.
									values = CSIFactory.getOntologyService().getInstancesOf(rangeClassName);
								}
							} catch (Exception ex) {
								printDebugString(ex.getMessage(), 3);
							}
						}
					}
					
					// no point in adding empty set of values for this property
					if (values != null && 
					// don't add properties if role value maps already
					//  put this property on the obligation		
						obligationDesc.getProperty(propertyName) == null) {
						// An empty but non-null values set still adds the property, with no
						// values.
						obligationDesc.addProperty(getNewAIDProperty(propertyName, values));
					}
				}
			}
		}

		return obligationDesc;
	}
	
	
	/**
	 * Copies property values from the trigger action to the obligation action
	 *  following the policy's role-value maps.
	 * <pre>
	 * The path starting with "Trigger" is followed on the trigger side. If its
	 *  second step is hasTriggerAction, the trigger itself becomes the value;
	 *  otherwise the value of that trigger property is followed along the
	 *  remaining steps, and the result is set on the property named by the
	 *  second step of the other path.
	 * </pre>
	 */
	private void addRoleValueMapPropertiesToControlAction(
		ActionInstanceDescription obligationActionDesc, PolicyInformation policyInfo,
		ActionInstanceDescription triggerActionDesc) throws DirectoryFailure, 
		URISyntaxException {
		
		KAoSRoleValueMapContainer mapsContainer = policyInfo == null ? null : policyInfo.getPolicyRVM();
		if (mapsContainer == null || mapsContainer.getAllMaps() == null) {
			_logger.logMessage(
				"addRoleValueMapPropertiesToControlAction: No Role-value-maps to set", 
				3);
			return;
		}
		Iterator it = mapsContainer.getAllMaps().iterator();
		// The query state is fetched lazily, once per instance, and only when there is at least
		// one map to walk; if fetching fails it stays null and a later path step would fail.
		if (_query == null && it.hasNext()) {
			try {
				_query = CSIFactory.getQueryState();
			} catch (Exception ex) {
				_logger.logMessage("", ex, 2);
			}
		}
		while (it.hasNext()) {
			KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
			if (map.getFirstPath() == null ||
				map.getFirstPath().size() < 2) {
				_logger.logMessage
					("Invalid Role-value-map path: "+map.getFirstPath(),
					 3);
				continue;
			}
			if (map.getSecondPath() == null ||
				map.getSecondPath().size() < 2) {
				_logger.logMessage
					("Invalid Role-value-map path: "+map.getSecondPath(),
					3);
				continue;
			}
			List policyPath = null;
			List triggerPath = null;
			// Whichever path begins with "Trigger" is walked on the trigger side; if neither does,
			// the second path is treated as the trigger path.
			if (map.getFirstPath().get(0).equals("Trigger")) {
				triggerPath = map.getFirstPath();
				policyPath = map.getSecondPath();
			} else {
				triggerPath = map.getSecondPath();
				policyPath = map.getFirstPath();
			}

			int count = 1;
			Set intermediateValues = null;
			String firstIntermediateValue = "";
			String secondIntermediateValue = "";
			int secondIntermediateValueCount = -1;
			
			// Index 0 is the path's root label, so walking starts at step 1; both paths were
			// checked above to have at least two steps.
			String concept = (String) triggerPath.get(count);

			if (concept.equals(PolicyActionConcepts.hasTriggerAction())) {
				// Add the trigger as the value
				String property = (String) policyPath.get(1);
				OntPropertyDescription prop =
					obligationActionDesc.getProperty(property);
				if (prop == null) {
					prop = new OntPropertyDescriptionImpl(property);
					obligationActionDesc.addProperty(prop);
				}
				// The trigger's name is added beside any values already on the property, and its
				// ontology model is attached as the description of that value.
				prop.addValue(triggerActionDesc.getName());
				OntInstanceDescriptionImpl value = null;
				try{
					value = new OntInstanceDescriptionImpl(triggerActionDesc.getInstanceOntModel());
					prop.setValueDescForValue(triggerActionDesc.getName(), value);
				}
				catch(URISyntaxException ex3){
					ex3.printStackTrace();
				}
			} else {
				OntPropertyDescription triggerProperty =
					triggerActionDesc.getProperty(concept);
				// holds the trigger's own value until a path step replaces it
				intermediateValues = new HashSet();
				
				if (triggerProperty != null) {
					Set tVals = triggerProperty.getValues();
					Iterator it2 = tVals.iterator();
				
					if (it2.hasNext()) {
						firstIntermediateValue = (String) it2.next();
						intermediateValues.add(firstIntermediateValue);

						count++;
						// Each step queries the values of the next concept on the single value
						// carried so far, so a fan-out is narrowed to its first element at every
						// step.
						for (; count < triggerPath.size(); count++) {
							concept = (String) triggerPath.get(count);
							
							try {
								intermediateValues = _query.
									getValuesForProperty(concept, firstIntermediateValue);
							} catch (OntologyService.ReasoningException e) {
								e.printStackTrace();
							} catch (QueryState.UnknownConceptException e) {
								e.printStackTrace();
							}
							// If a query throws, intermediateValues keeps the previous step's set
							// and the walk goes on from it.
							if (intermediateValues.size() > 0) {
								it2 = intermediateValues.iterator();
								// only the first value is followed along the path
								firstIntermediateValue = (String) it2.next();
								if (intermediateValues.size() > 1) {
									secondIntermediateValue = (String) it2.next();
									secondIntermediateValueCount = count;
								}
							} else {
								// fall back to the remembered alternative value
								if (!secondIntermediateValue.equals(firstIntermediateValue)) {
									firstIntermediateValue = secondIntermediateValue;
									count = secondIntermediateValueCount;
								}
							}
						}
						
						String property = (String) policyPath.get(1);
						OntPropertyDescription prop =
							obligationActionDesc.getProperty(property);
						if (prop == null) {
							prop = new OntPropertyDescriptionImpl(property);
							obligationActionDesc.addProperty(prop);
						}
						
						// Existing values are replaced only when the walk ends with something; an
						// empty result leaves the property as it was, although it may just have
						// been created empty.
						if (intermediateValues != null && intermediateValues.size() > 0) {
								prop.removeAllValues();
								prop.addMultipleValues(intermediateValues);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies property values from the trigger description to the obliged action
	 *  class description following the given role-value maps.
	 * <pre>
	 * Maps whose first path carries a history key (after '*') that differs
	 *  from historyKey are skipped. If the trigger path's second step is
	 *  hasTriggerAction, the trigger itself becomes the instance; otherwise
	 *  the value of that trigger property is followed along the remaining
	 *  steps and replaces the instances of the target property.
	 * </pre>
	 */
	public void addRoleValueMapPropertiesToActionInfo(
		KAoSRoleValueMapContainer mapsContainer, String historyKey, OntClassDescription obligedAction,
		ActionInstanceDescription triggerDescription ) throws DirectoryFailure, 
		URISyntaxException {
		
		Iterator it = mapsContainer.getAllMaps().iterator();
		if (_query == null && it.hasNext()) {
			try {
				_query = CSIFactory.getQueryState();
			} catch (Exception ex) {
				_logger.logMessage("", ex, 2);
			}
		}
		while (it.hasNext()) {
			KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
			if (map.getFirstPath() == null ||
				map.getFirstPath().size() < 2) {
				_logger.logMessage
					("Invalid Role-value-map path: "+map.getFirstPath(),
					3);
				continue;
			}
			if (map.getSecondPath() == null ||
				map.getSecondPath().size() < 2) {
				_logger.logMessage
					("Invalid Role-value-map path: "+map.getSecondPath(),
					 3);
				continue;
			}
			List policyPath = null;
			List triggerPath = null;

			// Get history key
			String currentHistoryKey = null;
			String firstToken = map.getFirstPath().get(0);
			// The history key is whatever follows the first '*' in the root label; maps without
			// '*' apply to every history key, while maps with a different key are ignored.
			int commaIndex = firstToken.indexOf('*');
			if (commaIndex != -1) {
				currentHistoryKey = firstToken.substring(commaIndex+1);
			}
			
			if (currentHistoryKey != null && !currentHistoryKey.equals(historyKey)) {
				continue;
			}

			// The code assumes for maps to history, "Trigger" is first on
			//  the secondPath; for maps to testNames, "Trigger" is first
			//  on firstPath
			if (map.getFirstPath().get(0).startsWith("History") ||
				map.getFirstPath().get(0).startsWith("State")) {
				policyPath = map.getFirstPath();
				triggerPath = map.getSecondPath();
			} else {
				policyPath = map.getSecondPath();
				triggerPath = map.getFirstPath();
			}

			int count = 1;
			Set intermediateValues = null;
			String firstIntermediateValue = "";
			String secondIntermediateValue = "";
			int secondIntermediateValueCount = -1;
			
			String concept = (String) triggerPath.get(count);

			if (concept.equals(PolicyActionConcepts.hasTriggerAction())) {
				// Add the trigger as the value
				String property = (String) policyPath.get(1);
				OntClassPropertyDescription prop =
					obligedAction.getProperty(property);
				if (prop == null) {
					prop = new OntClassPropertyDescription(property);
					obligedAction.addProperty(prop);
				}
				prop.addInstance(triggerDescription.getName());
				OntInstanceDescriptionImpl value = null;
				try{
					value = new OntInstanceDescriptionImpl(triggerDescription.getInstanceOntModel());
					prop.addInstanceDescription(triggerDescription.getName(), value);
				}
				catch(URISyntaxException ex3){
					ex3.printStackTrace();
				}
			} else {
				OntPropertyDescription triggerProperty =
					triggerDescription.getProperty(concept);
				// holds the trigger's own value until a path step replaces it
				intermediateValues = new HashSet();
				
				if (triggerProperty != null) {
					Set tVals = triggerProperty.getValues();
					Iterator it2 = tVals.iterator();
				
					if (it2.hasNext()) {
						firstIntermediateValue = (String) it2.next();
						intermediateValues.add(firstIntermediateValue);

						count++;
						for (; count < triggerPath.size(); count++) {
							concept = (String) triggerPath.get(count);
							
							try {
								intermediateValues = _query.
									getValuesForProperty(concept, firstIntermediateValue);
							} catch (OntologyService.ReasoningException e) {
								e.printStackTrace();
							} catch (QueryState.UnknownConceptException e) {
								e.printStackTrace();
							}
							if (intermediateValues.size() > 0) {
								it2 = intermediateValues.iterator();
								// only the first value is followed along the path
								firstIntermediateValue = (String) it2.next();
								if (intermediateValues.size() > 1) {
									secondIntermediateValue = (String) it2.next();
									secondIntermediateValueCount = count;
								}
							} else {
								// fall back to the remembered alternative value
								if (!secondIntermediateValue.equals(firstIntermediateValue)) {
									firstIntermediateValue = secondIntermediateValue;
									count = secondIntermediateValueCount;
								}
							}
						}
						
						String property = (String) policyPath.get(1);
						OntClassPropertyDescription prop =
							obligedAction.getProperty(property);
						if (prop == null) {
							prop = new OntClassPropertyDescription(property);
							obligedAction.addProperty(prop);
						} else {
							// Unlike the instance version, existing instances and their
							// descriptions are always cleared before the walked values are set,
							// even when the walk produced an empty set.
							prop.removeAllInstances();
							prop.removeAllInstanceDescriptions();
						}
						
						prop.addMultipleInstances(intermediateValues);
					}
				}
			}
		}
	}	
	
	/**
	 * Returns a set of properties to be added to the control
	 *  action being instantiated based on role-value-mappings.
	 *  Returns null if the policy has no role-value-maps or none
	 *  apply to the property.
	 *  Returns an empty set if execution completes successfully but nothing was 
	 *  actually found.
	 */
	private Set getInstancesBasedOnRVM(String propertyName, PolicyInformation policyInfo, 
		ActionInstanceDescription triggerActionDesc) {

		KAoSRoleValueMapContainer mapsContainer = policyInfo.getPolicyRVM();
		if (mapsContainer == null) {
			return null;
		}
		HashSet returnedProperties = null;
		
		Vector propertyPath = new Vector();
		propertyPath.add(PolicyConcepts.hasAction());
		propertyPath.add(propertyName);
		// Only maps containing the sub-path hasAction followed by this property are considered; a
		// null list means none apply, while an empty set is returned when maps exist but none
		// yield a value.
		List maps = mapsContainer.findMapsForSubPath(propertyPath);
		
		if (maps != null) {
			returnedProperties = new HashSet();
			for (Iterator it = maps.iterator(); it.hasNext();) {
				KAoSRoleValueMap rubberChicken = (KAoSRoleValueMap) it.next();
				String subPathString = propertyPath.toString();
				List triggerPath = null;
			
				// get corresponding trigger path corresponding to path @ propertyName
				//  (if firstPath, then want secondpath to have property value)
				if (rubberChicken.getFirstPath().toString().startsWith(subPathString)) {
					triggerPath = rubberChicken.getSecondPath();
				} else if (rubberChicken.getSecondPath().toString().startsWith(subPathString)) {
					triggerPath = rubberChicken.getFirstPath();
				}
				
				if (triggerPath != null && triggerPath.size() > 0) {
					String lastTrigPathStep = (String) triggerPath.get(triggerPath.size() - 1);
					
					// Only equality and the two containment map types carry values across; other
					// map types are ignored.
					if (rubberChicken.getMapType().equals(KAoSRoleValueMapImpl.OBJECT_EQUALITY_MAP) ||
						rubberChicken.getMapType().equals(
							KAoSRoleValueMapImpl.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP) ||
						rubberChicken.getMapType().equals(
							KAoSRoleValueMapImpl.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {

						// If the trigger specifies a value for the final property
						//  in the trigger path, use it for the obliged action.
						if (triggerActionDesc.getProperties().contains(lastTrigPathStep)) {
							OntPropertyDescription lastTrigPathProperty = triggerActionDesc.
								getProperty(lastTrigPathStep);
							Set propertyValues = lastTrigPathProperty.getValues();
							
							OntPropertyDescription rvmProperty = 
								getNewAIDProperty(lastTrigPathStep, propertyValues);								
							// The set holds property descriptions rather than plain values, and
							// the caller stores it as the property's values.
							returnedProperties.add(rvmProperty);
						}
					}
				}
			} // end of foreach rubberchicken
		} // end if maplist null
		
		return returnedProperties;
	}
		
	private OntPropertyDescription getNewAIDProperty(String lastTrigPathStep, Set propertyValues) {
		OntPropertyDescriptionImpl rChicken = null;
		
		// Null values give a null result, so callers that add the result may add null; an empty
		// set gives a property with no values.
		if (propertyValues != null) {
			try {
				rChicken = new OntPropertyDescriptionImpl(lastTrigPathStep);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			for (Iterator it = propertyValues.iterator(); it.hasNext();) {
				rChicken.addValue((String) it.next());
			}
		}
		return rChicken;
	}
		
	/**
	 * Debugging messages.
	 */
	protected void printDebugString(String message, int msgLevel) {
		_logger.logMessage("**** " + this.getClass().getName() + message, msgLevel);
	}		
}
