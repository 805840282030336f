/*
 * Records actions in memory in three views: the inherited _allLogs list in arrival order, an index
 * by action class name and an index by actor name. logEvent stamps a begin time when it is missing
 * and appends to all three views. Deletions by type or by actor prune all views at once.
 * deleteLogs and deleteSpecifiedLogs touch only _allLogs and set _dirty, so the index lists are
 * trimmed lazily when next read through getLogsforActionType or getLogsforActor.
 */
package kaos.core.csi.extension.history.logging;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.history.EventHistoryComponentImpl;
import kaos.database.HistoryDatabase;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;

public class HistoryMonitorImpl extends EventHistoryComponentImpl
  implements HistoryMonitor {

    private Map<String, List<ActionInstanceDescription>> _actorLogs;
    private Map<String, List<ActionInstanceDescription>> _actionLogs;
    /**
     * Set once any deletion bypasses the indexes; the getters then intersect index lists with
     * _allLogs.
     */
    private boolean _dirty = false;
    private boolean USE_DATABASE = false;
    private HistoryDatabase historyDatabase;

    public HistoryMonitorImpl(String name, String ID) {
        super(name, ID);
        _actionLogs = new Hashtable<String, List<ActionInstanceDescription>>();
        _actorLogs = new Hashtable<String, List<ActionInstanceDescription>>();

        // The database branch runs only when USE_DATABASE is true, and this class initializes it
        // to false; rebuilt entries go through the same index helpers as logEvent.
        if (USE_DATABASE) {

            // Update internal data structures from any existing Logs
            historyDatabase = new HistoryDatabase();
            for (ActionInstanceDescription existingEvent : historyDatabase.getAllEvents()) {
                System.out.println("found history for " + existingEvent.getActionClassName());
                _allLogs.add(existingEvent);
                addToActionLog(existingEvent);
                addToActorLog(existingEvent);
            }
        }
    }

    /**
     * Unlike the base version, this records events without checking the enabled status. A begin
     * time that is missing, null or not positive is replaced by the current clock; a non-numeric
     * one throws NumberFormatException from new Long.
     */
    public void logEvent(ActionInstanceDescription logItem) {

        // add the current time as event metadata if not present
        if (null == logItem.getProperty(ActionConcepts.hasBeginTime())) {
            addTimeToEvent(logItem);
        }
        else
        {
            String beginTime = logItem.getProperty(ActionConcepts.hasBeginTime()).getFirstValue();
            if (null == beginTime) addTimeToEvent(logItem);
            else if (new Long(beginTime) <=0) addTimeToEvent(logItem);
        }

        // Indexes are filled before _allLogs, and the same instance object is shared by all three
        // views, so equality-based removeAll calls find it in each.
        addToActionLog(logItem);
        addToActorLog(logItem);
        _allLogs.add(logItem);

        if (USE_DATABASE) {
            historyDatabase.addEvent(logItem);
        }
    }

    private void addToActorLog(ActionInstanceDescription instance) {
        // An event without a performedBy property is kept out of the actor index; getValues
        // returning null falls back to getActor.
        OntPropertyDescription performedBy = instance.getProperty(ActionConcepts.performedBy());
        if (performedBy == null) return;
        // Each performedBy value gets the event, so an action with two performers is listed under
        // both actor names.
        Set<String> actorNames = performedBy.getValues();
        if (actorNames != null) {
            // this action has performedBy values
            for (String actorName : actorNames) {
                List<ActionInstanceDescription> actorLog = _actorLogs.get(actorName);
                if (actorLog == null) {
                    actorLog = new Vector<ActionInstanceDescription>();
                    _actorLogs.put(actorName, actorLog);
                }
                actorLog.add(instance);
            }
        } else {
            // no performedBy values; fall back to the actor
            String actorName = instance.getActor();
            List<ActionInstanceDescription> actorLog = _actorLogs.get(actorName);
            if (actorLog == null) {
                actorLog = new Vector<ActionInstanceDescription>();
                _actorLogs.put(actorName, actorLog);
            }
            actorLog.add(instance);
        }

    }

    /**
     * Keyed by getActionClassName; each list keeps arrival order.
     */
    private void addToActionLog(ActionInstanceDescription instance) {
        List<ActionInstanceDescription> actionLog;
        String className = instance.getActionClassName();
        actionLog = _actionLogs.get(className);
        if (actionLog == null) {
            actionLog = new Vector<ActionInstanceDescription>();
            _actionLogs.put(className, actionLog);
        }
        actionLog.add(instance);
    }

    /**
     * If the property URI fails to parse, the event stays unstamped, and time-window filters later
     * skip it.
     */
    private void addTimeToEvent(ActionInstanceDescription instance) {
        OntPropertyDescription beginTimeDesc;
        try {
            beginTimeDesc = new OntPropertyDescriptionImpl(ActionConcepts.hasBeginTime());
        } catch (URISyntaxException e) {
            return;
        }
        // The stamp is epoch milliseconds as a decimal string, the form the filters parse back
        // with new Long.
        beginTimeDesc.setValue((new Long(System.currentTimeMillis())).toString());
        instance.addProperty(beginTimeDesc);
    }

    /**
     * Returns the live list, so callers that modify it change the monitor's state and bypass the
     * indexes.
     */
    public List<ActionInstanceDescription> getAllLogs() {
        return _allLogs;
    }

    /**
     * _dirty is left as is; with fresh empty maps, the pruning it triggers has nothing to trim.
     */
    public void deleteAllLogs() {
        _actionLogs = new Hashtable<String, List<ActionInstanceDescription>>();
        _actorLogs = new Hashtable<String, List<ActionInstanceDescription>>();
        _allLogs = new Vector<ActionInstanceDescription>();
    }

    /**
     * Index lists still hold the removed events until a getter prunes them.
     */
    public void deleteLogs(List<ActionInstanceDescription> logs) {
        _allLogs.removeAll(logs);
        _dirty = true;
    }

    /**
     * Returns null for an unknown type. _dirty is never reset, so each later lookup re-prunes.
     */
    public List<ActionInstanceDescription> getLogsforActionType(String actionType) {
        // retainAll trims the stored list in place, and the put stores that same list again.
        List<ActionInstanceDescription> log = _actionLogs.get(actionType);
        if (this._dirty && log != null) {
            log.retainAll(_allLogs);
            this._actionLogs.put(actionType, log);
        }
        return log;
    }

    /**
     * Returns null for an unknown type. Each actor list loses the removed events; put only
     * replaces the values of existing keys, so iterating the key set is not disturbed.
     */
    public List<ActionInstanceDescription> deleteLogsforActionType(String actionType) {
        List<ActionInstanceDescription> log = _actionLogs.remove(actionType);
        if (log == null) return null;
        _allLogs.removeAll(log);
        Set<String> actorSet = _actorLogs.keySet();
        for (String actorName:actorSet) {
            List<ActionInstanceDescription> subLog = _actorLogs.get(actorName);
            subLog.removeAll(log);
            _actorLogs.put(actorName, subLog);
        }
        return log;
    }

    public List<ActionInstanceDescription> getLogsforActor(String actorName) {
        List<ActionInstanceDescription> log = _actorLogs.get(actorName);
        if (this._dirty && log != null) {
            log.retainAll(_allLogs);
            this._actorLogs.put(actorName, log);
        }
        return log;
    }

    /**
     * Mirror of deleteLogsforActionType with the roles of the two indexes swapped.
     */
    public List<ActionInstanceDescription> deleteLogsforActor(String actorName) {
        List<ActionInstanceDescription> log = _actorLogs.remove(actorName);
        if (log == null) return null;
        _allLogs.removeAll(log);
        Set<String> actorionTypeSet = _actionLogs.keySet();
        for (String actionType:actorionTypeSet) {
            List<ActionInstanceDescription> subLog = _actionLogs.get(actionType);
            subLog.removeAll(log);
            _actionLogs.put(actionType, subLog);
        }
        return log;
    }

    /**
     * Empty strings mean no filter, and the string arguments must not be null. The slice narrows
     * from all logs to the actor's list, then to its intersection with the type list, before
     * either the latest-entry rule or the inclusive time-range rule applies.
     */
    public List<ActionInstanceDescription> getSpecifiedLogs(String actionType,
                                                            String actorName, String startTime, String endTime, Boolean last) {
        List<ActionInstanceDescription> retval = new Vector<ActionInstanceDescription>();
        if (_allLogs.size() <= 0) {
            return retval;
        }
        List<ActionInstanceDescription> slice = _allLogs;
        List<ActionInstanceDescription> replace;
        if (!actorName.equals("")) {
            // Going through the getter prunes the actor list if deletions left it stale.
            replace = getLogsforActor(actorName);
            if (replace == null)
                replace = new Vector<ActionInstanceDescription>(); // no logs
            slice = replace;
        }
        if (!actionType.equals("")) {
            replace = _actionLogs.get(actionType);
            if (replace == null)
                replace = new Vector<ActionInstanceDescription>();
            // retainAll runs on a copy, so the stored index list keeps every actor's entries.
            replace = new Vector<ActionInstanceDescription>(replace);
            replace.retainAll(slice);
            slice = replace;
        }

        // Time bounds are ignored here. With an actor, the slice is walked newest first, and the
        // first event with a begin time is kept for each distinct onActor value. Example: [e1
        // onActor A, e2 B, e3 A] gives [e3, e2]. Without an actor, only the final element is
        // returned.
        if (last) {
            if (!actorName.equals("")) {
                Set<String> oldActors = new HashSet<String>();
                for (int i = (slice.size() - 1); i >= 0; i--) {
                    ActionInstanceDescriptionImpl thisEvent = (ActionInstanceDescriptionImpl)slice.get(i);
                    OntPropertyDescription beginTimeDesc = thisEvent.getProperty(ActionConcepts.hasBeginTime());
                    if (beginTimeDesc == null) continue;
                    String curActor = thisEvent.getProperty(PolicyActionConcepts.onActor()).getFirstValue();
                    if (!oldActors.contains(curActor)) {
                        oldActors.add(curActor);
                        retval.add(thisEvent);
                    }
                }
            }
            else if (!slice.isEmpty()) {
                retval.add(slice.get(slice.size() - 1));
            }
            return retval;
        }

        // The slice itself is returned here, and it may be _allLogs or a stored index list.
        if (startTime.equals("") && endTime.equals("")) {
            return slice;
        }
        // Missing bounds default to 0 and Long.MAX_VALUE, and both bounds are inclusive: startTime
        // 1000 with no endTime keeps events stamped at 1000 ms or later.
        long st = 0;
        long en = Long.MAX_VALUE;
        if (!startTime.equals(""))
            st = (new Long(startTime)).longValue();
        if (!endTime.equals(""))
            en = (new Long(endTime)).longValue();
        for (ActionInstanceDescription thisEvent:slice) {
            OntPropertyDescription beginTimeDesc = thisEvent.getProperty(ActionConcepts.hasBeginTime());
            if (beginTimeDesc == null) continue;
            String beginTimeString  = beginTimeDesc.getFirstValue();
            if (beginTimeString == null) continue;
            long beginTimeMillis = (new Long(beginTimeString)).longValue();
            if (beginTimeMillis >= st &&
              beginTimeMillis <= en)
                retval.add(thisEvent);
        }
        return retval;
    }

    public List<ActionInstanceDescription> deleteSpecifiedLogs(String actionType,
                                                               String actorName, String startTime, String endTime, Boolean last) {
        // A copy, as getSpecifiedLogs may hand back the live _allLogs or an index list.
        List<ActionInstanceDescription> logs = new Vector<ActionInstanceDescription>(getSpecifiedLogs(actionType,
          actorName,
          startTime,
          endTime,
          last));
        _allLogs.removeAll(logs);
        // Only _allLogs is changed; the index lists are trimmed on their next read through the
        // getters.
        _dirty = true;
        return logs;
    }

}
