package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;

/**
 * It encompasses just the set of supported elements (policies and policy sets)
 * of the set of policies that were communicated to an agent.
 */

public class PartialPolicyUpdate extends PolicyUpdateImpl 
    implements  PolicyUpdate, Serializable {
	public List<PolicyMsg> _matchingPolicies;
    public List<PolicySetMsg> _matchingPolicySets;
	
	/**
	 * Stores the lists by reference; no matching or filtering of policies happens here.
	 */
	public PartialPolicyUpdate(List<PolicyMsg> matchingPolicies, List<PolicySetMsg> matchingPolicySets){
		super();
		this._matchingPolicies = matchingPolicies;
		this._matchingPolicySets = matchingPolicySets;
	}
	
	@Override
	public String toString(){
		// Each heading gets its own line, followed by its list; a null list prints as "null".
		return "Policies:\n"+_matchingPolicies+"\n"
		      +"Policy Sets:\n"+_matchingPolicySets;
	}
	
}
