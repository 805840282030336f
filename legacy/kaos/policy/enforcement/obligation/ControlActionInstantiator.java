/*
 * Contract for building a concrete control action instance, either from a control action
 * description or from a policy's control action, paired with the triggering action instance.
 */
package kaos.policy.enforcement.obligation;

import kaos.ontology.repository.ActionInstanceDescription;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.PolicyInformation;

public interface ControlActionInstantiator {
 
    public ActionInstanceDescription instantiate( BasicActionDescription  controlBasicAD,
                               ActionInstanceDescription   triggerAID );
    
    public ActionInstanceDescription instantiate(   PolicyInformation controlPolicy,
                                                    ActionInstanceDescription   triggerAID );
    
}
