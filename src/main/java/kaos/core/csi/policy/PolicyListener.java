/*
 * Callback for policy changes: delta lists of added, changed and removed policies, a whole policy
 * list, or one policy's in-force flag.
 */
package kaos.core.csi.policy;

import java.util.List;

import kaos.core.util.PolicyMsg;

public interface PolicyListener {

	void updatePolicies(List<PolicyMsg> addedPolicies, List<PolicyMsg> changedPolicies, List<PolicyMsg> removedPolicies);	
	
	void setPolicies(List<PolicyMsg> policies);	
	
	void updateInForceValue(String policyID, Boolean inForceValue);
	
}
