/*
 * Keeps a component's name, enabled flag, service properties and set of ontology classes, with an
 * optional subclass set per class that getOntologicalAttributes folds into its answer. The
 * constructors only set the name and the classes, and a component starts enabled.
 */
package kaos.core.csi.extension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;

import javax.agent.service.ServiceProperties;

/**
 * Base of the guard's extension components. A new component is enabled.
 */
public class KAoSExtensionComponentImpl implements KAoSExtensionComponent, java.io.Serializable {

	protected String _componentName;
	protected Set<String> _ontologicalAttributes = new LinkedHashSet<String>();
	/**
	 * The subclass set is stored as passed, so the caller's later changes to it show up here; a
	 * null set counts as none.
	 */
	protected Map<String, Set<String>> _subclassesForAttribute = new HashMap<String, Set<String>>();
	protected boolean _enabledStatus = true;
	protected ServiceProperties _properties;

	public KAoSExtensionComponentImpl() {
	}

	public KAoSExtensionComponentImpl(String name, String ontType) {
		_componentName = name;
		if (ontType != null)
			addOntologicalAttribute(ontType);
	}

	/**
	 * Each element is added by its toString; a null list adds nothing.
	 */
	public KAoSExtensionComponentImpl(String name, List ontTypes) {
		_componentName = name;
		if (ontTypes != null) {
			Iterator i = ontTypes.iterator();
			while (i.hasNext())
				addOntologicalAttribute(i.next().toString());
		}
	}

	public String getName() {
		return _componentName;
	}

	public void setName(String name) {
		_componentName = name;
	}

	/**
	 * Example: classes {A} with subclasses {A1, A2} give {A, A1, A2}, a new set on each call;
	 * subclasses registered for a class not in the set are ignored.
	 */
	public Set<String> getOntologicalAttributes() {
		Set<String> attributes = new LinkedHashSet<String>(_ontologicalAttributes);
		for (String attribute : _ontologicalAttributes) {
			Set<String> subclasses = _subclassesForAttribute.get(attribute);
			if (subclasses != null)
				attributes.addAll(subclasses);
		}
		return attributes;
	}

	public void addOntologicalAttribute(String ontAttribute) {
		_ontologicalAttributes.add(ontAttribute);
	}

	public void setSubclassesForAttribute(String ontAttribute, Set<String> subclasses) {
		_subclassesForAttribute.put(ontAttribute, subclasses);
	}

	public Set<String> getSubclassesForAttribute(String ontAttribute) {
		return _subclassesForAttribute.get(ontAttribute);
	}

	public boolean getEnabledStatus() {
		return _enabledStatus;
	}

	public void setEnabledStatus(boolean status) {
		_enabledStatus = status;
	}

	public void setProperties(ServiceProperties props) {
		_properties = props;
	}

	public String toString() {
		// Shows the classes as added, without their subclasses.
		return getClass().getName() + "[" + _componentName + ", " + _ontologicalAttributes
				+ (_enabledStatus ? ", enabled]" : ", disabled]");
	}
}
