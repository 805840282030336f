package kaos.core.service.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ontology.OntologyService;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.registration.ModificationType;
import kaos.core.csi.registration.ModificationTypeImpl;
import kaos.core.csi.registration.Property;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

import ri.acr.AcrAgentName;
import ri.service.directory.BasicAgentDescription;

/**
 * Entity description that stores its attributes as keyword:value pairs. The described entity does not have to be an agent.
 */
public class DefaultKAoSEntityDescription extends BasicAgentDescription implements KAoSEntityDescription {

	static final long serialVersionUID = 2610651496998875891L;

	// property names used as keys in this description
	private final static String CONCEPT_MAPPING_NAME = "kaos.core.service.directory.concept-mapping-name";

	private final static String DOMAIN_NAMES = "kaos.core.service.directory.domain-names";

	private final static String ENTITY_TYPE = "kaos.core.service.directory.entity-type";

	private final static String ENTITY_ONTOLOGICAL_TYPES = "kaos.core.service.directory.entity-ontological-types";

	private final static String ONTOLOGICAL_TYPES_NAMES = "kaos.core.service.directory.entity-ontological-type.names";

	private final static String ENTITY_DAML_S_TYPES = "kaos.core.service.directory.entity-DAML-S-types";

	private final static String EXECUTION_ENV = "kaos.core.service.directory.execution-env";

	private final static String HOST_NAME = "kaos.core.service.directory.host-name";

	private final static String HOST_ADDRESS = "kaos.core.service.directory.host-address";

	private final static String IS_POLICY_SUBJECT = "kaos.core.service.directory.is-policy-subject";

	private final static String IS_ENTITY_RUNNING = "kaos.core.service.directory.is-entity-running";

	private DirectoryService _dirProxy;

	public DefaultKAoSEntityDescription() {
		super();
		initialize();
	}

	// ******************************************* methods to work with
	// concept mapping names or specifications

	/**
	 * Provides the name of concept mapping used to interpret this agent description.
	 */
	public String getConceptMappingName() {
		return (String) super.get(CONCEPT_MAPPING_NAME);
	}

	/**
	 * Sets the name of concept mapping used to interpret this entity.
	 */
	public void setConceptMappingName(String conceptMappingName) {
		super.set(CONCEPT_MAPPING_NAME, conceptMappingName);
	}

	/**
	 * Adds the domain names to which this entity belongs to the current list of domain names.
	 * 
	 * @has-post the domain name list exists and the specified domain name will be added to it
	 */
	public void addDomainName(String domainName) {
		// The list is created on first use, so getDomainNames never returns null.
		if (!super.containsKey(DOMAIN_NAMES))
			super.set(DOMAIN_NAMES, new ArrayList());
		String validName = NamespaceValidator.validateURI(domainName);
		((List) super.get(DOMAIN_NAMES)).add(validName);
	}

	/**
	 * Get the list of domains to which this entity belongs to. If no list exists yet, an empty one is created.
	 */
	public List<String> getDomainNames() {
		if (!super.containsKey(DOMAIN_NAMES))
			super.set(DOMAIN_NAMES, new ArrayList());
		return (List<String>) super.get(DOMAIN_NAMES);
	}

	/**
	 * Sets a list of domain names to which this entity belongs to.
	 * <p>
	 * TODO: - include constants under entity type to facilitate workings with domains
	 */
	public void setDomainNames(List<String> domainNames) {
		// Non-String elements are kept unvalidated. The list is copied, so later changes to the
		// argument are not seen.
		Vector tmp = new Vector(domainNames.size());
		for (Iterator it = domainNames.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String) {
				tmp.add(NamespaceValidator.validateURI((String) o));
			} else {
				tmp.add(o);
			}
		}
		super.set(DOMAIN_NAMES, tmp);
	}

	/**
	 * Removes a certain domain name from the list of domains, assuming the current list of domains exists.
	 * 
	 * @returns true if the domain name was removed, otherwise false if domain name could not be removed or if it did't previously exist
	 */
	public boolean removeDomainName(String domainName) {
		if (!super.containsKey(DOMAIN_NAMES))
			return false;
		// The argument is validated first so that it matches the form stored by addDomainName.
		return ((List) super.get(DOMAIN_NAMES)).remove(NamespaceValidator
				.validateURI(domainName));
	}

	// ************************************************************* methods
	// to work with execution environment (or VM) of this agent

	public void setExecutionEnv(String executionEnv) {
		String validEnv = NamespaceValidator.validateURI(executionEnv);
		super.set(EXECUTION_ENV, validEnv);
	}

	public String getExecutionEnv() {
		return (String) super.get(EXECUTION_ENV);
	}

	public String removeExecutionEnv() {
		return (String) super.remove(EXECUTION_ENV);
	}

	// ***************************************************** methods to work
	// with host ip address where this agent resides

	/**
	 * Sets the host address where this agent resides
	 * 
	 * @param hostAddress (e.g., ip number, or name), of the machine where this agent resides
	 */
	public void setHostAddress(String hostAddress) {
		// Stored as given. Unlike the host name and the execution env, the address is not passed
		// through NamespaceValidator.
		super.set(HOST_ADDRESS, hostAddress);
	}

	public String removeHostAddress() {
		return (String) super.remove(HOST_ADDRESS);
	}

	public String getHostAddress() {
		return (String) super.get(HOST_ADDRESS);
	}

	// ******************************************** method to work with
	// hostName

	public void setHostName(String hostName) {
		String validHostName = NamespaceValidator.validateURI(hostName);
		super.set(HOST_NAME, validHostName);
	}

	public String getHostName() {
		return (String) super.get(HOST_NAME);
	}

	public String removeHostName() {
		return (String) super.remove(HOST_NAME);
	}

	// *************************************************************** methods
	// to work with agent name

	public String getEntityNameAsString() {
		AgentName agentName = super.getAgentName();
		if (agentName != null) {
			return ((AcrAgentName) agentName).getName();
		} else {
			return null;
		}
	}

	/**
	 * This method can set the name of an entity only once. Any future calls to it will be ignored. The name should be an instance into some
	 * namespace, we use by default: "urn:KAoS#".
	 * 
	 * @param entityName
	 */
	public void setEntityNameAsString(String entityName) {
		// Only the first name takes effect. A name without a namespace is validated against the
		// default "urn:KAoS#".
		if (getEntityNameAsString() == null) {
			String validName = NamespaceValidator.validateURI(entityName,
					"urn:KAoS#");
			setAgentName(new AcrAgentName(validName));
		}
	}

	// ************************************************************************************************
	// methods to work with ontological types of this entity
	// ************************************************************************************************
	/**
	 * Sets the main ontological type of the entity.
	 * <p>
	 * This method uses addOntologicalTypeToEntity, which uses it to register the new type with the directory service.
	 * <p>
	 * TODO: consider checking what types the new added type will be sub-type of and removing them
	 * <p>
	 * TODO: perhaps this should only allow one type
	 */
	public void setEntityOntologicalType(String type) {
		// Goes through addOntologicalTypeToEntity with an empty description, so an earlier type is
		// kept rather than replaced.
		this.addOntologicalTypeToEntity(type, "");
	}

	public void setEntityType(String type) {
		super.set(ENTITY_TYPE, type);
	}

	public String getEntityType() {
		return (String) super.get(ENTITY_TYPE);
	}

	/**
	 * Provides entity's main ontological type. Will look in the set of ontological types and return the first type that is not
	 * {@link ActorConcepts.Actor}
	 */
	public String getEntityOntologicalType() {
		// Hashtable key order is unspecified, so when more than one non-Actor type exists, which
		// one is returned is not fixed.
		if (!super.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		Set<String> entityTypes = ((Hashtable) super.get(ENTITY_ONTOLOGICAL_TYPES)).keySet();
		for (String type : entityTypes)
			if (!type.equals(ActorConcepts.Actor())) {
				return type;
			}

		return null;
	}

	/**
	 * Adds the ontological type to the list of types associated with this entity.
	 * <p>
	 * The type should be type registered with the directory service. If it can't be done, which means that something is wrong with the
	 * directory service, the corresponding exceptions are printed, but not thrown.
	 * 
	 * @param type
	 * @param description
	 */
	public synchronized void addOntologicalTypeToEntity(String type,
			String description) {
		if (type == null)
			throw new IllegalArgumentException();
		if (description == null)
			description = "";
		if (!super.containsKey(ENTITY_ONTOLOGICAL_TYPES)) {
			super.set(ENTITY_ONTOLOGICAL_TYPES, new Hashtable());
			super.set(ONTOLOGICAL_TYPES_NAMES, new Vector());
		}
		Hashtable tmp = (Hashtable) super.get(ENTITY_ONTOLOGICAL_TYPES);
		Vector tmpNames = (Vector) super.get(ONTOLOGICAL_TYPES_NAMES);
		if (!tmp.containsKey(type)) {
			tmp.put(type, description);
			tmpNames.add(type);
		}
		if (_dirProxy != null)
			try {
				_dirProxy.addOntologicalTypeToEntity(getEntityNameAsString(), type, description);
			} catch (DirectoryFailure df) {
				df.printStackTrace();
			} catch (OntologyService.ReasoningException e) {
				e.printStackTrace();
			} catch (QueryState.UnknownConceptException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Returns false and does not notify the proxy when no type map exists or the type is absent.
	 * Otherwise the type is removed from both the map and the names Vector.
	 */
	public synchronized boolean removeOntologicalTypeFromEntity(String type) {
		if (!super.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return false;
		Hashtable tmp = (Hashtable) super.get(ENTITY_ONTOLOGICAL_TYPES);
		if (tmp.remove(type) == null)
			return false;
		else {
			((Vector) super.get(ONTOLOGICAL_TYPES_NAMES))
					.remove(type);
			// notify the directory service to remove this concept from
			// this entity
			if (_dirProxy != null)
				try {
					_dirProxy.removeOntologicalTypeFromEntity(getEntityNameAsString(), type);
				} catch (DirectoryFailure df) {
					df.printStackTrace();
				} catch (OntologyService.ReasoningException e) {
					e.printStackTrace();
				} catch (QueryState.UnknownConceptException e) {
					e.printStackTrace();
				}
		}
		return true;
	}

	/**
	 * Replaces both the map and the names Vector with copies of the argument, with names in the
	 * argument's key order. The directory proxy is not notified. A null argument leaves everything
	 * unchanged.
	 */
	public synchronized void setEntityOntologicalTypes(Map<String, String> types) {
		if (types == null) {
			System.out.println("\n  *** DefaultKAoSEntityDescription.setEntityOntologicalTypes: argument null!");
			return;
		}
		// copy the existing values in a Hashtable
		Hashtable tmp = new Hashtable(types);
		super.set(ENTITY_ONTOLOGICAL_TYPES, tmp);
		Vector tmpNames = new Vector(tmp.size());
		// obtain names
		for (Iterator it = types.keySet().iterator(); it.hasNext();)
			tmpNames.addElement(it.next());
		super.set(ONTOLOGICAL_TYPES_NAMES, tmpNames);
	}

	/**
	 * Notice that this method returns a freshly created hash map, so all modifications made to the map will not be reflected in this
	 * KAoSEntityDescription object. This is required to keep this object in sync with the directory service if modifications take place.
	 * 
	 * @post returns a reconstrcuted hashtable containing ontological types and comments
	 */
	public Map getEntityOntologicalTypes() {
		if (!super.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		Hashtable table = (Hashtable) super.get(ENTITY_ONTOLOGICAL_TYPES);
		// create a hashtable that will not be in sync with that provided
		// by the directory service
		Map tmp = new Hashtable(table.size());
		tmp.putAll(table);
		return tmp;
	}

	public Set<String> getEntityOntologicalTypeNames() {
		if (!super.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		// This returns the key set view of the stored Hashtable, not a copy. Removals through it
		// change the stored map but bypass the names Vector and the proxy.
		return ((Map) super.get(ENTITY_ONTOLOGICAL_TYPES)).keySet();
	}

	public boolean isEntityPolicySubject() {
		// An absent flag counts as true.
		Boolean  tmp = (Boolean) super.get(IS_POLICY_SUBJECT);
		if (tmp != null)
			return tmp.booleanValue();
		else 
			return true;
	}

	public void setIsEntityPolicySubject(boolean val) {
		super.set(IS_POLICY_SUBJECT, new Boolean(val));	
	}

	public boolean isEntityRunning() {
		// An absent flag counts as true, so getLocators still returns the locators.
		Boolean  tmp = (Boolean) super.get(IS_ENTITY_RUNNING);
		if (tmp != null)
			return tmp.booleanValue();
		else 
			return true;
	}
	
	public void setIsEntityRunning(boolean val) {
		super.set(IS_ENTITY_RUNNING, new Boolean(val));	
	}
	
	/**
	 * Returns locators that can be used to communicate with this entity
	 * 
	 * @returns an empty array if the entity is not running
	 */
	public Locator[] getLocators() {
        // A stopped entity reports no locators even though they stay stored.
        if (isEntityRunning())
        	return super.getLocators();
        else
        	return new Locator[0];
	}

	public void clearLocators() {
		// Replaces the value stored under the "locators" key with an empty list.
		super.set("locators", new ArrayList());
	}

	/**
	 * Applies every modification in list order and keeps going after a failure, so earlier
	 * successes are not undone. All failed properties are gathered and reported in one
	 * ModificationException, each with its ModificationType marked as failed. An empty list
	 * returns without throwing.
	 */
	public void modifyProperties(List<Property> modifications) throws ModificationException {
		List failedModifications = new ArrayList();
		for (Iterator it = modifications.iterator(); it.hasNext();) {
			Property p = (Property) it.next();
			if (!validateProperty(p)) {
				failedModifications.add(p);
				continue;
			}
			else {
				boolean modified = modifyProp(p);
				if (!modified)
					failedModifications.add(p);
			}
		}
		if (failedModifications.isEmpty())
			return;
		ModificationException ex = new ModificationException();
		ex.setFailedMods(failedModifications);
		throw ex;
	}

	/**
	 * Fails on a null name or ModificationType, a null value other than for a removal (type 4), or
	 * on a modification type that is not an integer string. When the ModificationType itself is
	 * null, a new ModificationTypeImpl is attached to the property so the caller still receives a
	 * failure description.
	 */
	private boolean validateProperty(Property prop) {
		String propName = prop.getName();
		Serializable propValue = prop.getValue();
		ModificationType mod = prop.getModificationType();

		String errorMsg = "";
		if (propName == null || mod == null || (propValue == null && !ModificationType.DELETE.equals(mod.getModificationType()))) {
			errorMsg += "Unable to update property, because one of the following property attribute is null: " + "\n name => "
					+ propName + "\n value => " + propValue + "\n modification result => " + mod;
			if (mod != null) {
				mod.setSuccess(false);
				mod.setModificationFailureDescription(errorMsg);
			} else {
				mod = new ModificationTypeImpl();
				mod.setSuccess(false);
				mod.setModificationFailureDescription(errorMsg);
				prop.setModificationType(mod);
			}
			return false;
		}

		// check to see if modification type is meaningful, meaning an integer
		// modType
		int modType;
		String modTypeStr = mod.getModificationType();
		if (modTypeStr == null) {
			errorMsg += "Update type null, unable to modify a property: " + prop + "\n for " + getEntityNameAsString();
			mod.setSuccess(false);
			mod.setModificationFailureDescription(errorMsg);
			return false;
		}
		try {
			modType = Integer.parseInt(modTypeStr);
		} catch (NumberFormatException nfe) {
			mod.setSuccess(false);
			mod.setModificationFailureDescription(" Invalid update type: " + modTypeStr + " Unable to modify a property: " + prop
					+ "\n for " + getEntityNameAsString());
			return false;
		}

		return true;
	}

	/**
	 * Modify a given property to the entity upon the specified modifcation type.
	 * <p>
	 * TODO: perhaps look at the type of modification before and determine if its consistent - e.g., not to add two times the same scalar
	 * property
	 * <p>
	 * TODO: Two special cases that must be treated prior to the generic process of modifying property objects is the Map type used by
	 * agent's ontological type/comments and the presence of location properties.
	 * <p>
	 * 
	 * @pre property and its attributes must not be null
	 */
	private synchronized boolean modifyProp(Property prop) {
		String propName = prop.getName();
		Serializable propValue = prop.getValue();
		ModificationType mod = prop.getModificationType();
		String modTypeStr = mod.getModificationType();

		int modType;
		try {
			modType = Integer.parseInt(modTypeStr);
		} catch (NumberFormatException nfe) {
			return false; // failure was already reported by validateProperty
		}

		// get the property object that needs to be modified, propObject
		// might be a collection
		Object propObject = super.get(propName);
		// A missing property is created to match the modification type: 1 and 2 create an
		// ArrayList, and 7 and 8 create a Hashtable. Any other type can proceed only as a simple
		// add (0). A missing property can also proceed when its name is the location, orientation
		// or isEncompassedBy property, in which case the type is rewritten to 0. For example, type
		// "3" on a missing hasLocation becomes an add of the plain value rather than the stored
		// Property. Every other type fails here.
		if (propObject == null) {
			if (modTypeStr.equals("1")
					|| modTypeStr.equals("2")) {
				super.set(propName, new ArrayList());
				propObject = get(propName);
			} else {// check to see if modType is to add a scalar or a vector
				if (modTypeStr.equals("7")
						|| modTypeStr.equals("8")) {
					// Ontological types are not stored as a plain map. Each pair goes through
					// addOntologicalTypeToEntity, which keeps the names Vector and the directory
					// proxy in step. The method returns here without reaching the switch.
					if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
						if (propValue instanceof Hashtable) {
							Hashtable newPairs = (Hashtable) propValue;
							// register each new type:description pair
							Enumeration it = newPairs.keys();
							while (it.hasMoreElements()) {
								String key = (String) it.nextElement();
								addOntologicalTypeToEntity(key, (String) newPairs.get(key));
							}
							return true;
						}
						mod.setSuccess(false);
						String errorMsg = " The value of property: " + propName
								+ " is not a Hashtable with a new ontological type and description pair.  Value:"
								+ propValue;
						logMessage("\nKAoSEntityDescription.modifyProp:" + errorMsg);
						mod.setModificationFailureDescription(errorMsg);
						return false;
					}
					super.set(propName, new Hashtable());
					propObject = super.get(propName);
				} else {
					if (modTypeStr.equals("0") ||
							// for now, we'll assume that a property is simple
							// if property name is one of the
							// following: location, orientation (see
							// PhysicalAddressConcepts) or
							// isEncompassedBy(see PlaceConcepts),
							// otherwise, we assume it is a collection
							propName.equals(PhysicalAddressConcepts.hasLocation())
							|| propName.equals(PhysicalAddressConcepts.hasOrientation())
							|| propName.equals(PlaceConcepts
									.isEncompassedBy()))
						modTypeStr = "0";
					else {
						mod
								.setSuccess(false);
						String errorMsg = " AgentDescription does not have property: " + propName
								+ ". Unable to perform modification: "
								+ modTypeStr;
						logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
						mod
								.setModificationFailureDescription(errorMsg);
						return false;
					}
					try {
						// this part might not be necessary
						modType = Integer.parseInt(modTypeStr);
					} catch (NumberFormatException nfe1) {
						return false;
					}
				}
			}
		}
		
		// Modification codes: 0 add simple, 1 add to list, 2 add collection to list, 3 replace, 4
		// remove property, 5 remove from list, 6 remove collection from list, 7 and 8 add pairs to
		// map, 9 remove key from map, 10 remove keys from map. Any other code fails.
		switch (modType) {
		case 0:
			// add a simple property
			// map name:value
			if (!super.containsKey(propName)) {
				super.set(propName, propValue);
				// Now process the derived class objects related
				// to this property (if any)
				Serializable derivedObject = prop.getPropertyObject();
				if (derivedObject != null)
					super.set("propObject" + propName + propValue.toString(), derivedObject);
			}
			else {
				mod.setSuccess(false);
				String errorMsg = "Property: " + propName + " already exists, cannot be added! ";
				logMessage("\nKAoSEntityDescription.modifyProp: \n" + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;

		case 1:
			// add scalar to list
			// propName: [ propValue ]
			// List should not be null, since it is initialized above
			// if the property did not exist.
			if (propObject instanceof List)
				((List) propObject).add(propValue);
			else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
						+ " is not a List. Unable to add  element " 
				        + propValue + " to object: " + propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		case 2:
			// add vector to list
			// propName: [ propValues ]
			// List should not be null, since it is initialized above
			// if the property did not exist.
			if (propObject instanceof List && propValue instanceof Collection)
				((List) propObject).addAll((Collection) propValue);
			else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
						+ " is not a List or new elements to be added are not a Collection. "
						+ " Value:" + propObject 
						+ " Elements to be added: " + propValue;
				logMessage("\nKAoSEntityDescription.modifyProp:" + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
			
		case 3:
			// a map to replace all existing?
			if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
				if (propValue instanceof Map)
					setEntityOntologicalTypes((Map) propValue);
				else {
					mod.setSuccess(false);
					String errorMsg = " The value of property: " + propName 
							+ " is not a Map, so it cannot replace existing Map of ontological types and their descriptions. "
							+ " Value:" + propObject 
							+ " Elements to be added: " + propValue;
					logMessage("\nKAoSEntityDescription.modifyProp:" + errorMsg);
					mod.setModificationFailureDescription(errorMsg);
					return false;
				}
			} else if (!propName.equals(PhysicalAddressConcepts.hasLocation())
					&& !propName.equals(PhysicalAddressConcepts.hasOrientation())
					&& !propName.equals(PlaceConcepts.isEncompassedBy())) {
				super.set(propName, propValue);
				// Now process the derived class objects related
				// to this property (if any)
				Serializable derivedObject = prop.getPropertyObject();
				if (derivedObject != null)
					super.set("propObject" + propName + propValue.toString(), derivedObject);
			}
			else {
				// save the property instead of just plain location
				// since this might need to be converted
				this.set(propName, prop);
			}
			break;

		case 4:
			// remove property
			// map name:value
			super.remove(propName);
			// The names Vector is removed together with the types map so that neither one outlives
			// the other.
			if (propName.equals(ENTITY_ONTOLOGICAL_TYPES))
				super.remove(ONTOLOGICAL_TYPES_NAMES);
			break;
		case 5:
			// remove from list
			if (propObject instanceof List) {
				// remove whatever value is equivalent to this
				// parameter
				((List) propObject).remove(propValue);
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
					+ " is not a List. Unable to remove: " + propValue + " from: "
					+ propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		case 6:
			// remove vector from list
			if (propObject instanceof List && propValue instanceof Collection) {
				// remove whatever value is equivalent to each element
				// of this parameter
				((List) propObject).removeAll((Collection) propValue);
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
					+ " is not a List or elements to be removed are not a Collection. "
					+ " Value: " + propObject
					+ " Elements to be removed: " + propValue;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		case 7:
			// add to map
			if (propObject instanceof Hashtable) {
				Hashtable tmp = (Hashtable) propObject;
				if (propValue instanceof Hashtable) {
					Hashtable newPairs = (Hashtable) propValue;
					// map each new name:value pair
					Enumeration it = newPairs.keys();
					while (it.hasMoreElements()) {
						String key = (String) it.nextElement();
						// Ontological types are routed through addOntologicalTypeToEntity so that
						// the names Vector and the directory proxy are updated along with the map.
						if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
							addOntologicalTypeToEntity(key, (String) newPairs.get(key));
						}
						else
							tmp.put(key, newPairs.get(key));
					}
				}
				else {
					mod.setSuccess(false);
					String errorMsg = " The value of property: " + propName + " is not a Hashtable containing new pairs of key->values. Value: "
							+ propValue;
					logMessage("\nKAoSEntityDescription.modifyProp:" + errorMsg);
					mod.setModificationFailureDescription(errorMsg);
					return false;
				}
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
					+ " is not a Hashtable. Unable to add  element " + propValue
					+ " to object: " + propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		// Behaves the same as case 7.
		case 8:
			// add vector to map
			if (propObject instanceof Hashtable) {
				Hashtable tmp = (Hashtable) propObject;
				if (propValue instanceof Hashtable) {
					Hashtable newPairs = (Hashtable) propValue;
					// map each new name:value pair
					Enumeration it = newPairs.keys();
					while (it.hasMoreElements()) {
						String key = (String) it.nextElement();
						
						if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
							addOntologicalTypeToEntity(key, (String) newPairs.get(key));
						}
						else
							tmp.put(key, newPairs.get(key));
					}
				}
				else {
					mod.setSuccess(false);
					String errorMsg = " The value of property: " + propName + " is not a Hashtable containing new pairs of key->values. Value: "
							+ propValue;
					logMessage("\nKAoSEntityDescription.modifyProp:" + errorMsg);
					mod.setModificationFailureDescription(errorMsg);
					return false;
				}
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
					+ " is not a Hashtable. Unable to add  element " + propValue
					+ " to object: " + propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		case 9:
			// remove from map
			if (propObject instanceof Hashtable) {
				Hashtable tmp = (Hashtable) propObject;
				// remove each of these values from property object
				if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
					removeOntologicalTypeFromEntity((String) propValue);
				}
				else tmp.remove(propValue);
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName + " is not a Hashtable. Unable to remove  element " + propValue
						+ " from object: " + propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;
		case 10:
			// remove collection from map
			if (propObject instanceof Hashtable) {
				Hashtable tmp = (Hashtable) propObject;
				if (propValue instanceof Collection) {
					// remove each of these values from property object
					for (Iterator it = ((Collection) propValue).iterator(); it.hasNext();) {
						if (propName.equals("kaos.core.service.directory.entity-ontological-types")) {
							removeOntologicalTypeFromEntity((String) it.next());
						}
						else tmp.remove(it.next());
					}
				}
				else {
					mod.setSuccess(false);
					String errorMsg = " The value of property: " + propName + " is not a Hashtable. Unable to remove  element " + propValue
							+ " from object: " + propObject;
					logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
					mod.setModificationFailureDescription(errorMsg);
					return false;
				}
			} else {
				mod.setSuccess(false);
				String errorMsg = " The value of property: " + propName 
					+ " is not a Hashtable. Unable to remove  element " 
					+ propValue + " from object: " + propObject;
				logMessage("\nKAoSEntityDescription.modifyProp: "	+ errorMsg);
				mod.setModificationFailureDescription(errorMsg);
				return false;
			}
			break;

		default:
			mod.setSuccess(false);
			String errorMsg = " The update type for property: " + propName
					+ " is invalid. Type: " + modTypeStr
					+ " No update will be performed using the requested property " + prop;
			logMessage("\nKAoSEntityDescription.modifyProp: " + errorMsg);
			mod.setModificationFailureDescription(errorMsg);
			return false;
		}

		return true;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		// get properties
		for (Enumeration en = super.keys(); en.hasMoreElements();) {
			String propName = (String) en.nextElement();
			Object propValue = get(propName);
			str.append(propName + ": " + propValue + '\n');
		}
		return str.toString();
	}

	/** Does nothing by default; subclasses may override to log messages. */
	protected void logMessage(String msg) {
	}

	/**
	 * Runs from the constructor, so an overriding subclass method executes before that subclass's
	 * own fields are initialized. The entity name is left unset here.
	 */
	protected void initialize() {
		setHostAddress(ExecEnvUtility.getHostIP());
		setHostName(ExecEnvUtility.getHostName());
		setExecutionEnv(ExecEnvUtility.getVMID());
		setConceptMappingName("KAoS");
		// name can be set only once, when the entity registers with the proxy
		setIsEntityPolicySubject(true);
		setIsEntityRunning(true);
	}

	/**
	 * @see kaos.core.service.directory.KAoSEntityDescription#addDirProxy()
	 */
	public void addDirProxy(DirectoryService dirProxy) {
		// A null argument turns off directory notification for ontological type changes.
		_dirProxy = dirProxy;
	}

}
