/*
 * Agent-facing contract for managing KAoS policies: adding, changing and removing them singly, in
 * lists or in one combined update; querying them by ID, subject or entity; handling precedence
 * policies; registering PolicyListeners; and handling permission requests for changes.
 * PolicyManagementImpl hands out the directory proxy as this interface.
 */
package kaos.core.csi.policy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.agent.service.ServiceFailure;

import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.policy.management.PolicyPrecedenceDecision;

/**
 * PolicyManagement allows an agent to manage policies maintained by the KAoS policy system.
 */
public interface PolicyManagement {

	/**
	 * One call carrying all three kinds of change; PolicyCheckingImpl.removePolicy uses it with
	 * empty added and changed lists and a one-element removal list.
	 */
	public void updatePolicies(List<PolicyMsg> addedPolicies, 
			List<PolicyMsg> changedPolicies, List<PolicyMsg> deletedPolicies) 
			throws PolicyRelationException, ServiceFailure;
	
	/**
	 * Overloads take either a policy ID or a full PolicyMsg. Adds and changes can fail with
	 * PolicyRelationException, while removals declare only ServiceFailure.
	 */
	public void addPolicy(String policyID) throws PolicyRelationException, ServiceFailure;
	
	public void addPolicy(PolicyMsg policy) throws PolicyRelationException, ServiceFailure;
	
	public void addPolicies(List<PolicyMsg> policies) throws PolicyRelationException, ServiceFailure;
	
	public void changePolicy(String oldPolicyID, String newPolicyID) 
		throws PolicyRelationException, ServiceFailure;
	
	public void changePolicy(PolicyMsg policy) throws PolicyRelationException, ServiceFailure;
	
	public void changePolicies(List<PolicyMsg> policies) 
		throws PolicyRelationException, ServiceFailure;
	
	public void removePolicy(String policyID) throws ServiceFailure;
	
	public void removePolicy(PolicyMsg policy) throws ServiceFailure;	
	
	public void removePolicies(List<PolicyMsg> policies) throws ServiceFailure;
	
	public PolicyMsg getPolicy(String policyID) throws ServiceFailure;
	
	public List<PolicyMsg> getPolicies() throws ServiceFailure;
	
	public Map<String, Map<String, PolicyMsg>> getPoliciesByEntities() throws ServiceFailure;

	public List<PolicyMsg> getPoliciesFor(String type, boolean getInstances) throws ServiceFailure;

	/**
	 * Returns the requested IDs of policies.
	 * type  identifies policies for which agent is the subject
	 * getInstances  indicates that policies should be restricted to instances of the type concept
	 */
	public List<String> getPolicyIDsFor(String type, boolean getInstances) throws ServiceFailure;

	public List<PolicyMsg> findPolicies(String subject, 
			Map<List<String>, String> predMap) throws ServiceFailure;
	
	public List<PolicyMsg> getPrecedencePolicies();
	
    public PolicySetMsg getPrecedencePolicySet();
    
    /**
     * Listeners registered here implement the three PolicyListener callbacks.
     */
    public void addPolicyUpdateListener(PolicyListener listener) throws ServiceFailure;
    
    public void removePolicyUpdateListener(PolicyListener listener) throws ServiceFailure;
    
    public Set<String> getPeersSubscribedToPolicy(String policyID) throws ServiceFailure;
    
    public Set<String> getPeersSubscribedToPolicySet(String policySetID) throws ServiceFailure;
    
    /**
     * Returns a Boolean object, so callers must allow for null as well as true or false.
     */
    public Boolean requestPermissionToChangePolicy(PolicyMsg policy,
                                                   String requesterEmail,
                                                   String requesterName,
                                                   String reason) throws ServiceFailure;
    
    public void respondToPermissionRequest(String requestID, Boolean permitChange) throws ServiceFailure;

	/**
	 * Carries the details of a failed policy relation in public fields that neither constructor
	 * sets, so each field stays null unless the thrower fills it.
	 */
	public static class PolicyRelationException extends Exception {

		private static final long serialVersionUID = 1L;
		
		public PolicyRelationException() {
			super();
		}
		
		public PolicyRelationException(java.lang.String message) {
		  super(message);
		}
		
		public java.util.List<java.lang.String> conflictedPolicies;
		public java.util.List<java.lang.String> overlapingPolicy;
		public java.util.List<java.lang.String> overlappedPolicy;
		
		public java.util.List<java.lang.String> uncomittedPolicies;
		public PolicyMsg policy;
		public java.util.List<PolicyPrecedenceDecision> precedenceDecisions;
	}
}
