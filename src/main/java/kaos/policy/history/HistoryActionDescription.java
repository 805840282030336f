/*
 * Declares the read-only view of an event-history condition: the registered action class, its
 * minimum cardinality and validity durations, plus a settable role-value-map id.
 */
package kaos.policy.history;

import kaos.core.csi.query.data.OntClassDescription;
import kaos.time.DurationDescription;

public interface HistoryActionDescription {
	public String getHistoryRVMId();
	public void setHistoryRVMId(String historyRVMId);
	public int getMinCardinality();
	public OntClassDescription getRegisteredAction();//ontClass for registered action
	public DurationDescription getHistoryValidityStartDuration();
	public DurationDescription getHistoryValidityEndDuration();
}
