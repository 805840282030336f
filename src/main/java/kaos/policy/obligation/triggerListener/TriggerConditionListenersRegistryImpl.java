/*
 * Keeps a two-way index between class names and trigger condition listeners, and passes trigger
 * descriptions from obligation policies to the listeners whose names match. Registration files a
 * listener under each of a description's class types plus its main super class name, and records
 * those names against the listener in a reverse map. Deregistration reads that reverse map to find
 * the name lists to edit, then drops the listener's entry. Updating walks a policy list, keeps
 * only positive and negative obligations, and notifies each listener whose name matches the
 * trigger action. Both maps are shared, and changes and notifications hold the monitor of the
 * forward map.
 */
package kaos.policy.obligation.triggerListener;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.util.PolicyMsg;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.PolicyInformation;

public class TriggerConditionListenersRegistryImpl implements
        TriggerConditionListenersRegistry {

    /**
     * Forward index from class name to the listeners registered under it; each list holds a given
     * listener at most once because registration checks before adding. Its monitor also guards the
     * reverse map during changes.
     */
    public Map<String, List<TriggerConditionListener>> _triggerListenersRegistry;

    /**
     * Reverse index from listener to the class names it was registered under, so deregistration
     * edits only those forward lists instead of scanning every name.
     */
    public Map<TriggerConditionListener, List<String>> _triggerListenersByAction;

    /**
     * Constructor.
     * 
     */
    public TriggerConditionListenersRegistryImpl() {
        // Hashtable rejects null keys and values, so a null listener or class name throws
        // NullPointerException on put or get rather than being stored.
        _triggerListenersRegistry = new Hashtable<String, List<TriggerConditionListener>>();
        _triggerListenersByAction = new Hashtable<TriggerConditionListener, List<String>>();

    }

    @Override
    public void deregisterTriggerConditionListener(
            TriggerConditionListener triggerConditionListener)
            throws TriggerConditionListenerDeregistrationException {

        if (_triggerListenersRegistry == null) {
            throw new TriggerConditionListenerDeregistrationException(
                    "No trigger listeners are registered!");
        }

        else if (!_triggerListenersByAction
                .containsKey(triggerConditionListener)) {
            // Deregistering a listener that was never registered, or was already removed, fails
            // with an exception instead of doing nothing.
            throw new TriggerConditionListenerDeregistrationException(
                    "The following trigger listener is not registered: "
                            + triggerConditionListener);
        }

        List<String> actions;
        if ((actions = _triggerListenersByAction.get(triggerConditionListener)) == null) {
            _triggerListenersByAction.remove(triggerConditionListener);
        }

        synchronized (_triggerListenersRegistry) {

            for (String action : actions) {
                // get listener set for supposedTriggerInstance name
                List<TriggerConditionListener> listeners = _triggerListenersRegistry
                        .get(action);
                // Names whose list is absent are skipped; lists left empty by the removal stay in
                // the forward map under their names.
                if (listeners != null) {
                    // remove current listener from existing listeners for the
                    // same supposedTriggerInstance name
                    listeners.remove(triggerConditionListener);
                }
            }
            // Dropping the reverse entry last means a later registration of the same listener
            // starts with an empty name list.
            _triggerListenersByAction.remove(triggerConditionListener);
        }

    }

    @Override
    public void registerTriggerConditionListener(OntClassDescription classDescription,
            TriggerConditionListener triggerConditionListener)
            throws TriggerConditionListenerRegistrationException {

        // For example, a description with main super class networkAction and class types
        // {specialAccess} files the listener under both names.
        String mainSuperClassName = classDescription.getMainSuperClassName();
        Set<String> classTypes = classDescription.getClassTypes();

        // TODO why the triggerinstance can be empty?
        if (classTypes == null) {
            classTypes = new HashSet<String>();
        }
        if (mainSuperClassName != null) {
            classTypes.add(mainSuperClassName);
        }

        // A description with no names gives nothing to index, so the maps are left untouched.
        if (classTypes.isEmpty()) {
            return;
        }
        if (_triggerListenersRegistry == null) {
            _triggerListenersRegistry = new Hashtable<String, List<TriggerConditionListener>>();
            _triggerListenersByAction = new Hashtable<TriggerConditionListener, List<String>>();
        }

        synchronized (_triggerListenersRegistry) {

            for (String className : classTypes) {
                // get listener set for supposedTriggerInstance name
                List<TriggerConditionListener> triggerListeners = _triggerListenersRegistry
                        .get(className);
                if (triggerListeners == null) {
                    triggerListeners = new Vector<TriggerConditionListener>();
                    _triggerListenersRegistry.put(className, triggerListeners);
                }
                // Both contains checks use equals on the Vectors, so registering the same listener
                // for the same names twice leaves one entry per name in each map.
                if (!triggerListeners.contains(triggerConditionListener)) {
                    triggerListeners.add(triggerConditionListener);
                }

                // record the class name under this listener
                List<String> triggers = _triggerListenersByAction
                        .get(triggerConditionListener);
                if (triggers == null) {
                    triggers = new Vector<String>();
                    _triggerListenersByAction.put(triggerConditionListener,
                            triggers);
                }
                if (!triggers.contains(className)) {
                    triggers.add(className);
                }

            }

        }

    }

    @Override
    public List<OntClassDescription> getTriggerConditions(OntClassDescription classDescription) {
        return null;
    }

    @Override
    public void updateTriggerListeners(List<PolicyMsg> policies) {

        // With no registry there is no listener to notify, so the policies are not examined.
        if (_triggerListenersRegistry == null) {
            return;
        }

        if (policies == null) {
            return;
        }

        for (PolicyMsg msg : policies) {

            PolicyInformation policyInfo = msg.getPolicyInformation();
            if (policyInfo == null) {
                continue;
            }

            // Policies of any other modality carry no trigger to report and are skipped.
            String modality = policyInfo.getModality();
            if (!modality.equals(PolicyConcepts.PosObligationPolicy())
                    && !modality.equals(PolicyConcepts.NegObligationPolicy())) {
                continue;
            }

            OntClassDescription triggerClass = policyInfo.getTriggerAction();
            // The main super class name and the other class types are matched, as at
            // registration.
            Set<String> classTypeNames = new HashSet<String>();
            String classTypeName = triggerClass.getMainSuperClassName();
            if (classTypeName != null) {
                classTypeNames.add(classTypeName);
            }
            Set<String> triggerClassTypes = triggerClass.getClassTypes();
            if (triggerClassTypes != null) {
                classTypeNames.addAll(triggerClassTypes);
            }

            synchronized (_triggerListenersRegistry) {
                // The set is rebuilt for each policy, so a listener registered under both
                // networkAction and specialAccess is called once for a trigger holding both names,
                // and called again for the next matching policy.
                Set<TriggerConditionListener> notified = new HashSet<TriggerConditionListener>();
                for (String name : classTypeNames) {
                    if (name == null) {
                        continue;
                    }
                    List<TriggerConditionListener> list = _triggerListenersRegistry
                            .get(name);

                    if (list == null) {
                        continue;
                    }
                    // Each matching listener gets the full trigger description, including its
                    // class types, once per policy.
                    for (TriggerConditionListener condListener : list) {
                        if (notified.add(condListener)) {
                            // Callbacks run on the caller's thread while the forward map's monitor
                            // is held, so registration or deregistration from other threads waits
                            // until this policy's notifications finish.
                            condListener.updateTriggerCondition(triggerClass);
                        }
                    }
                }
            }

        }

    }

}
