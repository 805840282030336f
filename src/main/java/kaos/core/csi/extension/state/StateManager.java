/*
 * Contract for a store of named state instances and their properties. It also registers update
 * listeners at three levels (every update, by state class, or by state instance) and answers
 * queries that match a class description against the stored states.
 */
package kaos.core.csi.extension.state;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.query.data.OntClassDescription;

public interface StateManager extends KAoSExtensionComponentManager {

	/**
	 * Stores a complete instance description under its name; the overload below builds one from an
	 * instance name and a class name.
	 */
	void registerState(OntInstanceDescription stateDesc);
	/**
	 * Registers a new state instance of the given state class.
	 * 
	 * @param stateInstanceName
	 * @param stateClassName
	 * @throws URISyntaxException 
	 */
	public void registerState(String stateInstanceName, String stateClassName) throws URISyntaxException;

	public void deregisterState(String stateURIFragment);
	
	/**
	 * Changes one property of a registered state; in StateManagerImpl, listeners hear of it only
	 * when the value actually changes.
	 */
	public void updateStateProperty(String stateURIFragment, OntPropertyDescription propDesc)
	throws Exception;
	
	/**
	 * Applies several property changes to one state, with listeners notified once for the batch.
	 */
	public void updateStateProperties(String stateURI, List<OntPropertyDescription> properties)
	throws Exception;
	
    public void removePropertyFromState(String stateURIFragment, String propURI)
	throws Exception;

    public Collection<OntInstanceDescription> getStates();
    public List<OntInstanceDescription> getStatesOfClass(String className);
    public OntInstanceDescription getStateInstance(String stateURIFragment);
    
    public Set<String> getPropertyValueForState(String stateURIFragment, String attrClass) throws Exception;
    
    /**
     * True when at least one stored state of the description's main superclass matches the
     * description.
     */
    public boolean isStateSatisfied(OntClassDescription actionDesc);
    /**
     * Collects the subject values of all stored states that match the description.
     */
    public Set<String> getSubjectWithState(OntClassDescription actionDesc);
    

	/**
	 * Listens to updates of every state.
	 */
	public void registerAsListenerForState(StateUpdateListener stateListener);
	public void registerAsListenerForStateClass(String className, StateUpdateListener stateListener);
	/**
	 * Listens to updates of one state, keyed by its name.
	 */
	public void registerAsListenerForStateInstance(String instanceName, StateUpdateListener stateListener);

	public void registerInterest(OntClassDescription stateClassDesc);
    
}
