/*
 * Serializable record of a failed action: the failure type, the action instance that failed and,
 * optionally, the ID of a policy. Only the constructors set the fields, and the getters read them
 * back.
 */
package kaos.core.message;

import java.io.Serializable;

import kaos.ontology.repository.ActionInstanceDescription;

public class FailureMessage implements Serializable {
  private String _failureType;
  private ActionInstanceDescription _failedAction;
  private String _policyID;

  /**
   * Leaves the policy ID null.
   */
  public FailureMessage(String failureType, ActionInstanceDescription action) {
    _failureType = failureType;
    _failedAction = action;
  }

  public FailureMessage(String failureType, ActionInstanceDescription action, String policyID) {
    _failureType = failureType;
    _failedAction = action;
    _policyID = policyID;
  }

  public String getFailureType() {
    return _failureType;
  }

  public ActionInstanceDescription getFailedAction() {
    return _failedAction;
  }

  public String getPolicyID() {
    return _policyID;
  }

}
