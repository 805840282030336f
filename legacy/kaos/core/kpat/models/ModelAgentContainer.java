package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * ModelAgentContainer
 * 
 */
public class ModelAgentContainer 
	extends ModelObject 
	implements iModelAgentContainer, Serializable {

	// List of deployed Guard IDs for this container.
	private List _guardIDs;
	// List of agents in the container.
	private ModelAgentList _agents;
	// The parent execution environment.
	private ModelExecEnv _execEnv;

	/**
	 * @see Object
	 */
	public Object clone() {
		// The guard IDs are copied into a new Vector so the clone does not share the list. A null
		// list stays null in the clone.
		Vector guardIDs = null;
		if (_guardIDs != null) {
			guardIDs = new Vector(_guardIDs.size());
			for (int i = 0; i < _guardIDs.size(); i++) {
				guardIDs.addElement(_guardIDs.get(i));
			}
		}
		// Policies get a deep copy, with new policy IDs. ModelAgentList does not override clone,
		// so the agents set is a shallow copy of the same agent objects. A null agent list or exec
		// env throws NullPointerException here.
		return new ModelAgentContainer(
				getName(),
				isGovernable(),
				guardIDs,
				(ModelPolicyList)getPolicies().clone(), 
				(ModelAgentList)_agents.clone(),
				(ModelExecEnv)_execEnv.clone());
	}
	
	/**
	 * getExecEnv method comment.
	 * @see iModelAgentContainer
	 */
	public iModelExecEnv getExecEnv() {
		return _execEnv;
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	public String getScope() {
		return "Container";
	}
	/**
	 * getGuardIDs method comment.
	 * @see iModelAgentContainer
	 */
	public List getGuardIDs() {
		// Null for a container built without guard IDs, which also makes it not governable.
		return _guardIDs;
	}

	/**
	 * @see iModelAgentContainer
	 */
	public ModelAgentList getAgents() {
		return _agents;
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return getName();
	}
	/**
	 * ModelAgentContainer
	 */
	public ModelAgentContainer(
		String name,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentList agents,
		ModelExecEnv execEnv) {

		// Supplying guard IDs is what marks the container as governable.
		this(name, true, guardIDs, policyList, agents, execEnv);
	}
	/**
	 * ModelAgentContainer
	 */
	public ModelAgentContainer(
		String name,
		ModelPolicyList policyList, 
		ModelAgentList agents,
		ModelExecEnv execEnv) {
		
		// A non-governable container always carries a null guard ID list.
		this(name, false, null, policyList, agents, execEnv);
	}
	/**
	 * ModelAgentContainer
	 */
	private ModelAgentContainer(
		String name,
		boolean isGovernable,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentList agents,
		ModelExecEnv execEnv) {

		super(name, isGovernable, policyList);
		_guardIDs = guardIDs;
		_agents = agents;
		_execEnv = execEnv;
	}
}
