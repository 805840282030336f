package kaos.core.csi.extension;

import java.util.Set;

import javax.agent.service.ServiceProperties;

/**
 * A part that plugs into the guard (an enforcer, a state sensor, a history or obligation monitor,
 * a classifier): it has a name, the ontology classes it is about, and can be turned on and off.
 */
public interface KAoSExtensionComponent {

	public String getName();

	public void setName(String name);

	/**
	 * The ontology classes the component handles, with the subclasses declared for them.
	 */
	public Set<String> getOntologicalAttributes();

	/**
	 * Adding a class already present changes nothing.
	 */
	public void addOntologicalAttribute(String ontAttribute);

	/**
	 * Declares the subclasses of one of the component's classes, so that it handles them too.
	 */
	public void setSubclassesForAttribute(String ontAttribute, Set<String> subclasses);

	public Set<String> getSubclassesForAttribute(String ontAttribute);

	/**
	 * A disabled component stays registered; getClassifier skips it.
	 */
	public boolean getEnabledStatus();

	public void setEnabledStatus(boolean status);

	public void setProperties(ServiceProperties props);
}
