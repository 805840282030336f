/*
 * Specializes the history monitor for policy actions. It registers under the PolicyAction
 * identifier with a fixed list of policy action subclasses, and it can pull out the actions that
 * authorization-failure events refer to. EventsHistoryManager calls that query when a pattern asks
 * for actions whose status is the default failure status.
 */
package kaos.core.csi.extension.history.logging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.history.PolicyDecisionHistoryComponent;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.time.DurationDescription;

public class PolicyDecisionMonitorImpl extends HistoryMonitorImpl
  implements HistoryMonitor, PolicyDecisionHistoryComponent {
    /**
     * Holds the subclass names in a fixed-size list from Arrays.asList; the constructor registers
     * a HashSet copy of them, not this list.
     */
    private List<String> PolicyActionSubclasses;

    public PolicyDecisionMonitorImpl(String name) {
        super(name, PolicyActionConcepts.PolicyAction());
        PolicyActionSubclasses = Arrays.asList(
          new String[]{
                  PolicyActionConcepts.PolicyLoggingAction,
                  PolicyActionConcepts.ObligateAction,
                  PolicyActionConcepts.PolicyModificationAction,
                  PolicyActionConcepts.AddPolicyAction,
                  PolicyActionConcepts.AuthorizationFailureAction,
                  PolicyActionConcepts.PolicyQueryAction,
                  PolicyActionConcepts.GrantAuthorizationAction,
                  PolicyActionConcepts.PolicyDecisionAction,
                  PolicyActionConcepts.RemovePolicyAction
          });
        this.setSubclassesForAttribute(PolicyActionConcepts.PolicyAction(), new HashSet<String>(this.PolicyActionSubclasses));
    }

    /**
     * Returns the failed actions themselves, not the failure events, in log order; a null offset
     * counts as 0.
     */
    public List<ActionInstanceDescription> findAuthorizationFailureForAction(
      OntClassDescription actionPattern, DurationDescription endOffset, DurationDescription startOffset) {
        int endSeconds = 0;
        if (endOffset != null) {
            endSeconds = endOffset.getSeconds();
        }
        int startSeconds = 0;
        if (startOffset != null) {
            startSeconds = startOffset.getSeconds();
        }
        long now = System.currentTimeMillis();
        // Same window rule as findEventsOfType: filtering applies only when
        // startSeconds is positive, and both bounds are exclusive.
        long startMillis = now - (1000L * startSeconds);
        long endMillis = now - (1000L * endSeconds);
        Vector<kaos.core.csi.ActionInstanceDescription> filteredEvents = new Vector<ActionInstanceDescription>();

        for (ActionInstanceDescription event : _allLogs) {
            // Only events whose class name equals the authorization-failure action are considered.
            if (!event.getActionClassName().equals(PolicyActionConcepts.AuthorizationFailureAction()))
                continue;

            if (startSeconds > 0) {
                // we have a time-based filtration
                OntPropertyDescription beginTimeDesc = event.getProperty(ActionConcepts.hasBeginTime());
                if (beginTimeDesc == null)
                    continue;
                String beginTimeString = beginTimeDesc.getFirstValue();
                if (beginTimeString == null)
                    continue;
                // A non-numeric begin time throws NumberFormatException and ends the whole query.
                long beginTimeMillis = (new Long(beginTimeString)).longValue();
                if (!(beginTimeMillis > startMillis && beginTimeMillis < endMillis))
                    continue;
            }
            // The first onAction value names the failed action; its stored value description must
            // be an ActionInstanceDescription, otherwise the event is skipped.
            OntPropertyDescription failedActionDesc = event.getProperty(PolicyActionConcepts.onAction());
            if (failedActionDesc == null)
                continue;
            String failedActionInstanceName = failedActionDesc.getFirstValue();
            if (failedActionInstanceName == null)
                continue;
            Object valueDesc = failedActionDesc.getValueDescForValue(failedActionInstanceName);
            if (!(valueDesc instanceof ActionInstanceDescription))
                continue;
            ActionInstanceDescription failedAction = (ActionInstanceDescription)valueDesc;
            // As in findEventsOfType, 0 from matchInstanceWithClass is taken as a match, here
            // tested against the failed action rather than the failure event.
            if (actionPattern.matchInstanceWithClass(failedAction, null) == 0)
                filteredEvents.add(failedAction);
        }
        return filteredEvents;
    }
}
