/*
 * Carries a full, serializable snapshot of the policies and policy sets sent to an agent.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;

/**
 * It encompasses the set of policies that were communicated to an agent.
 */
public class FullPolicyUpdate extends PolicyUpdateImpl 
    implements PolicyUpdate, Serializable {

    private static final long serialVersionUID = -1020596287354774531L;
    
    public List<PolicyMsg> _currentPolicies;
    public List<PolicySetMsg> _policySets;

    /**
     * Stores the caller's list references directly without copying or null checks, so later
     * changes to those lists show through.
     */
    public FullPolicyUpdate(List<PolicyMsg> currentPolicies, List<PolicySetMsg> policySets){
		super();
		this._currentPolicies = currentPolicies;
		this._policySets = policySets;
	}
	
	@Override
	public String toString(){
		// Prints only the policies and leaves out the policy sets.
		return "Current policies: "+_currentPolicies;
	}

}
