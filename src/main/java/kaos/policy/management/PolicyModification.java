package kaos.policy.management;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

/**
 * The <code>PolicyModification</code> interface provides methods that can be used
 * to perform policy modification operations that go beyond the basic "add new policy",
 * "delete policy," and "modify existing policy."
 */
public interface PolicyModification {
    /**
     * This method is used to change the priority of a policy.
     * 
     * @param policyID - the id of the policy to change in the DS
     * @param newPriority - the priority to which the policy should be changed
     * @throws DirectoryFailure
     */
    public void changedPriority(String policyID, int newPriority) 
        throws DirectoryFailure;
    
    /**
     * This method harmonizes a positive authorization and a negative 
     * authorization policy.
     * 
     * @param positivePolicyID - the id of the positive authorization policy to be harmonized
     * @param negativePolicyID - the id of the negative authorization policy to be harmonized
     * @return List<String> of the affected policy ids.
     * @throws DirectoryFailure
     */
    public List<String> harmonizePolicy(String positivePolicyID, 
            String negativePolicyID) throws DirectoryFailure;
    
    /**
     * This method splits a single policy into two policies.
     * 
     * @param policyID - the id of the policy to be split
     * @param splitObligation - obligation to include in the second policy
     * @return List<String> of the affected policy ids.
     * @throws DirectoryFailure
     */
    public List<String> splitPolicy(String policyID, String splitObligation) throws DirectoryFailure;
}
