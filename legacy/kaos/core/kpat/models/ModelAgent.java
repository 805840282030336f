package kaos.core.kpat.models;

import java.io.Serializable;
import java.util.List;

/**
 * ModelAgent
 */
public class ModelAgent extends ModelObject implements iModelAgent, Serializable {

	// The agent GUID.
	private String _GUID;
	// List of deployed Guard IDs for this agent.
	private List _guardIDs;
	// The parent agent container.
	private ModelAgentContainer _agentContainer;
	// The parent execution environment.
	private ModelExecEnv _execEnv;

	/**
	 * getGUID method comment.
	 * @see iModelAgent
	 */
	public String getGUID() {
		// Set only by the constructor. Agents have no setter and no clone.
		return _GUID;
	}
	/**
	 * getGuardIDs method comment.
	 * @see iModelAgent
	 */
	public List getGuardIDs() {
		// Null when the agent was built without guard IDs, which also makes it not governable.
		return _guardIDs;
	}
	/**
	 * getScope method comment.
	 * @see iModelObject
	 */
	public String getScope() {
		// Reports the same scope for every agent, whatever its parent container or environment.
		return "Agent";
	}
	/**
	 * toString method comment.
	 */
	public String toString() {
		return getName();
	}

	/**
	 * @see iModelAgent
	 */
	public iModelAgentContainer getAgentContainer() {
		return _agentContainer;
	}
	/**
	 * getExecEnv method comment.
	 * @see iModelAgent
	 */
	public iModelExecEnv getExecEnv() {
		return _execEnv;
	}
	/**
	 * ModelAgent constructor comment.
	 */
	public ModelAgent(
		String name,
		String GUID,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentContainer agentContainer,
		ModelExecEnv execEnv) {

		// Passing a guard ID list is what makes an agent governable. The list is kept by
		// reference, not copied.
		this(name, GUID, true, guardIDs, policyList, agentContainer, execEnv);
	}
	/**
	 * ModelAgent constructor comment.
	 */
	public ModelAgent(
		String name,
		String GUID,
		ModelPolicyList policyList, 
		ModelAgentContainer agentContainer,
		ModelExecEnv execEnv) {

		// A non-governable agent always has a null guard ID list, so callers must check for null
		// before iterating.
		this(name, GUID, false, null, policyList, agentContainer, execEnv);
	}
	/**
	 * ModelAgent constructor comment.
	 */
	private ModelAgent(
		String name,
		String GUID,
		boolean isGovernable,
		List guardIDs,
		ModelPolicyList policyList, 
		ModelAgentContainer agentContainer,
		ModelExecEnv execEnv) {

		// The name and policy list are held by ModelObject. This class stores only the
		// agent-specific links.
		super(name, isGovernable, policyList);
		_GUID = GUID;
		_guardIDs = guardIDs;
		_agentContainer = agentContainer;
		_execEnv = execEnv;
	}
}
