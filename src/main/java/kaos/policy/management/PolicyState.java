/*
 * Holds policies in a table keyed by their id, so each id maps to at most one PolicyMsg. Add and
 * change both insert or overwrite by id, remove deletes by id, and set clears the table before
 * adding. A later list entry with a repeated id therefore replaces an earlier one.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.persistence.StateObject;
import kaos.core.util.PolicyMsg;

/**
 * <p>Title: PolicyState </p>
 */

public class PolicyState implements StateObject, Serializable {

	private static final long serialVersionUID = -213359764205979272L;
	protected Hashtable _policies = new Hashtable();

	public PolicyState() {
	}

	public PolicyState(List policies) {
		setPolicies(policies);
	}

	/**
	 * Returns a new Vector of the values, so changes to the returned list do not reach the table;
	 * element order is whatever the Hashtable yields.
	 */
	public List getPolicies() {
		return new Vector(_policies.values());
	}

    public void setPolicies(List policies) {
        _policies.clear();
        addPolicies(policies);
    }

    public void addPolicies(List policies) {
        PolicyMsg policy = null;
        for (Iterator i = policies.iterator(); i.hasNext();) {
            policy = (PolicyMsg) i.next();
            // Hashtable rejects null keys and values, so a policy with a null id throws
            // NullPointerException here.
            _policies.put(policy.getId(), policy);
        }
    }

    public void changePolicies(List policies) {
        PolicyMsg policy = null;
        for (Iterator i = policies.iterator(); i.hasNext();) {
            policy = (PolicyMsg) i.next();
            _policies.put(policy.getId(), policy);
        }
    }

    public void removePolicies(List policies) {
        PolicyMsg policy = null;
        for (Iterator i = policies.iterator(); i.hasNext();) {
            policy = (PolicyMsg) i.next();
            // Only the id is used, so any PolicyMsg with a matching id removes the stored entry;
            // unknown ids are skipped.
            _policies.remove(policy.getId());
        }
    }
}
