package kaos.kpat.policyTemplates;

import java.util.Vector;

import kaos.core.util.PolicySetMsg;

/*
 * PolicyTemplateEditorResult define the data elements returned by a Template Editor.
 * 
 * The Editor can return a result that contains a PolicySetMsg or a PolicyMsg.  A
 * PolicySetMsg enables the editor to consolidate data into a set; for example, if
 * the editor creating a Data-Transfer-Set template, control information (for keeping
 * the channel alive under network status changes) might be placed into a separate
 * set from the data element policies.
 */

public class PolicyTemplateEditorResult
{public PolicySetMsg _optionalPolicySet;
 public Vector _policies;
 
 /**
  * Both fields are stored as given: the set may be null when the editor returns only policies, and
  * the vector is held by reference.
  */
 public PolicyTemplateEditorResult(PolicySetMsg optionalPolicySet, Vector policies)
  {_optionalPolicySet = optionalPolicySet;
   _policies = policies;
  }
}
