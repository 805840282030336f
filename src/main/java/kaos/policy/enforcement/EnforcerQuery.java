package kaos.policy.enforcement;

import kaos.core.csi.query.QueryState.UnknownConceptException;
import kaos.core.csi.ActionInstanceDescription;

/**
 *  Interface for OntologyDirectory to query an enforcer.
 *
 */

public interface EnforcerQuery {

    /**
     * return whether an action is authorized by the relevant policies
     * and domain model.
     */
    public boolean isActionAuthorized(ActionInstanceDescription instance)
 	throws UnknownConceptException;


}
