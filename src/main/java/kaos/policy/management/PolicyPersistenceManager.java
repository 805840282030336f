/*
 * Keeps one PolicyState in memory and forwards every policy add, remove, change, replace and read
 * to it. Writing that state out is left to subclasses through saveState. getState and setState let
 * callers take or swap the whole state; the constructor taking a state keeps the caller's object
 * by reference, so later policy calls change that same object.
 */
package kaos.policy.management;

import java.util.List;

import kaos.core.persistence.PersistenceManager;
import kaos.core.persistence.StateObject;

/**
 * <p>Title: PolicyPersistenceManager </p>
 */

public abstract class PolicyPersistenceManager implements PersistenceManager {

    private PolicyState _policyState;

    public PolicyPersistenceManager() {
        super();
        _policyState = new PolicyState();
    }

    public PolicyPersistenceManager(PolicyState state) {
        super();
        _policyState = state;
    }

    public StateObject getState() {
        return _policyState;
    }

    /**
     * Any other StateObject, null included, is ignored and the current state stays in place.
     */
    public void setState(StateObject state) {
        if (state instanceof PolicyState) {
            _policyState = (PolicyState) state;
        }
    }

    public void addPolicies(List policies) {
        _policyState.addPolicies(policies);
    }

    public void removePolicies(List policies) {
        _policyState.removePolicies(policies);
    }

    public void changePolicies(List policies) {
        _policyState.changePolicies(policies);
    }

    public void setPolicies(List policies) {
        _policyState.setPolicies(policies);
    }

    public List getPolicies() {
        return _policyState.getPolicies();
    }

    public abstract void saveState();

}
