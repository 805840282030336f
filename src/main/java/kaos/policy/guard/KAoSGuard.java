package kaos.policy.guard;

import java.util.Collection;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.policy.PolicyAdvice;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.csi.query.QueryState;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.policy.obligation.actionInstantiator.ActionPropertyPopulator;
import kaos.policy.obligation.triggerListener.TriggerConditionListener;
import kaos.policy.obligation.triggerListener.TriggerConditionListenersRegistry;

/**
 * A guard is at once a policy checker, a transport message listener, a policy listener and a
 * trigger registry, so one object receives messages, policy updates and trigger events.
 */
public interface KAoSGuard extends
PolicyChecking,
PolicyAdvice,
MessageListener,
PolicyListener,
TriggerConditionListenersRegistry,
TriggerConditionListener,
GuardManager {
	 
	/**
	 * Fixed URN, so every guard registers its trigger listeners under the same domain.
	 */
	public static final String DEFAULT_DOMAIN = "urn:KAoS#PolicyManagement"; //domain used for Trigger-Listeners


	/**
	 * Initializes a Guard with the necessary arguments
	 * @param domainNames
	 * @param root
	 * @param appDescription
	 * @param controlledActorClasses
	 * @param controlledActionClasses
	 * @param extComponents
	 * @return true if the Guard initialized successfully
	 */
	public boolean initialize(
			List<String> domainNames,
			KAoSServiceRoot root,
			JasBean appDescription,
			List<String> controlledActorClasses, 
			List<String> controlledActionClasses,
			List<String> extComponents);
	
	public String getID();
	
	/**
	 * Called when a new agent moves into the domain
	 * @param agentDescription contains the information about the moving agent
	 * @param snapshot if context snapshot has been taken by the movable entity
	 * @throws AlreadyRegisteredException
	 * @throws DirectoryFailure
	 * @throws EnforcerInstantiationException
	 */
	public void newAgent(
			KAoSAgentDescription agentDescription, Object snapshot) 
	throws AlreadyRegisteredException, DirectoryFailure, EnforcerInstantiationException;
	
	/**
	 * @param agentDescription contains the information about the agent
	 * @param snapshot if context snapshot has been taken by the movable entity
	 * @throws DirectoryFailure
	 * @throws EnforcerInstantiationException
	 * @throws QueryState.UnknownConceptException 
	 */
	public void modifyAgent(
			KAoSAgentDescription agentDescription, 
			Object snapshot) 
	throws DirectoryFailure, EnforcerInstantiationException, QueryState.UnknownConceptException;
	
	/**
	 * Agent is actively removed by the Guard
	 * @param agent
	 * @throws NotRegisteredException
	 * @throws DirectoryFailure 
	 */
	public void removeAgent(KAoSAgentDescription agent) throws NotRegisteredException, DirectoryFailure;
	
	/**
	 * Adds a DomainDescription to the list of Domains monitored by the Guard
	 * @param domainDescription
	 */
	public void addDomain(DomainDescription domainDescription);
	
	/**
	 * Call to set a mapping between a concept defined in KAoS and one defined in the environment.
	 * @param kaosConcept
	 * @param localConcept
	 * @return true if the mapping is successful, false otherwise
	 */
	public boolean setConceptMapping(String kaosConcept, String localConcept);
	
	/**
	 * Associates a controlled action with the ActionPropertyPopulator
	 * @param controlledAction
	 * @param applier
	 */
	public void setPropertyPopulator(String controlledAction, ActionPropertyPopulator applier);
	

	/**
	 * These add or remove listeners of the guard, which is itself a PolicyListener.
	 */
	public void addPolicyUpdateListener(PolicyListener policyUpdateListener);
	public void removePolicyUpdateListener(PolicyListener policyUpdateListener);
	
	/**
	 * Returns a KAoSGuardPolicyProcessor for this Guard.
	 */
	public KAoSGuardPolicyProcessor getPolicyProcessor();
	
	/**
	 * Descriptions of the agents currently under this guard.
	 */
	public Collection<KAoSAgentDescription> getGuardedAgentDescriptions();
	
}
