/*
 * Contract for a store of policy sets, each carried as a PolicySetMsg, with single and batch forms
 * of add, remove and change, plus lookup of all sets or of one set by id; any call may raise
 * DirectoryFailure.
 */
package kaos.policy.management;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.util.PolicySetMsg;

/**
 * <p>Title: PolicySetDirectory </p>
 */

public interface PolicySetDirectory {

    void addPolicySet(PolicySetMsg policySet) throws DirectoryFailure;

    void addPolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure;

    void removePolicySet(PolicySetMsg policySet) throws DirectoryFailure;

    void removePolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure;

    void changePolicySet(PolicySetMsg policySet) throws DirectoryFailure;

    void changePolicySets(List<PolicySetMsg> policySets) throws DirectoryFailure;

    List<PolicySetMsg> getPolicySets() throws DirectoryFailure;

    PolicySetMsg getPolicySet(String policySetId) throws DirectoryFailure;
}
