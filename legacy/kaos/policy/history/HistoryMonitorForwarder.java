package kaos.policy.history;

import java.util.Vector;

import kaos.ontology.repository.ActionInstanceDescription;

/**
 * Same operations as HistoryMonitor, each with a trailing compGUID naming the component the
 * request is for.
 */
public interface HistoryMonitorForwarder
   {
	/**
	 * Log the event specified by the Action Instance Description and
	 * component GUID.
	 */
	public void logEvent(ActionInstanceDescription event, String compGUID);
	/**
	 * Gets all logged events
	 */
	public Vector getAllLogs(String compGUID);
	/**
	 * Delete all event logs
	 */
	public void deleteAllLogs(String compGUID);
	
	/**
	 * Gets all logs for the specified action type
	 */
	public Vector getLogsforActionType(String actionType, String compGUID);
	/**
	 * Delete all logs for the specified action type
	 */
	public void deleteLogsforActionType(String actionType, String compGUID);
	
	/**
	 * Gets all logs for the specified actor
	 */
	public Vector getLogsforActor(String actorID, String compGUID);
	/**
	 * Delete all logs for the specified actor
	 */
	public void deleteLogsforActor(String actorID, String compGUID);
	
	/**
	 * Gets logs for given specifications
	 * Start time and end time are strings holding system time in milliseconds.
	 */
	public Vector getSpecifiedLogs(String actionType, String actorID, String startTime, String endTime,
              	                       Boolean latest, String compGUID);
	/**
	 * Delete logs for given specifications
	 */
	public void deleteSpecifiedLogs(String actionType, String actorID, String startTime, String endTime,
              	                        Boolean latest, String compGUID);
  }
