package kaos.policy.obligation.actionInstantiator;

import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;

/**
 * This interface if for the classes that get the property values and create property description
 * @see OntClassPropertyDescription.
 */
public interface ActionPropertyPopulator {
	/**
	 * Populate the property description 
	 * @param propertyName
	 * @param property
	 * @param actionClass
	 */
	public Set<OntClassPropertyDescription> populateProperty(String propertyName, OntClassDescription property, ActionInstanceDescription actionClass);
	/**
	 * Populate all property descriptions for the given action instance description
	 * @param action
	 * @param memberInstance
	 */
	public Set<OntClassPropertyDescription> populateProperties(OntClassDescription action, ActionInstanceDescription memberInstance);
}
