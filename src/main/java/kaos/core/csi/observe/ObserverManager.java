package kaos.core.csi.observe;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.directory.KAoSEntityDescription;

/**
 * This interface describes the methods needed to register local and remote observers on kaos
 * observables.
 */
public interface ObserverManager {
	

	/**
	* This method registers a KAoSObserver for an observable agent
	*
	* @param observer KAoSObserver to be registered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentName Name of the agent to register
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition, String agentName) throws NotLocatableException, TransportFailure;
	
	
	/**
	* This method registers a KAoSObserver for an observable agent
	*
	* @param observer KAoSObserver to be registered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentDescription KAoSEntityDescription identifying the agent
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition, KAoSEntityDescription agentDescription) throws NotLocatableException, TransportFailure;
	
    
	/**
	* This method registers a KAoSObserver for an observable agent
	*
	* @param observer KAoSObserver to be registered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentName Name of the agent to register
	* @param ontology Ontology for the locator
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition, String agentName, String ontology) throws NotLocatableException, TransportFailure;
	
	/**
	* This method registers a KAoSObserver for an observable agent
	*
	* @param observer KAoSObserver to be registered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentName Name of the agent to register
	* @param locator Locator for the agent
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void registerObserver(KAoSObserver observer, String updateType, Serializable updateCondition, String agentName, Locator locator) throws NotLocatableException, TransportFailure;
    
	    
	/**
	* This method registers a KAoSObserver for a KAoSExtensionComponent, for instance a demon.  The
	* API is assymetric, and doesn't supply an equivalent deregister for deregistering the demon.
	*
	* @param componentType Type of KAoSExtensionComponent
	* @param componentName Name of KAoSExtensionComponent
	* @param observer KAoSObserver to be registered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentDescription Description of agent with observed component
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void registerKAoSExtensionComponentObserver(String componentType, String componentName, KAoSObserver observer, String updateType, Serializable updateCondition, KAoSEntityDescription agentDescription) throws NotLocatableException, TransportFailure;
  


	/**
	* This method deregisters a KAoSObserver for an observable agent
	*
	* @param observer KAoSObserver to be deregistered
	* @param updateType Type of update
	* @param updateCondition Condition under which the update is occurring
	* @param agentName Name of the agent to deregister
	* @exception NotLocatableException Thrown when an agent can't be found with the service
	* @exception TransportFailure Thrown when a remote agent can't be reached
	*/
	public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition, String agentName) throws NotLocatableException, TransportFailure;
	
    /**
		* This method deregisters a KAoSObserver for an observable agent
		*
		* @param observer KAoSObserver to be deregistered
		* @param updateType Type of update
		* @param updateCondition Condition under which the update is occurring
		* @param agentDescription KAoSEntityDescription identifying the agent
		* @exception NotLocatableException Thrown when an agent can't be found with the service
		* @exception TransportFailure Thrown when a remote agent can't be reached
		*/
    public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition, KAoSEntityDescription agentDescription) throws NotLocatableException, TransportFailure;
    
    /**
		* This method deregisters a KAoSObserver for an observable agent
		*
		* @param observer KAoSObserver to be deregistered
		* @param updateType Type of update
		* @param updateCondition Condition under which the update is occurring
		* @param agentName Name of the agent to deregister
		* @param locator Locator for the agent
		* @exception NotLocatableException Thrown when an agent can't be found with the service
		* @exception TransportFailure Thrown when a remote agent can't be reached
		*/
    public void deregisterObserver(KAoSObserver observer, String updateType, Serializable updateCondition, String agentName, Locator locator) throws NotLocatableException, TransportFailure;

}
