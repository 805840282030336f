package kaos.policy.guard;

import java.io.Serializable;
import java.util.List;

import kaos.policy.history.HistoryMonitorImpl;

/*
 * This class is a container for Guard's state information.
 */
public class StateObject implements Serializable {

    // List<String> of policy URIs for current managed policies
    protected List _policies;

    // List<String> of domain description URIs for currently managed domains.
    protected List _domainDescriptions;

    // GUID of Guard component to be instantiated for these policies
    protected String _guardGUID;

    // current History Monitor
    protected HistoryMonitorImpl _history;

    /**
     * Leaves every field null.
     */
    public StateObject()
       {
       }

    /**
     * Keeps the given lists and monitor by reference, so later changes to them show through the
     * getters.
     */
    public StateObject(List policies, List domainDescriptions,
		       String guardGUID,
		       HistoryMonitorImpl history)
       {
	_policies = policies;
	_domainDescriptions = domainDescriptions;
	_guardGUID = guardGUID;
	_history = history;
       }

    public List getPolicies()
       {
	return _policies;
       }

    public List getDomainDescriptions()
       {
	return _domainDescriptions;
       }

    public String getGuardGUID()
       {
	return _guardGUID;
       }

    public HistoryMonitorImpl getHistory()
       {
	return _history;
       }
  }
