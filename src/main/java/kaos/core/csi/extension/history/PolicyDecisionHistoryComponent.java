/*
 * Extends the history monitor contract with a query that returns the actions named by recorded
 * authorization failures, using the same offset arguments as findEventsOfType.
 */
package kaos.core.csi.extension.history;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.extension.history.logging.HistoryMonitor;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.time.DurationDescription;

public interface PolicyDecisionHistoryComponent extends HistoryMonitor {

    public List<ActionInstanceDescription> findAuthorizationFailureForAction(OntClassDescription actionPattern, DurationDescription endOffset,
                                                                            DurationDescription startOffset);

}
