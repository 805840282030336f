/*
 * Update message naming one kind of policy-set change and the sets it covers, alongside the
 * ontology and schema data inherited from PolicyUpdateImpl.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

import kaos.core.util.PolicySetMsg;

/**
 * <p>Title: PolicySetUpdate </p>
 */

public class PolicySetUpdate extends PolicyUpdateImpl implements PolicyUpdate, Serializable {

    public static final String POLICY_SETS_ADDED = "policySetsAdded";

    public static final String POLICY_SETS_REMOVED = "policySetsRemoved";

    public static final String POLICY_SETS_CHANGED = "policySetsChanged";

    /**
     * Meant to hold one of the three constants above, though the constructor stores any string
     * unchecked.
     */
    public String _updateType;

    public List<PolicySetMsg> _updatedPolicySets;

    public PolicySetUpdate(String updateType, List<PolicySetMsg> updatedPolicySets) {
        _updateType = updateType;
        _updatedPolicySets = updatedPolicySets;
    }

}
