package kaos.core.csi.policy;

import java.util.List;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.query.data.ActionClassDescription;

/**
 * Advice reports what is allowed instead of checking one action; each call passes the observer
 * along to the policy decision.
 */
public interface PolicyAdvice {
	
	/**
	 * Provide policy advice for the given action.
	 * 
	 * @param actions Action for which advice is requested
	 * @param deepCheck Set to true for a deep check
	 * @param obs Observer of the policy decision
	 * @return actionClasses list of action class descriptions reflecting your allowed actions in the given context
	 * @throws ServiceFailure
	 */
	List<ActionClassDescription> getConfiguration(ActionInstanceDescription actions, boolean deepCheck, PolicyDecisionObserver obs)
	throws ServiceFailure;
	
	/**
	 * Like the other getConfiguration, but with policy IDs passed in as well.
	 */
	List<ActionClassDescription> getConfiguration(
            List<String> policyIDs, ActionInstanceDescription requestedAction, boolean deepCheck, PolicyDecisionObserver obs)
    throws ServiceFailure;

	/**
	 * Returns the values of the given parameter type that policy forbids for this action.
	 */
	List<OntInstanceDescription> getForbiddenValuesForActionProperty(String parameterType,
           ActionInstanceDescription action, PolicyDecisionObserver obs)
    throws ServiceFailure;

    /**
     * PolicyCheckingImpl always returns null here, so callers must allow for null.
     */
    public Integer getPolicyUpdateCount() throws ServiceFailure;


}
