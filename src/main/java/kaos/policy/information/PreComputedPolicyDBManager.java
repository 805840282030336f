/*
 * Declares a policy store that keeps policy records and their messages keyed by policy id, serves
 * priority-sorted authorization and obligation lists, and pushes class, property and instance
 * changes into each stored policy; batched writes and reads share one lock.
 */
package kaos.policy.information;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

import kaos.core.util.PolicyMsg;

public interface PreComputedPolicyDBManager {
	/**
	 * Returns the whole read-write lock, not only its read side.
	 */
	public ReadWriteLock getPolicyReadLock();
	/**
	 * In the implementation shown, this holds the write lock, increments the update counter,
	 * clears all policies when complete is true, then applies new, updated and removed lists in
	 * that order.
	 */
	public void writePolicyUpdate(List<PolicyMsg> newPolicies,List<PolicyMsg> updatedPolicies,List<PolicyMsg> removedPolicies,boolean complete);
	public PolicyInformation getPolicyInformation(String policyId);
	public PolicyInformation removePolicyInformation(String policyId);
	public void addPolicy(PolicyInformation policyInformation);
	public Collection<PolicyInformation> getAllPolicies();
	public void removeAllPolicies();
	public List<PolicyInformation> getSortedAuthorizationPolicies();
	public List<PolicyInformation> getSortedObligationPolicies();
	public List<String> getClassRangesOfInterest();
	public Map<String,PolicyMsg> getAllPolicyMsgs();
	public List<String> getPropretiesOfInterest();
	public List<String> getActionSubclassesOfInterest();
	public void updateSubpropertiesOfProperty(String property,Collection<String> newSubproperties);
	public void updateClassSubclasses(String classname,Collection<String> newSubclasses);
	public void updateInstanceOfClass(String classname, Collection<String> newInstances);
	public void setAllPolicyMsgs(Map<String,PolicyMsg> allPolicyMsgs);
	public void setPolicyUpdateCounter(int updateCounter);
	public int getPolicyUpdateCounter();
}
