package kaos.policy.obligation.triggerListener;

import java.util.List;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.PolicyMsg;

/**
 * Keeps two views of the same registrations: listeners by class name, and class names by listener,
 * so deregistration can find every entry of one listener.
 */
public interface TriggerConditionListenersRegistry {
    /**
     * Registers a listener of a trigger condition with the registry.
     * 
     * @param triggerActionLabel
     * @param triggerConditionListener
     * @throws TriggerConditionListenerRegistrationException
     */
    void registerTriggerConditionListener(
            OntClassDescription triggerActionLabel,
            TriggerConditionListener triggerConditionListener)
            throws TriggerConditionListenerRegistrationException;

    /**
     * Deregisters all the listeners for trigger conditions associated with given
     * trigger condition listener.
     * 
     * @param triggerConditionListener
     * @throws TriggerConditionListenerDeregistrationException
     */
    void deregisterTriggerConditionListener(
            TriggerConditionListener triggerConditionListener)
            throws TriggerConditionListenerDeregistrationException;

    /**
     * Returns the trigger conditions for the given class description.
     * 
     * @param classDescription
     * @return a list containing the names of main super class with trigger condition
     *         class and trigger intance class.e.g. hashlist(sensor_action,
     *         {Temperature_Sensor, Hum_Sensor}), hashlist(networkAction,
     *         {aprava:specialAccess})
     */
    List<OntClassDescription> getTriggerConditions(
            OntClassDescription classDescription);

    /**
     * Update trigger listeners when a classType/classInstance pair is added to the
     * complete policy list. The trigger listener will then be notified.
     * 
     * @param policies
     */
    void updateTriggerListeners(List<PolicyMsg> policies);

}
