package kaos.policy.enforcement;

import java.util.List;

/**
 *  Interface for an enforcer to receive management commands.
 *
 */
public interface EnforcerManagement {

    /**
     * This is the method by which the Agent state manager notifies
     * an Enforcer of updates to policies.  The method name
     * corresponds to the type of update:
     *	AddPolicies, RemovePolicies, ChangePolicies, or SetPolicies.
     */

    public void receivePolicyUpdate(String methodName, List arguments);

}
