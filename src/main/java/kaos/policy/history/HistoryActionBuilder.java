/*
 * Declares the builder contract for an event-history class. Callers set and read the registered
 * action class, a minimum cardinality on that action, and start and end validity durations. They
 * also set a role-value-map container for the registered action, and can export the whole state as
 * an OntologyHistoryActionContainer. The structure-building setters declare ClassNameNotSet and
 * the getters declare ValueNotSet.
 */
package kaos.policy.history;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.ValueNotSet;
import kaos.time.DurationDescription;

public interface HistoryActionBuilder extends KAoSOntClassBuilder{
	public OntologyHistoryActionContainer getOntologyActionHistoryContainer();
	//registered action
	public void setRegisteredAction(KAoSOntClassBuilder registeredAction) throws ClassNameNotSet;
	public KAoSOntClassBuilder getRegisteredActionClass() throws ValueNotSet;
	
	//minCardinality
	public void setMinCardinality(int minCardinality) throws ClassNameNotSet;
	public int getMinCardinality () throws ValueNotSet;
	//validity duration
	public void setHistoryValidityStartDuration(DurationDescription duration) throws ClassNameNotSet;
	public DurationDescription getHistoryValidityStartDuration() throws ValueNotSet;
	
	public void setHistoryValidityEndDuration(DurationDescription duration) throws ClassNameNotSet;
	public DurationDescription getHistoryValidityEndDuration() throws ValueNotSet ;
	//RVMContainer
	public void setRegisteredActionRVMContainer(KAoSRoleValueMapContainer registeredActionRVMContainer);
	public KAoSRoleValueMapContainer getRegisteredActionRVMContainer();
}
