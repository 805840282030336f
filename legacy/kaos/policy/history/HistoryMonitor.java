package kaos.policy.history;

import java.util.Vector;

import kaos.ontology.repository.ActionInstanceDescription;

/**
 * HistoryMonitor interface, with methods that allow purging of events.
 */
public interface HistoryMonitor extends KAoSEventHistoryComponent
{
	/**
	 * Log the event specified by the Action Instance Description.
	 */
	public void logEvent(ActionInstanceDescription event);
	/**
	 * Gets all logged events
	 */
	public Vector getAllLogs();
	/**
	 * Delete all event logs
	 */
	public void deleteAllLogs();
	
	/**
	 * Gets all logs for the specified action type
	 */
	public Vector getLogsforActionType(String actionType);
	/**
	 * Delete all logs for the specified action type
	 */
	public void deleteLogsforActionType(String actionType);
	
	/**
	 * Gets all logs for the specified actor
	 */
	public Vector getLogsforActor(String actorID);
	/**
	 * Delete all logs for the specified actor
	 */
	public void deleteLogsforActor(String actorID);
	
	/**
	 * Gets logs for given specifications
	 * Start time and end time are strings holding system time in milliseconds.
	 */
	public Vector getSpecifiedLogs(String actionType, String actorID, String startTime, String endTime, Boolean latest);
	/**
	 * Delete logs for given specifications
	 */
	public void deleteSpecifiedLogs(String actionType, String actorID, String startTime, String endTime, Boolean latest);
}
