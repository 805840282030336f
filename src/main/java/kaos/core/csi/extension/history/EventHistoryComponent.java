/*
 * Declares the event-log contract shared by history components and the manager that routes to
 * them: record an action, query by class pattern within an optional window before now, and read
 * logs whole or by action type.
 */
package kaos.core.csi.extension.history;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.time.DurationDescription;

public interface EventHistoryComponent {

	public void logEvent(ActionInstanceDescription proposedAction);
	public List<ActionInstanceDescription> findEventsOfType(OntClassDescription eventPattern, DurationDescription
	  endOffset, DurationDescription startOffset);

    public List<ActionInstanceDescription> getAllLogs();
    public List<ActionInstanceDescription> getLogsforActionType(String actionType);
}
