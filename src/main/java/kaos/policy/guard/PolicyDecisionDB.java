/*
 * Remembers, for each action name, the configuration last reported to an observer, and re-runs
 * that query whenever state or policies change. recordGetConfigurationDecission stores the query
 * arguments, the observer and the first result under the tested action's name. Each of
 * stateUpdate, setPolicies, updatePolicies and updateInForceValue walks every stored record under
 * the map's lock. It calls getConfiguration again with the saved arguments and a null fourth
 * argument, and notifies the observer only when the new list differs from the stored one. All
 * access to the map goes through that lock, so recording and re-evaluation never overlap.
 */
package kaos.policy.guard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.state.StateUpdateListener;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.policy.PolicyDecisionObserver;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.util.PolicyMsg;

/**
 * Stores active PolicyDecisionObserver's and their desired information and used to determine whether
 * observed information has changed and allow re-evaluation for observation. 
 *
 */
public class PolicyDecisionDB implements StateUpdateListener, PolicyListener{
  /**
   * Sent as the second argument of every observer.update call made here, so the observer can tell
   * that the payload is a recomputed configuration list.
   */
  public static final String _getConfiguration = "GET_CONFIGURATION";
  private KAoSGuardPolicyProcessor myKAoSGuardPolicyProcessor;
  /**
   * Holds one record per action name: a second record for the same name replaces the first, and
   * its observer is no longer notified.
   */
  private final Map<String, GetConfigurationDecission> myGetConfigurationDecissions = new HashMap<String,
          GetConfigurationDecission>();

  public PolicyDecisionDB(KAoSGuardPolicyProcessor myKAoSGuardPolicyProcessor) {
    this.myKAoSGuardPolicyProcessor = myKAoSGuardPolicyProcessor;
  }

  /**
   * Actions whose name is null or empty are not recorded, so they never get change notifications.
   * calculatedPolicies becomes the baseline that later results are compared against.
   */
  public void recordGetConfigurationDecission(
          ActionInstanceDescription testedAction, boolean tight,
          List<String> requestedPropertyNames,
          PolicyDecisionObserver policyDecisionObserver,
          List<ActionClassDescription> calculatedPolicies) {
    if (testedAction.getName()==null) {
      return;    
    }
    if (testedAction.getName().isEmpty()) {
      return;
	}
	GetConfigurationDecission getConfigurationDecission = new GetConfigurationDecission();
    getConfigurationDecission.testedAction = testedAction;
    getConfigurationDecission.tight = tight;
    getConfigurationDecission.requestedPropertyNames = requestedPropertyNames;
    getConfigurationDecission.observer = policyDecisionObserver;
    getConfigurationDecission.calculatedConfiguration = calculatedPolicies;
    // Locks on the map itself, the same monitor the four re-evaluation methods hold while
    // iterating, so a put cannot change the key set during a walk.
    synchronized(myGetConfigurationDecissions) {
      myGetConfigurationDecissions.put(testedAction.getName(), getConfigurationDecission);
    }
  }

  /**
   * The state name, value and properties are ignored: any state change re-evaluates every stored
   * record. The lock is held across getConfiguration and observer.update, so a new record waits
   * until all notifications finish.
   */
  @Override
  public void stateUpdate(String stateName, String stateValue, List<OntPropertyDescription> stateProperties) {
    synchronized(myGetConfigurationDecissions) {
      Iterator iterator = myGetConfigurationDecissions.keySet().iterator();
      while(iterator.hasNext()){
        String key = (String) iterator.next();
        GetConfigurationDecission getConfigurationDecission = myGetConfigurationDecissions.get(key);

        List requestedPropertyNames = getConfigurationDecission.requestedPropertyNames;
        boolean tight = getConfigurationDecission.tight;
        ActionInstanceDescription testedAction = getConfigurationDecission.testedAction;
        List calculatePolicies = myKAoSGuardPolicyProcessor.getConfiguration(requestedPropertyNames, testedAction,
                tight, null);

        // List.equals compares element by element in order. The same policies in a different order
        // count as a change, and a stored null baseline always triggers a notification.
        if (!calculatePolicies.equals(getConfigurationDecission.calculatedConfiguration)) {
          try {
            getConfigurationDecission.observer.update(null, _getConfiguration, testedAction, calculatePolicies);
            // The baseline moves only after update succeeds. After a NotificationException the old
            // list stays, so the next event finds the same difference and notifies again.
            getConfigurationDecission.calculatedConfiguration = calculatePolicies;
          }
          catch (NotificationException e) {
            e.printStackTrace();
          }
        }

      }
    }

  }

  /**
   * The received policy messages are not used; this runs the same full re-evaluation as
   * stateUpdate.
   */
  @Override
  public void setPolicies(List<PolicyMsg> policyMessages) {

    synchronized(myGetConfigurationDecissions) {
      Iterator iterator = myGetConfigurationDecissions.keySet().iterator();
      while(iterator.hasNext()){
        String key = (String) iterator.next();
        GetConfigurationDecission myGetConfigurationDecission = myGetConfigurationDecissions.get(key);

        List requestedPropertyNames = myGetConfigurationDecission.requestedPropertyNames;
        boolean tight = myGetConfigurationDecission.tight;
        ActionInstanceDescription testedAction = myGetConfigurationDecission.testedAction;
        List calculatePolicies = myKAoSGuardPolicyProcessor.getConfiguration(requestedPropertyNames, testedAction,
                tight, null);

        if (!calculatePolicies.equals(myGetConfigurationDecission.calculatedConfiguration)) {
          try {
            myGetConfigurationDecission.observer.update(null, _getConfiguration, testedAction, calculatePolicies);
            myGetConfigurationDecission.calculatedConfiguration = calculatePolicies;
          }
          catch (NotificationException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  /**
   * The new, changed and removed lists are ignored; every record is re-queried in the same way as
   * in setPolicies.
   */
  @Override
  public void updatePolicies(List<PolicyMsg> newPolicies, List<PolicyMsg> oldPolicyForUpdate, List<PolicyMsg> removedPolicies) {

    synchronized(myGetConfigurationDecissions) {
      Iterator iterator = myGetConfigurationDecissions.keySet().iterator();
      while(iterator.hasNext()){
        String key = (String) iterator.next();
        GetConfigurationDecission myGetConfigurationDecission = myGetConfigurationDecissions.get(key);

        List requestedPropertyNames = myGetConfigurationDecission.requestedPropertyNames;
        boolean tight = myGetConfigurationDecission.tight;
        ActionInstanceDescription testedAction = myGetConfigurationDecission.testedAction;
        List calculatePolicies = myKAoSGuardPolicyProcessor.getConfiguration(requestedPropertyNames, testedAction,
                tight, null);

        if (!calculatePolicies.equals(myGetConfigurationDecission.calculatedConfiguration)) {
          try {
            myGetConfigurationDecission.observer.update(null, _getConfiguration, testedAction, calculatePolicies);
            myGetConfigurationDecission.calculatedConfiguration = calculatePolicies;
          }
          catch (NotificationException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  /**
   * The policy name and in-force flag are ignored; any change re-evaluates every stored record.
   */
  @Override
  public void updateInForceValue(String newPolicyName, Boolean newInForceValue) {

    synchronized(myGetConfigurationDecissions) {
      Iterator iterator = myGetConfigurationDecissions.keySet().iterator();
      while(iterator.hasNext()){
        String key = (String) iterator.next();
        GetConfigurationDecission myGetConfigurationDecission = myGetConfigurationDecissions.get(key);

        List requestedPropertyNames = myGetConfigurationDecission.requestedPropertyNames;
        boolean tight = myGetConfigurationDecission.tight;
        ActionInstanceDescription testedAction = myGetConfigurationDecission.testedAction;
        List calculatePolicies = myKAoSGuardPolicyProcessor.getConfiguration(requestedPropertyNames, testedAction,
                tight, null);

        if (!calculatePolicies.equals(myGetConfigurationDecission.calculatedConfiguration)) {
          try {
            myGetConfigurationDecission.observer.update(null, _getConfiguration, testedAction, calculatePolicies);
            myGetConfigurationDecission.calculatedConfiguration = calculatePolicies;
          }
          catch (NotificationException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  /**
   * Per-action record: the original query arguments, the observer to notify, and the configuration
   * it was last sent.
   */
  private class GetConfigurationDecission {
    public ActionInstanceDescription testedAction;
    public boolean tight;
    public List<String> requestedPropertyNames;
    public PolicyDecisionObserver observer;
    public List<ActionClassDescription> calculatedConfiguration;
  }
}
