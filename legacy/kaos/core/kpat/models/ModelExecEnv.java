package kaos.core.kpat.models;

import java.util.List;
import java.util.Vector;

/**
 * ModelExecEnv
 * 
 */
public class ModelExecEnv extends ModelObject implements iModelExecEnv {

	// The parent host.
	private ModelHost _host;
	// List of deployed GuardIDs for this execution environment. 
	private List _guardIDs;
	// List of agents in this environment.
	private ModelAgentList _agents;
	// List of agent containers in this environment.
	private ModelAgentContainerList _agentContainers;

	/**
	 * getGuardIDs method comment.
	 * @see iModelExecEnv
	 */
	public List getGuardIDs() {
		// Null for an environment built without guard IDs, which also makes it not governable.
		return _guardIDs;
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	public String getScope() {
		return "ExecEnv";
	}

	/**
	 * @see iModelExecEnv
	 */
	public ModelAgentContainerList getAgentContainers() {
		return _agentContainers;
	}
	/**
	 * @see iModelExecEnv
	 */
	public ModelAgentList getAgents() {
		return _agents;
	}
	/**
	 * getHost method comment.
	 * @see iModelExecEnv
	 */
	public iModelHost getHost() {
		return _host;
	}
	/**
	 * clone method comment.
	 */
	public Object clone() {
		// The guard IDs are copied into a new Vector. A null list stays null.
		Vector guardIDs = null;
		if (_guardIDs != null) {
			guardIDs = new Vector(_guardIDs.size());
			for (int i = 0; i < _guardIDs.size(); i++) {
				guardIDs.addElement(_guardIDs.get(i));
			}
		}
		// Containers are deep-cloned and the host is shared by reference. The agent set is a shallow HashSet
		// copy. Null containers or agents throw NullPointerException.
		return new ModelExecEnv(
				getName(),
				isGovernable(),
				guardIDs,
				(ModelPolicyList)getPolicies().clone(),
				(ModelAgentContainerList)_agentContainers.clone(),
				(ModelAgentList)_agents.clone(),
				_host);
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return getName();
	}
	/**
	 * ModelExecEnv constructor comment.
	 */
	public ModelExecEnv(
		String name,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentContainerList agentContainers,
		ModelAgentList agents, 
		ModelHost host) {

		// Supplying guard IDs is what marks the environment as governable.
		this(name, true, guardIDs, policyList, agentContainers, agents, host);
	}
	/**
	 * ModelExecEnv constructor comment.
	 */
	public ModelExecEnv(
		String name,
		ModelPolicyList policyList, 
		ModelAgentContainerList agentContainers,
		ModelAgentList agents, 
		ModelHost host) {

		// A non-governable environment always has a null guard ID list.
		this(name, false, null, policyList, agentContainers, agents, host);
	}
	/**
	 * ModelExecEnv constructor comment.
	 */
	private ModelExecEnv(
		String name,
		boolean isGovernable,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentContainerList agentContainers,
		ModelAgentList agents, 
		ModelHost host) {

		// The name and policies are kept in ModelObject. The lists are stored by reference, not
		// copied.
		super(name, isGovernable, policyList);
		_guardIDs = guardIDs;
		_agentContainers = agentContainers;
		_agents = agents;
		_host = host;
	}
}
