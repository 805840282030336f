/*
 * Describes an action instance on top of the generic ontology instance description, storing the
 * performer as the value of a performedBy property. The string-based constructors build the
 * description from an id, an action type and an actor, and the map-based one also converts loose
 * property values into property descriptions. The other constructors leave loading to the
 * superclass. getActor and getActionClassName read back the first performedBy value and the first
 * type; toString and clone both depend on them.
 */
package kaos.core.csi;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kaos.core.csi.ontology.OntologyRepositoryService;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;

public class ActionInstanceDescriptionImpl extends OntInstanceDescriptionImpl implements ActionInstanceDescription, Cloneable, Serializable {

	private static final long serialVersionUID = -5894865716501809678L;
	
	private String _conceptMappingName = null;
	private String _propertyPopulatorKey = null;
	
	/**
	 * A null actor throws URISyntaxException with "null" as its input string; otherwise the value
	 * returned by validateURI is what gets stored.
	 */
	public ActionInstanceDescriptionImpl(String actionId, String actionType, String actor) throws URISyntaxException {
		super(actionId, actionType);
		if(actor != null) {
			String validatedActor = NamespaceValidator.validateURI(actor);
			// The actor becomes the single value of a performedBy property, which getActor later
			// reads back.
			OntPropertyDescription actorProperty = new OntPropertyDescriptionImpl(ActionConcepts.performedBy);
			actorProperty.addValue(validatedActor);
			addProperty(actorProperty);
		}
		else {
			throw new URISyntaxException(String.valueOf(actor), "Actor id is null!");
		}
		// Default mapping name; setConceptMappingName can replace it afterwards.
		_conceptMappingName = "KAoS";
	}
	
	public ActionInstanceDescriptionImpl(String id, String actionType, String actor, Map<String, Object> props) throws URISyntaxException {
		super(id, actionType);
		if(actor == null) {
			throw new URISyntaxException(String.valueOf(actor), "Actor id is null!");
		}
		
		NamespaceValidator.validateURI(actor);
		OntPropertyDescription actorProperty = new OntPropertyDescriptionImpl(ActionConcepts.performedBy);
		actorProperty.addValue(actor);
		addProperty(actorProperty);
		// without properties, the description holds only its actor
		if(props == null)
			return;
		
		Iterator i = props.keySet().iterator();
		String key;
		Object tmpValueObj;
		OntPropertyDescription tmpProp;
		
		// Each map entry becomes one property. An OntPropertyDescription value is added as it is,
		// under its own name rather than the key. A String gives one value. An instance
		// description gives its name as the value and is also attached as that value's
		// description. A List gives each element's toString. For example, {"hasTarget": ["a",
		// "b"]} yields a hasTarget property with values a and b.
		while(i.hasNext()) {
			key = (String) i.next();
			tmpValueObj = props.get(key);
			
			if(tmpValueObj instanceof OntPropertyDescription) {
				tmpProp = (OntPropertyDescription) tmpValueObj;
			}
			else {
				tmpProp = new OntPropertyDescriptionImpl(key);
				if(tmpValueObj instanceof String)
					tmpProp.addValue((String) tmpValueObj);
				else if(tmpValueObj instanceof OntInstanceDescription) {
					String valueName = ((OntInstanceDescription) tmpValueObj).getName();
					tmpProp.addValue(valueName);
					tmpProp.setValueDescForValue(valueName, tmpValueObj);
				}
				else if(tmpValueObj instanceof List) {
					Iterator j = ((List) tmpValueObj).iterator();
					while(j.hasNext()) 
						tmpProp.addValue(j.next().toString());
				}
				else {
					// Any other value type is logged at level 2 and aborts construction, so no
					// partly filled object escapes.
					Logger.getLogger(this).logMessage("Invalid value type for property: " + key + "=" + tmpValueObj, 2);
					throw new URISyntaxException(tmpValueObj.toString(), "Invalid value type for property: " + key);
				}
			}
			addProperty(tmpProp);
		}
		_conceptMappingName = "KAoS";
	}

	public ActionInstanceDescriptionImpl(SerializableOntModelImpl serOntModel, OntologyRepositoryService ontService)
			throws URISyntaxException {
		super(serOntModel, ontService);
		
		_conceptMappingName = "KAoS";
	}
	
	public ActionInstanceDescriptionImpl(String instanceName, OntologyRepositoryService ontService) throws URISyntaxException {
		super(instanceName, ontService);
		_conceptMappingName = "KAoS";
	}
	
	public ActionInstanceDescriptionImpl(String instanceName)throws URISyntaxException{
		super(instanceName);
		_conceptMappingName = "KAoS";
	}
	
	/**
	 * Takes the first element in the iteration order of the performedBy values; an empty value set
	 * would make the array index throw.
	 */
	public String getActor() {
		OntPropertyDescription actorProperty = getProperty(ActionConcepts.performedBy());
		return (String) actorProperty.getValues().toArray()[0];
	}
	
	/**
	 * An instance can carry several types, so this returns whichever comes first in the types
	 * collection's iteration order.
	 */
	public String getActionClassName() {
		return (String) getTypes().toArray()[0];
	}
	
	public void setConceptMappingName(String conceptMapping) {
		_conceptMappingName = conceptMapping;
	}

	public String getConceptMappingName() {
		return _conceptMappingName;
	}

	public String getPropertyPopulatorKey() {
		return _propertyPopulatorKey;
	}

	public void setPropertyPopulatorKey(String propertyPopulatorKey) {
		this._propertyPopulatorKey = propertyPopulatorKey;
	}

	/**
	 * performedBy is skipped in the property loop because the actor is already printed on its own
	 * line.
	 */
	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("\nAction Instance Description with id - " + getName());
		sBuf.append("\n action type - " + getActionClassName());
		sBuf.append("\n performed by - " + getActor());
		sBuf.append("\n properties - \n");
		Iterator i = getProperties().iterator();
		OntPropertyDescription prop;
		while(i.hasNext()) {
			prop = (OntPropertyDescription) i.next();
			if(prop.getName().equals(ActionConcepts.performedBy())) {
				continue;
			}
			sBuf.append(prop);
		}
		return sBuf.toString();
	}
	
	/**
	 * Equality and hashing are fully delegated, so the concept mapping name and populator key play
	 * no part in them.
	 */
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Rebuilds through the three-argument constructor, which validates the actor again, then
	 * copies every type, a clone of every property, the mapping name and the populator key.
	 */
	public ActionInstanceDescription clone() {
		ActionInstanceDescription adClone = null;
		try{
			adClone = new ActionInstanceDescriptionImpl(getName(), getActionClassName(), getActor());
			Iterator typesIter = getTypes().iterator();
			while(typesIter.hasNext())
				adClone.addType((String) typesIter.next());
			
			Iterator propIter = getProperties().iterator();
			while(propIter.hasNext())
				adClone.addProperty( ((OntPropertyDescription) propIter.next()).clone());
			
			adClone.setConceptMappingName(getConceptMappingName());
			adClone.setPropertyPopulatorKey(getPropertyPopulatorKey());
		}
		catch(URISyntaxException use) {
			use.printStackTrace();
		}
		return adClone; 
	}
}
