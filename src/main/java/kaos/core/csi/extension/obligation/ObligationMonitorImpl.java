package kaos.core.csi.extension.obligation;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObservableImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyListener;
import kaos.core.csi.policy.PolicyManagementImpl;
import kaos.core.csi.policy.ViolatedObligationDescriptionImpl;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.csi.transport.TransportSupportImpl;
import kaos.core.service.boot.KAoSGuardBootstrapper;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.util.KAoSOntClassBuilder;
import kaos.ontology.util.KAoSOntClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.timeConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PreComputedPolicyDBManagerImpl;
import kaos.xmlschema.util.XMLSchemaBuilder;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * The Obligation Monitor schedules periodic tasks for obligation policies that specify a
 * fulfillment duration.  When such a task expires before the obligation is fulfilled, a
 * violation is reported to the registered observers.
 */
public class ObligationMonitorImpl extends KAoSExtensionComponentImpl
    implements ObligationMonitor, KAoSObservable, PolicyListener {

  private KAoSObservableImpl _observableImpl;

  private Hashtable _obligationTable = new Hashtable();
  private PolicyChecking _policyChecking;

  // Logger for debugging
  private Logger _logger = Logger.getLogger("kaos.core.csi.extension.obligation.ObligationMonitorImpl");
  private DirectoryService _ontServ;
  private Timer _timer = new Timer(true);
  private Hashtable _taskTable = new Hashtable();
  private KAoSGuard _guard;

  /**
   * Both constructors finish through initObligationMonitor, so transport, observable and listener
   * registration happen at construction time.
   */
  public ObligationMonitorImpl(String componentType, String componentURL) {
    super(componentType, componentURL);
    initObligationMonitor();
  }

  public ObligationMonitorImpl() {
    super("ObligationMonitor", OBLIGATION_MONITOR_URL);
    initObligationMonitor();
  }

  /**
   * Used to complete the initialization of the Obligation Monitor: sets up the observable,
   * the policy checker, the policy update listener, the directory service proxy and the guard.
   */
  private void initObligationMonitor() {

    // Create a transport support object
    TransportSupport ts = TransportSupportImpl.getInstance();
    // Uses the first supported transport name; an empty list throws here and construction fails.
    String transportName = ts.getSupportedTransportsNames().get(0);

    // Set up the observable on the preferred message transport
    MessageTransportService mts =
        ts.getServiceRoot(transportName).getPreferredMessageTransportService();
    // On transport failure the observable stays null, and later register, deregister and notify
    // calls will throw.
    try {
      _observableImpl = new KAoSObservableImpl(mts, mts.newLocalLocator(),
          "ObligationMonitor_" + UniqueIdentifier.GenerateUID());
    } catch (TransportFailure e) {
      e.printStackTrace();
    }
    // A failure partway leaves later fields unset; the guard and directory proxy are used by
    // removal and policy scanning.
    try {
      // Create the policy checker
      _policyChecking = CSIFactory.getPolicyChecking();
      // Register to listen for Policy Updates
      PolicyManagementImpl.getInstance(transportName).addPolicyUpdateListener(this);

      // Grab a directory service proxy
      _ontServ = KAoSGuardBootstrapper.getKAoSDirectoryProxyForTransport("tcp");
      _guard = GuardRetriever.getGuard();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Used to notify the Obligation Monitor that a trigger has been created.
   */
  public void reportTrigger(ActionInstanceDescription triggerActionDesc) {
  }

  /**
   * Used to notify the Obligation Monitor that an obligation has been fulfilled successfully.
   */
  public void obligationFulfilled(String triggerName, ActionInstanceDescription obl) {
    // Fulfillment restarts the repeating timer for the matched policy instead of stopping it, so
    // the actor gets a fresh full interval.
    removeObligation(triggerName, obl);
  }

  /**
   * Used to notify the Obligation Monitor that an obligation has been violated.
   */
  public void obligationFailed(String triggerName, ActionInstanceDescription obl) {
    // Removal runs first so the repeating task is reset before the immediate violation is
    // reported.
    removeObligation(triggerName, obl);
    // The cause is empty because no reason is passed in with a failure report.
    obligationViolated(obl, "");
  }


  /**
   * See description in KAoSObservable
   * @param actorName
   * @param actorID
   * @param observer
   */
  public void registerObserver(String actorName, Object actorID, KAoSObserver observer) {
    _observableImpl.registerObserver(actorName, actorID, observer);
  }

  /**
   * See description in KAoSObservable
   * @param actorName
   * @param actorID
   * @param observer
   */
  public void deregisterObserver(String actorName, Object actorID, KAoSObserver observer) {
    _observableImpl.deregisterObserver(actorName, actorID, observer);
  }

  /**
   * See description in KAoSObservable
   * @param actorName
   * @param actorID
   * @param notification
   */
  public void notify(String actorName, Object actorID, Object notification) {
    _observableImpl.notify(actorName, actorID, notification);
  }


  //
  //
  // Private helper functions
  //
  //


  /**
   * Handles removing an obligation from the obligation list.
   * @param action
   */

  private void removeObligation(String triggerActionName, ActionInstanceDescription action) {
    // Determine the associated policy
    // @todo Note that this approach does not yet take into account potential indeterminism
    // due to multiple, instantiated policies triggering on the same trigger action.
    String triggerPolicyID = null;
    // Check first in the indicated property
    OntPropertyDescription involvedPolicyProp = action.getProperty(PolicyActionConcepts.involvedPolicy());
    // An explicit involvedPolicy value wins; only its first value is used even if several are
    // present.
    if (involvedPolicyProp != null) {
      triggerPolicyID = involvedPolicyProp.getValues().iterator().next();
    }
    else {
      // Check based on trigger action definition
      try {
        // Without an explicit policy, the first sorted obligation policy whose trigger matches the
        // action is taken.
        PreComputedPolicyDBManagerImpl pdbm = (PreComputedPolicyDBManagerImpl) _guard.getPolicyDBManager();
        List obligations = pdbm.getSortedObligationPolicies();
        Iterator obIt = obligations.iterator();
        PolicyInformation pi;
        while (obIt.hasNext()) {
          pi = (PolicyInformation) obIt.next();
          if (_guard.getPolicyProcessor().matchPolicyWithAction(action, pi, null, false)) {
            triggerPolicyID = pi.getPolicyID();
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Table lookups and rescheduling happen under the table lock so policy updates cannot
    // interleave with replacement.
    if (triggerPolicyID != null) {
      // Acquire and lock the task
      synchronized (_taskTable) {
        Hashtable agentTasks = (Hashtable) _taskTable.get(triggerPolicyID);
        ObligationFulfillmentTask oft =
            (agentTasks == null) ? null : (ObligationFulfillmentTask) agentTasks.remove(action.getActor());
        if (oft != null) {
          // Cancel this task, and if it is set to repeat create a new task with the same parameters
          oft.cancel();
          if (oft._repeat) {
            ObligationFulfillmentTask newOFT = new ObligationFulfillmentTask(oft._actorId, oft._delay, true);
            agentTasks.put(oft._actorId, newOFT);
            // First run after one delay, then every delay; for a 90000 ms delay the next report
            // comes 90 s after fulfillment.
            _timer.schedule(newOFT, oft._delay, oft._delay);
          }
        }
        else {
          // Level 3 log; missing tasks are expected for obligations without a fulfillment
          // duration.
          _logger.logMessage("Could not find ObligationFulfillmentTask for policyId " + triggerPolicyID, 3);
        }
      }
    }
    else {
      _logger.logMessage("Could not find a policy matching obligation " + action, 3);
    }

  }

  /**
   * report that an actor violated an obligation
   *
   * @param action action that the actor violated
   * @param cause  explanation of why the actor violated the policy
   */
  private void obligationViolated(ActionInstanceDescription action, String cause) {
    // Report the obligation violation
    // @Todo: Finish adding additional information on obligation violation
    ObligationViolationException ove = new ObligationViolationException(cause);
    ove.addUnfulfilledObligation(ViolatedObligationDescriptionImpl.createViolatedObligationDesc(action));
    Map props = new Hashtable();
    // Observers receive the violating actor under the NAME key, matching the map built by the
    // timer task.
    props.put(KAoSConstants.NAME, action.getActor());
    notify(OBLIGATION_VIOLATION_UPDATE, props, ove);
  }


  /**
   * When Policy Updates occur, we should remove any tasks that are setup for any
   * obligations that suddenly become invalid.
   * @param addedPolicies
   * @param modifiedPolicies
   * @param removedPolicies
   */
  public void updatePolicies(List addedPolicies, List modifiedPolicies, List removedPolicies) {
    // Removed policies are cancelled before added ones are scanned, so a policy both removed and
    // added ends with a fresh task.
    synchronized (_taskTable) {
      Iterator remPolicies = removedPolicies.iterator();
      PolicyMsg policyMsg;
      ObligationFulfillmentTask task;
      while (remPolicies.hasNext()) {
        policyMsg = (PolicyMsg) remPolicies.next();
        Hashtable agentTasks = (Hashtable) _taskTable.remove(policyMsg.getId());
        if (agentTasks != null) {
          Iterator tasks = agentTasks.values().iterator();
          while (tasks.hasNext()) {
            task = (ObligationFulfillmentTask) tasks.next();
            task.cancel();
          }
        }
      }
    }
    // Called outside the table lock; the scan takes the lock itself per task.
    checkAddedPoliciesForObligation(addedPolicies);
  }

  /**
   * Designed to setup all of the necessary obligation handling tasks when the Obligation Monitor
   * is first set up.
   * @param initialPolicies
   */
  public void setPolicies(List initialPolicies) {
    // Check to see if any of these policies are obligations
    try {
      checkAddedPoliciesForObligation(initialPolicies);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only positive obligation policies whose trigger action has a fulfillment duration get tasks;
   * others are ignored.
   */
  private void checkAddedPoliciesForObligation(List addedPolicies) {
    // Check to see if any of these policies are obligations
    Iterator newPolicies = addedPolicies.iterator();
    while (newPolicies.hasNext()) {
      PolicyInformation policyInformation = (((PolicyMsg) newPolicies.next()).getPolicyInformation());
      // Messages without policy information are skipped rather than failing the whole list.
      if (policyInformation == null)
        continue;
      if (policyInformation.getModality().equals(PolicyConcepts.PosObligationPolicy())) {
        // Check the trigger action to determine if it was setup for any particular time interval,
        // either through a generated parent range class or through a specified instance.
        // @todo: Use the policy-specific thread assignment capabilities to begin the thread
        OntClassPropertyDescription fulfillmentIntervalProp =
            policyInformation.getTriggerAction().
                getProperty(ActionConcepts.hasFulfillmentDurationValidity());
        if (fulfillmentIntervalProp != null) {
          long interval = 0;
          // Check the parent range first
          String intervalClassName = fulfillmentIntervalProp.getParentRangeName();
          if (intervalClassName != null) {
            // Only generated range classes are resolved; any other named range leaves the interval
            // at 0 and schedules nothing.
            if (intervalClassName.startsWith("urn:KAoSGeneratedClass#")) {
              try {
                // Build the model that contains the interval specification
                SerializableOntModelImpl intervalOntModel =
                    _ontServ.getConstructedOntologyStructure(intervalClassName);
                KAoSOntClassBuilder cb = new KAoSOntClassBuilderImpl(intervalOntModel);
                interval = getMillisecondsForTimeClass(cb);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          } else {
            // Determine if a particular instance is specified
            try {
              Set entries = fulfillmentIntervalProp.getAllInstances();
              // With several instances only the first one is read.
              if (!entries.isEmpty()) {
                String intervalInstanceName = (String) entries.iterator().next();
                // Build the model that contains the interval specification
                SerializableOntModelImpl intervalOntModel =
                    _ontServ.getConstructedOntologyStructure(intervalInstanceName);
                OntInstanceDescriptionImpl instDesc = new OntInstanceDescriptionImpl(intervalOntModel);
                interval = getMillisecondsForTimeInstance(instDesc);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // If a duration was configured then we should schedule a monitoring task
          if (interval > 0) {
            // Create a task for all of the Guard Agents
            java.util.Collection guardedAgents = GuardRetriever.getGuard().getGuardedAgentDescriptions();
            Iterator agents = guardedAgents.iterator();
            while (agents.hasNext()) {
              KAoSAgentDescription kaosAgentDescription = (KAoSAgentDescription) agents.next();
              // Setup a task for this agent
              ObligationFulfillmentTask oft =
                  new ObligationFulfillmentTask(kaosAgentDescription.getEntityNameAsString(), interval, true);
              synchronized (_taskTable) {
                // The table is keyed by policy ID and then by agent, so every agent's task can be
                // reset or removed; a task the same policy set up before for this agent is cancelled.
                Hashtable agentTasks = (Hashtable) _taskTable.get(policyInformation.getPolicyID());
                if (agentTasks == null) {
                  agentTasks = new Hashtable();
                  _taskTable.put(policyInformation.getPolicyID(), agentTasks);
                }
                ObligationFulfillmentTask replaced =
                    (ObligationFulfillmentTask) agentTasks.put(oft._actorId, oft);
                if (replaced != null) {
                  replaced.cancel();
                }
                _timer.schedule(oft, interval, interval);
              }
            }
          }
        }
      }
    }

  }


  // Retrieves the millisecond equivalent of a time class with hours, seconds, and minutes
  private long getMillisecondsForTimeClass(KAoSOntClassBuilder builder) {
    // Sums hours, minutes and seconds into seconds, then multiplies by 1000; e.g. 1 h and 30 s
    // gives 3630 s, returned as 3630000.
    List intervalPropertyNames = builder.getPropertyNames();
    long milliseconds = 0;
    try {
      String intervalPropertyRangeClass;
      XMLSchemaBuilder schemaBuilder;
      List intervals;
      if (intervalPropertyNames.contains(timeConcepts.hours())) {
        intervalPropertyRangeClass = builder.getBasePropertyRangeClass(timeConcepts.hours());
        schemaBuilder = new XMLSchemaBuilderImpl(_ontServ.getSchema(intervalPropertyRangeClass));
        intervals = schemaBuilder.getCurrentRestrictionNames();
        if (!intervals.isEmpty()) {
          // Reads the second restriction name, or the only one when a single entry is present.
          milliseconds += Integer.valueOf(schemaBuilder.getRestrictionValue((String) intervals.get(intervals.size() > 1 ? 1 : 0))).intValue() * 60 * 60;
        }
      }
      if (intervalPropertyNames.contains(timeConcepts.minutes())) {
        intervalPropertyRangeClass = builder.getBasePropertyRangeClass(timeConcepts.minutes());
        schemaBuilder = new XMLSchemaBuilderImpl(_ontServ.getSchema(intervalPropertyRangeClass));
        intervals = schemaBuilder.getCurrentRestrictionNames();
        if (!intervals.isEmpty()) {
          milliseconds += Integer.valueOf(schemaBuilder.getRestrictionValue((String) intervals.get(intervals.size() > 1 ? 1 : 0))).intValue() * 60;
        }
      }
      if (intervalPropertyNames.contains(timeConcepts.seconds())) {
        intervalPropertyRangeClass = builder.getBasePropertyRangeClass(timeConcepts.seconds());
        schemaBuilder = new XMLSchemaBuilderImpl(_ontServ.getSchema(intervalPropertyRangeClass));
        intervals = schemaBuilder.getCurrentRestrictionNames();
        if (!intervals.isEmpty()) {
          milliseconds += Integer.valueOf(schemaBuilder.getRestrictionValue((String) intervals.get(intervals.size() > 1 ? 1 : 0))).intValue();
        }
      }
    } catch (Exception e) {
      // On any failure the partial sum is still converted and returned.
      e.printStackTrace();
    }
    return milliseconds * 1000;
  }

  // Retrieves the millisecond equivalent of a time instance with hours, seconds, and minutes
  private long getMillisecondsForTimeInstance(OntInstanceDescriptionImpl intervalInstDesc) {
    // Values are parsed as doubles and truncated by the compound assignment into the long; 0.5
    // hours adds 1800 s, returned as 1800000.
    Set properties = intervalInstDesc.getProperties();
    long milliseconds = 0;
    Iterator propEntries = properties.iterator();
    try {
      while (propEntries.hasNext()) {
        OntPropertyDescription prop = (OntPropertyDescription) propEntries.next();
        Set entries = prop.getValues();
        if (!entries.isEmpty()) {
          // Only the first value of each property counts; unrelated properties are ignored.
          String entry = (String) entries.iterator().next();
          if (prop.getName().equals(timeConcepts.hours())) {
            milliseconds += Double.valueOf(entry).doubleValue() * 3600;
          } else if (prop.getName().equals(timeConcepts.minutes())) {
            milliseconds += Double.valueOf(entry).doubleValue() * 60;
          } else if (prop.getName().equals(timeConcepts.seconds())) {
            milliseconds += Double.valueOf(entry).doubleValue();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return milliseconds * 1000;
  }

  /**
   * @todo this needs a real implementation
   *
   * @param entityName
   * @param inForce
   */
  public void updateInForceValue(String entityName, Boolean inForce) {
  }

  //
  //
  // Private worker classes
  //
  //

  /**
   * Will verify that the obligations provided are fulfilled within the interval specified.
   */
  private class ObligationMonitorThread extends Thread {

    public String _triggerName;
    public ActionInstanceDescription _obligation;
    public long _timeLimit;

    /**
     * Waits the time limit, then reports a violation if the obligation is still listed for its
     * trigger.
     */
    public ObligationMonitorThread(String triggerName, ActionInstanceDescription obligation, long timeLimit) {
      _triggerName = triggerName;
      _obligation = obligation;
      _timeLimit = timeLimit;
    }

    public void run() {
      try {
        sleep(_timeLimit);
        boolean fulfilled = true;
        // The lock covers only the lookup so observers are notified without holding the table.
        synchronized (_obligationTable) {
          Vector obligationsForTrigger = (Vector) _obligationTable.get(_triggerName);
          if (obligationsForTrigger != null) {
            if (obligationsForTrigger.contains(_obligation)) {
              fulfilled = false;
            }
          }
        }  /* Synch Block */
        if (!fulfilled) {
          ObligationMonitorImpl.this.obligationViolated(_obligation, "time expired");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Periodic task that reports an obligation violation for the actor each time it expires.
   */
  private class ObligationFulfillmentTask extends TimerTask {
    public String _actorId;
    public long _delay;
    public boolean _repeat;

    public ObligationFulfillmentTask(String actorId, long delay, boolean repeat) {
      _actorId = actorId;
      _delay = delay;
      _repeat = repeat;
    }

    /**
     * Reports without checking fulfillment; fulfillment only acts by cancelling and replacing this
     * task before it expires.
     */
    public void run() {
      // Build an obligation violation exception and notify clients that this has occurred
      ObligationViolationException ove = new ObligationViolationException("time expired");
      Hashtable props = new Hashtable();
      props.put(KAoSConstants.NAME, _actorId);
      ObligationMonitorImpl.this.notify(OBLIGATION_VIOLATION_UPDATE, props, ove);
    }

  }
}
