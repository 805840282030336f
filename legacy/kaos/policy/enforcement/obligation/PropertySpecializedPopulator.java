/*
 * Contract for computing the properties of a control action, one named property or all of them,
 * from the control description and the triggering action instance.
 */
package kaos.policy.enforcement.obligation;

import java.util.Set;

import kaos.ontology.repository.ActionInstanceDescription;
import kaos.policy.information.BasicActionDescription;

public interface PropertySpecializedPopulator {
    
    public Set populateProperty(     String propertyName,
                                     BasicActionDescription controlAD,
                                     ActionInstanceDescription triggerAID );
    
    
    /**
     * ControlActionInstantiatorImpl calls only this method, treats a null or empty result as
     * failure, and casts each element to KAoSProperty.
     */
    public Set populateProperties(   BasicActionDescription controlAD,
                                     ActionInstanceDescription triggerAID );
    
}
