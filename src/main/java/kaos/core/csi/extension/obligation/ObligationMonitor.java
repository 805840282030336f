/*
 * Declares the contract for an extension component that is told about trigger actions and about
 * obligations fulfilled or failed under a policy.
 */
package kaos.core.csi.extension.obligation;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.extension.KAoSExtensionComponent;

/**
 * KAoS Extension Component that monitors obligations and reports their violations.
 */
public interface ObligationMonitor extends KAoSExtensionComponent {

  /**
   * Used as the name argument of notify when a violation is reported to observers.
   */
  public static final String OBLIGATION_VIOLATION_UPDATE = "ObligationViolation";

  public static final String OBLIGATION_MONITOR_URL =
      "http://ontology.ihmc.us/ObligationMonitor.owl#ObligationMonitor";

  void reportTrigger(ActionInstanceDescription triggerActionDesc);

  void obligationFulfilled(String policyId, ActionInstanceDescription obl);

  void obligationFailed(String policyId, ActionInstanceDescription obl);
}
