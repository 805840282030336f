package kaos.policy.information;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kaos.core.util.PolicyMsg;
import kaos.database.PolicyDatabase;
import kaos.metrics.MetricManager;

/**
 * Keeps policies either in a PolicyDatabase or, while USE_DATABASE is false, in in-memory maps and
 * priority-sorted id lists; each branch only touches its own fields, so the unused ones stay null.
 */
public class PreComputedPolicyDBManagerImpl implements PreComputedPolicyDBManager {
	private boolean USE_DATABASE = false;
	private static final MetricManager _metricsManager = MetricManager.getInstance();
	final ReadWriteLock _policyLock;
	private int _policyUpdateCounter = 0;
	
	
		
	@Override
	public int getPolicyUpdateCounter() {
		return _policyUpdateCounter;
	}

	@Override
	public void setPolicyUpdateCounter(int updateCounter) {
		this._policyUpdateCounter = updateCounter;
	}
	/**
	 * The database holding the policies
	 */
	private PolicyDatabase policyDatabase;
	
	@Override
	public Map<String,PolicyMsg> getAllPolicyMsgs() {
		long startTime = System.currentTimeMillis();
		Map<String,PolicyMsg> ret = null;
		if (USE_DATABASE) {
			ret = policyDatabase.getAllPolicyMessages();
		}
		else {
			ret = _allPolicies; 
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardGetAllPolicyMsgsTime", endTime- startTime);
		return ret;
	}

	@Override
	public void setAllPolicyMsgs(Map<String, PolicyMsg> allPolicyMsgs) {
		if (USE_DATABASE) {
			Collection<PolicyMsg> allMsgs = allPolicyMsgs.values();
			for (PolicyMsg msg:allMsgs) {
				addPolicy(msg.getPolicyInformation());
			}
		}
		else {
			_allPolicies = allPolicyMsgs;
		}
		
	}

	/**
	 * A map of policy ids to policy messages
	 */
	private Map<String,PolicyMsg> _allPolicies;
	
	/**
	 * The database holds all the policies and makes them more easily searchable.  The policy representations themselves are {@link PolicyInformation} objects.  These are the data elements, and have the modality included (obligation, authorization)
	 * The database keeps map of policy ids to policy information
	 */
	private Map<String,PolicyInformation> _policies;
	
	
	/**
	 * This is a sorted set of obligation policies
	 */
	private List<String> _obligationPolicies;
	
	
	/**
	 * This is a sorted set of authorization policies
	 */
	private List<String> _authorizationPolicies;
	
	
	/**
	 * Each policy has a priority to resolve conflicts among overlapping policies
	 */
	private Comparator<String> _priorityComparator = new Comparator<String>() {
		// Orders higher priority first, e.g. priorities 5 and 2 give 2 - 5 = -3, so 5 sorts ahead.
		// Both ids must already be in _policies or the lookup returns null and this throws.
		@Override
		public int compare(String o1, String o2) {
			int retInt = 0;
			
			PolicyInformation p1 = _policies.get(o1);
			int priority1 = p1.getPriority();
			PolicyInformation p2 = _policies.get(o2);
			int priority2 = p2.getPriority();
			
			// Plain subtraction can overflow for priorities near the int limits and flip the
			// order.
			retInt = priority2 - priority1;
			
			return retInt;
		}
	};
	
	
	public PreComputedPolicyDBManagerImpl() {
		_policyLock = new ReentrantReadWriteLock();
		long startTime = System.currentTimeMillis();
		if (USE_DATABASE) {
			policyDatabase = new PolicyDatabase();
		}
		else {
			_allPolicies = new Hashtable<String,PolicyMsg>();
			_policies = new Hashtable<String,PolicyInformation>();
			_obligationPolicies = new Vector<String>();
			_authorizationPolicies = new Vector<String>();
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardPolicyDBInitializationTime", endTime- startTime);
	}
	/**
	 * During policy update, this locks the database long enough to modify
	 */
	public void writePolicyUpdate(List<PolicyMsg> newPolicies,List<PolicyMsg> updatedPolicies,List<PolicyMsg> removedPolicies,boolean complete) {
		try {
			// Taking the lock inside the try means that if lock() itself fails, the finally still
			// calls unlock on a lock not held.
			_policyLock.writeLock().lock();
			
			// Counts every batch, including ones whose lists are all empty.
			_policyUpdateCounter++;
			
			// A complete update replaces everything, so the old state is cleared before the new
			// policies are added.
			if (complete) {
				// In memory this swaps in a fresh _allPolicies map, so the puts below must go
				// through getAllPolicyMsgs rather than a map fetched earlier.
				removeAllPolicies();
			}
			
			for (PolicyMsg msg:newPolicies) {
				PolicyInformation policyInformation = msg.getPolicyInformation();
				// Messages without policy information are skipped in the indexes and in the
				// message map alike.
				if (policyInformation == null) {
					continue;
				}
				addPolicy(policyInformation);
				getAllPolicyMsgs().put(msg.getId(), msg);
			}
			
			/**
			 * Update policies are similar to add in the sense that the existing policy is removed, then added
			 */
			for (PolicyMsg msg:updatedPolicies) {
				PolicyInformation policyInformation = msg.getPolicyInformation();
				if (policyInformation == null) continue;
				long startTime = System.currentTimeMillis();
				// addPolicy drops any earlier entry with the same id first, so an update never
				// leaves a duplicate in the sorted lists.
				addPolicy(policyInformation);
				getAllPolicyMsgs().put(msg.getId(), msg);
				_metricsManager.add("guardChangePolicyTime", System.currentTimeMillis() - startTime);
			}
			
			// Removals run last, so an id both added and removed in one batch ends up absent.
			for (PolicyMsg msg:removedPolicies) {
				removePolicyInformation(msg.getId());
				getAllPolicyMsgs().remove(msg.getId());
			}

		}
		finally {
			_policyLock.writeLock().unlock();
		}

	}
	
	/**
	 * Return policy information for the given policy id
	 * @param policyId
	 * @return the policy information
	 */
	public PolicyInformation getPolicyInformation(String policyId) {
		long startTime = System.currentTimeMillis();
		PolicyInformation ret = null;
		if (USE_DATABASE) {
			ret = policyDatabase.generatePolicyInformation(policyId);
		}
		else {
			ret = _policies.get(policyId);
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardGetPolicyInfoTime", endTime- startTime);
		return ret;
	}

	
	/**
	 * Removes and returns the policy information for the given policy id
	 * @param policyId
	 * @return the policy information
	 */
	public PolicyInformation removePolicyInformation(String policyId) {
		PolicyInformation ret = null;
		long startTime = System.currentTimeMillis();
		if (USE_DATABASE) {
			// Fetched before removal because the database is not asked to return what it removed.
			ret = getPolicyInformation(policyId);
			policyDatabase.remove(policyId);
		}
		else {
			ret = _policies.remove(policyId);
			// The id lists hold only ids that are in _policies, so they need clearing only when
			// the map had the id.
			if (ret != null) {
				_authorizationPolicies.remove(policyId);
				_obligationPolicies.remove(policyId);
			}
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardRemovePolicyTime", endTime- startTime);
		System.out.println("remove "+ (endTime- startTime));
		return ret;

	}
	
	
	
	public static int count = 0;
	/**
	 * Policies are completely replaced when added
	 */
	public void addPolicy(PolicyInformation policyInformation) {
		long startTime = System.currentTimeMillis();

		if (USE_DATABASE) {
			policyDatabase.addPolicy(policyInformation);
		}
		else {
			String policyId = policyInformation.getPolicyID();
			
			// The old entry must leave the lists before the new one goes in, since its modality
			// may differ and it would otherwise appear in both or twice.
			PolicyInformation oldInfo = _policies.remove(policyId);
	
			/**
			 * Make sure any previous policy is removed from the the list
			 */
			if (oldInfo != null) {
				_authorizationPolicies.remove(policyId);
				_obligationPolicies.remove(policyId);
			}	
			// Put before sorting because the comparator reads priorities from _policies.
			_policies.put(policyId, policyInformation);
	
			// Any modality containing "Obligation" goes to the obligation list; every other
			// modality, including unknown ones, counts as authorization.
			boolean isObligation = (policyInformation.getModality().indexOf("Obligation") >=0);
			if (isObligation) {
				_obligationPolicies.add(policyId);
				Collections.sort(_obligationPolicies,_priorityComparator);
			}
			else {
				_authorizationPolicies.add(policyId);
				Collections.sort(_authorizationPolicies,_priorityComparator);
			}
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardAddPolicyTime", endTime- startTime);
		count++;

	}



	
	/**
	 * get all policies
	 */
	public Collection<PolicyInformation> getAllPolicies() {
		long startTime = System.currentTimeMillis();
		Collection<PolicyInformation> ret = null;
		if (USE_DATABASE) {
			ret = policyDatabase.getAllPolicies();
		}
		else {
			// A live view of the map, not a copy; later updates show through it.
			ret = _policies.values();
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardGetAllPoliciesTime", endTime- startTime);
		return ret;
	}

		
	
	/**
	 * This reads the policies in order of highest priority.  The lock is for the entire list, so that new policies can't be added once the process begins
	 * @return a list of in-force authorization policies
	 */
	public List<PolicyInformation> getSortedAuthorizationPolicies() {
		long startTime = System.currentTimeMillis();
		List<PolicyInformation> ret = new Vector<PolicyInformation>();
		// Held across the whole walk so a writer cannot change the list or the map mid-iteration.
		_policyLock.readLock().lock();
		try {
			if (USE_DATABASE) {
				List<PolicyInformation> policyInformations = policyDatabase.getSortedAuthorizationPolicies();
				ret = policyInformations;
			}
			else {
				for (String policyId:_authorizationPolicies) {
					PolicyInformation policyInformation = _policies.get(policyId);
					// Out-of-force policies stay stored and sorted but are left out of the result;
					// order follows the list.
					if (policyInformation.getInForceStatus()) {
						ret.add(policyInformation);
					}
				}
			}
		}
		finally {
			_policyLock.readLock().unlock();
		}
		
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardGetSortedAuthorizationsTime", endTime- startTime);
		return ret;

	}
	

	/**
	 * This reads the policies in order of highest priority.  The lock is for the entire list, so that new policies can't be added once the process begins
	 * @return a list of in-force obligation policies
	 */
	public List<PolicyInformation> getSortedObligationPolicies() {
		long startTime = System.currentTimeMillis();
		List<PolicyInformation> ret = new Vector<PolicyInformation>();
		// Held across the whole walk so a writer cannot change the list or the map mid-iteration.
		_policyLock.readLock().lock();
		try {
			if (USE_DATABASE) {
				List<PolicyInformation> policyInformations = policyDatabase.getSortedObligationPolicies();
				ret = policyInformations;
			}
			else {
				for (String policyId:_obligationPolicies) {
					PolicyInformation policyInformation = _policies.get(policyId);
					// Out-of-force policies stay stored and sorted but are left out of the result;
					// order follows the list.
					if (policyInformation.getInForceStatus()) {
						ret.add(policyInformation);
					}
				}
			}
		}
		finally {
			_policyLock.readLock().unlock();
		}
		
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardGetSortedObligationsTime", endTime- startTime);
		return ret;
	}

	
	/**
	 * Remove all policies from the database
	 */
	public void removeAllPolicies() {
		long startTime = System.currentTimeMillis();

		if (USE_DATABASE) {
			policyDatabase.reset();
		}
		else {
			// New collections rather than clear(), so views handed out earlier keep the old
			// contents.
			_allPolicies = new Hashtable<String,PolicyMsg>();
			_policies = new Hashtable<String,PolicyInformation>();
			_obligationPolicies = new Vector<String>();
			_authorizationPolicies = new Vector<String>();
		}
		
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardRemoveAllPoliciesTime", endTime- startTime);
	}

	
	public void updateSubpropertiesOfProperty(String property, Collection<String> newSubproperties) {
		System.out.println("updateSubpropertiesOfProperty:"+property + ": " +newSubproperties);
		long startTime = System.currentTimeMillis();
		// Uses the in-memory map whatever USE_DATABASE says.
		for (PolicyInformation policyInfomation:_policies.values()) {
			policyInfomation.updateSubpropertiesOfProperty(property, newSubproperties);
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardUpdateSubPropertyTime", endTime- startTime);
	}

	
	public void updateInstanceOfClass(String className, Collection<String> newInstances) {
		
		long startTime = System.currentTimeMillis();
		if (USE_DATABASE) {
			policyDatabase.updateInstancesOfClass(className,newInstances);
		}
		else {
			for (PolicyInformation policyInformation:_policies.values()) {
				policyInformation.updateInstancesOfClass(className, newInstances);
			}
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardUpdateActorInstancesTime", endTime- startTime);
	}

	public void updateClassSubclasses(String className, Collection<String> newSubclasses) {
		long startTime = System.currentTimeMillis();
		// Copied to a set once so each policy gets the same deduplicated collection.
		Set<String> newSubclassesSet = new HashSet<String>(newSubclasses);
		for (PolicyInformation policyInformation:_policies.values()) {
				policyInformation.updateClassSubclasses(className,newSubclassesSet);
		}
		long endTime = System.currentTimeMillis();
		_metricsManager.add("guardUpdateActionSublcassTime", endTime- startTime);
	}

	/**
	 * The detection subscribes to only the necessary calls, so when examining policies, keep track of what properties must be monitored
	 */
	public List<String> getPropretiesOfInterest() {
		// Entries are concatenated across policies; a name shared by several policies appears once
		// for each.
		List<String> retList = new ArrayList<String>();
		
		_policyLock.readLock().lock();
		try {
			Collection<PolicyInformation> policyInformations = _policies.values();
			
			for (PolicyInformation policyInformation:policyInformations) {
				List<String> propetiesOfInterest = policyInformation.getPropretiesOfInterest();
				retList.addAll(propetiesOfInterest);
			}
		}
		finally {
			_policyLock.readLock().unlock();
		}
	
		return retList;
	}

	
	/**
	 * The detection subscribes to only the necessary calls, so when examining policies, keep track of what class ranges (actions) must be monitored
	 */
	public List<String> getClassRangesOfInterest() {
		// Entries are concatenated across policies; a name shared by several policies appears once
		// for each.
		List<String> retList = new ArrayList<String>();
		
		_policyLock.readLock().lock();
		try {
			Collection<PolicyInformation> policyInformations = _policies.values();
			
			for (PolicyInformation policyInformation:policyInformations) {
				List<String> classRangesOfInterest = policyInformation.getClassRangesOfInterest();
				retList.addAll(classRangesOfInterest);
			}
		}
		finally {
			_policyLock.readLock().unlock();
		}
	
		return retList;
	}
	

	/**
	 * The detection subscribes to only the necessary calls, so when examining policies, keep track of what action subclasses must be monitored
	 */
	public List<String> getActionSubclassesOfInterest() {
		// Entries are concatenated across policies; a name shared by several policies appears once
		// for each.
		List<String> retList = new ArrayList<String>();
		
		Collection<PolicyInformation> policyInformations = _policies.values();
		
		for (PolicyInformation policyInformation:policyInformations) {
			List<String> actionSubclassOfInterest = policyInformation.getActionSubclassesOfInterest();
			retList.addAll(actionSubclassOfInterest);
		}
	
		return retList;
	}

	
	
	@Override
	public ReadWriteLock getPolicyReadLock() {
		return _policyLock;
	}

}
