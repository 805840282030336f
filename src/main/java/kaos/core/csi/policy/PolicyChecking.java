/*
 * Policy decision contract: the two permission checks return normally when allowed and throw
 * KAoSSecurityException when denied, while the two obligation queries return obligation
 * descriptions; every call takes a PolicyDecisionObserver.
 */
package kaos.core.csi.policy;

import java.util.List;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;

public interface PolicyChecking {

	void checkPermission(ActionInstanceDescription action,
	        PolicyDecisionObserver obs)
	    throws KAoSSecurityException, ServiceFailure;

	void checkDeepPermission(ActionInstanceDescription action,
	        PolicyDecisionObserver obs)
	    throws KAoSSecurityException, ServiceFailure;

	List<ObligationActionDescription> findPolicyDecision(
	        ActionInstanceDescription action, PolicyDecisionObserver obs)
	    throws ObligationViolationException, KAoSSecurityException, ServiceFailure;

	List<ObligationActionDescription> getObligationsForTriggerCondition(
            ActionInstanceDescription requestedAction, PolicyDecisionObserver obs)
    throws ObligationViolationException, ServiceFailure;

}
