package kaos.policy.enforcement.test;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.query.data.ActionClassDescription;
import kaos.core.csi.query.data.ActionPropertyDescription;
import kaos.core.util.UniqueIdentifier;
import kaos.policy.guard.KAoSGuardImpl;

/**
 * The descriptions the test dialogs build, in the shape they were written for: a target is a
 * role with its value, an action instance is an action class, its actor and a set of targets,
 * and the allowable values come back as one action instance per asked property, holding that
 * property's allowed values.
 */
class ActionDescriptions {

    /**
     * A target: the role (property) with the given value (none if null).
     */
    static OntPropertyDescription newTarget(String role, String value) {
	// For a malformed role name the caller gets null after the trace is printed.
	try {
	    OntPropertyDescription target = new OntPropertyDescriptionImpl(role);
	    if (value != null)
		target.addValue(value);
	    return target;
	}
	catch (URISyntaxException e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * An action instance of the action class performed by the actor, with every value of the
     * given targets.
     */
    static ActionInstanceDescription newAction(String actionClass, String actor, Collection targets) {
	ActionInstanceDescription aid;
	try {
	    // A fresh id is made on every call, so two actions built from the same arguments are still
	    // distinct instances.
	    aid = new ActionInstanceDescriptionImpl("urn:KAoSInstance#ActionInstance" + UniqueIdentifier.GenerateUID(),
						    actionClass, actor);
	}
	catch (URISyntaxException e) {
	    throw new IllegalArgumentException(e.getMessage());
	}
	// A target without values adds nothing. An empty collection gives an action with only its
	// class and actor.
	Iterator it = targets.iterator();
	while (it.hasNext()) {
	    OntPropertyDescription target = (OntPropertyDescription)it.next();
	    Iterator values = target.getValues().iterator();
	    while (values.hasNext()) {
		aid.addProperty(target.getName(), (String)values.next());
	    }
	}
	return aid;
    }

    /**
     * Asks the guard for the allowed values of each property of the action; the i-th result is
     * a copy of the action whose i-th property holds the allowed values (none if the guard
     * allows none).
     */
    static Vector getAllowableValues(KAoSGuardImpl guard, Vector properties, ActionInstanceDescription action,
				     boolean tight) {
	Vector result = new Vector();
	// The result has one entry per property, in the same order; no properties gives an empty
	// result.
	for (int i = 0; i < properties.size(); i++) {
	    String property = (String)properties.elementAt(i);
	    Vector asked = new Vector();
	    asked.addElement(property);
	    // Asks about one property per request and uses only the first element of the guard's
	    // answer.
	    ActionClassDescription allowed = (ActionClassDescription)guard.getConfiguration(asked, action, tight, null).get(0);
	    ActionPropertyDescription allowedValues = allowed.getProperty(property);
	    ActionInstanceDescription full = action.clone();
	    // Drops the action's own values for this property, so only the allowed ones remain.
	    full.removeProperty(property);
	    full.setProperty(newTarget(property, null));
	    if (allowedValues != null)
		full.getProperty(property).addMultipleValues(allowedValues.getAllInstances());
	    result.addElement(full);
	}
	return result;
    }
}
