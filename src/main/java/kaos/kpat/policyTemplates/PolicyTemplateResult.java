package kaos.kpat.policyTemplates;

import java.io.Serializable;
import java.util.Vector;

import kaos.core.util.PolicySetMsg;

/**
 * Defines the return value of a policy template.  This comprises a single policy set
 * (possibly null) and a collection of individual policies.
 */
public class PolicyTemplateResult implements Serializable {

  /**
   * May be null, in which case the result carries only the individual policies in _policies.
   */
  public PolicySetMsg _optionalPolicySet;

  public Vector _policies;

  public PolicyTemplateResult(PolicySetMsg policySet, Vector policies) {
    _optionalPolicySet = policySet;
    _policies = policies;
  }
}
