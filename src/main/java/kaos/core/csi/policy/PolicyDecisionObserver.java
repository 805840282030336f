package kaos.core.csi.policy;

import kaos.core.csi.observe.KAoSObserver;

/**
 * The party that asked for a policy decision: it is updated when a decision it was given
 * changes.
 */
public interface PolicyDecisionObserver extends KAoSObserver {
}
