/*
 * Extends the event-log contract with reads and deletions by action type, by actor, by time range
 * or by latest entry, plus bulk removal, for components registered with the history manager.
 */
package kaos.core.csi.extension.history.logging;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.history.EventHistoryComponent;

public interface HistoryMonitor extends EventHistoryComponent, KAoSExtensionComponent {

    List<ActionInstanceDescription> getAllLogs();

    void deleteAllLogs();

    List<ActionInstanceDescription> getLogsforActionType(String actionType);

    List<ActionInstanceDescription> deleteLogsforActionType(String actionType);

    List<ActionInstanceDescription> getLogsforActor(String actorName);

    List<ActionInstanceDescription> deleteLogsforActor(String actorName);

    /**
     * In HistoryMonitorImpl, empty strings disable a filter, times are epoch milliseconds as
     * decimal strings, and last returns only the newest entries instead of a range.
     */
    List<ActionInstanceDescription> getSpecifiedLogs(String actionType,
                                                     String actorName, String startTime, String endTime, Boolean last);

    List<ActionInstanceDescription> deleteSpecifiedLogs(String actionType,
                                                        String actorName, String startTime, String endTime, Boolean last);

    void deleteLogs(List<ActionInstanceDescription> logs);
}
