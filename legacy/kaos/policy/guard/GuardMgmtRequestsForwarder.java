/*
 * Merges the guard repository, history monitor and policy database forwarder interfaces into one
 * type that declares nothing further.
 */
package kaos.policy.guard;

import kaos.policy.history.HistoryMonitorForwarder;
import kaos.policy.information.PolicyDBManagerForwarder;

 public interface GuardMgmtRequestsForwarder extends
				     GuardRepositoryManagerForwarder,
                                     HistoryMonitorForwarder,
                                     PolicyDBManagerForwarder
   {
  }
