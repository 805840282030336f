package kaos.policy.obligation.triggerListener;

import kaos.core.csi.query.data.OntClassDescription;

/**
 * Implementations are called by the registry for each inserted obligation policy whose trigger
 * class name they registered under.
 */
public interface TriggerConditionListener {
    /**
     * Notifying the trigger condition listener when an obligation policy is inserted
     * into the information service. The OntClassDescription describes the trigger
     * condition class of insterested obligation policy and its subclass binding at
     * runtime.
     * 
     * @param description
     */
    void updateTriggerCondition(OntClassDescription description);
}
