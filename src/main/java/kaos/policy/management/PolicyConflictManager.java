package kaos.policy.management;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.policy.PolicyManagement;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.data.OntClassDescription;
import kaos.core.csi.query.data.OntClassPropertyDescription;
import kaos.core.service.directory.DirectoryService;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.ontology.util.BuildingNotCompleted;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.PolicyConflictResolutionConcepts;
import kaos.policy.builder.KAoSPolicyBuilder;
import kaos.policy.builder.KAoSPolicyBuilderImpl;
import kaos.policy.information.PolicyPreComputer;

public class PolicyConflictManager {
		
	private List<PolicyMsg> _precedencePolicies = new ArrayList<PolicyMsg>();
	private DirectoryService _ds = null;
	private Logger _logger = Logger.getLogger(this);


	private boolean disable = false;
	
	// list of precedence decisions
	
	private List<PolicyPrecedenceDecision> _precedenceDecisions = new ArrayList<PolicyPrecedenceDecision>();
	
	public PolicyConflictManager(DirectoryService ds) {
		_ds = ds;
	}


	public List<PolicyPrecedenceDecision> applyPolicyPrecedence(List<PolicyMsg> addedPolicyMsgs,List<PolicyMsg> changedPolicyMsgs,List<PolicyMsg> removedPolicyMsgs) throws URISyntaxException {		
		if (disable || (_precedencePolicies.size() == 0 && !containsPrecedencePolicy(addedPolicyMsgs)))
			return null;
		
		// Starts true, so the first recomputation branch always runs in full; the preprocess steps
		// only ever set it to true.
		BooleanOut containsPrecedence = new BooleanOut(true);
		
		/* remove and handle removed policies */
		preprocessRemovedPolicies(removedPolicyMsgs, containsPrecedence);

		/* compute changed policies */
		List<KAoSPolicyBuilder> addedPolicies = preprocessAddedPolicies(addedPolicyMsgs, containsPrecedence);
		// Changed policies must be preprocessed after added ones so a precedence policy added and
		// changed in the same call is already in the stored list when it is looked up.
		List<KAoSPolicyBuilder> changedPolicies = preprocessChangedPolicies(changedPolicyMsgs, containsPrecedence);
		// Sorting relies on PolicyMsg being Comparable; the stored precedence policies stay sorted
		// between calls.
		Collections.sort(_precedencePolicies);
		try {
			List<PolicyMsg> allPolicies= _ds.getPolicies();
			// Precedence policies never take part as preferred or overridden policies, only as
			// deciders.
			allPolicies.removeAll(_precedencePolicies);
			/* remove deleted policies from the list of allPolicies */
			allPolicies.removeAll(removedPolicyMsgs);
			/* only new/changed policies can be involved in changing priorities */
			if (containsPrecedence.getValue()) {
				// When any precedence policy was added, changed or removed, all decisions are
				// rebuilt from scratch: every existing policy is treated as changed with priority
				// reset to zero.
				_precedenceDecisions.clear();
				for (PolicyMsg policyMsg : allPolicies) {	
					KAoSPolicyBuilder policyBldr = new KAoSPolicyBuilderImpl(policyMsg);
					// contains relies on builder equality; a policy already in the changed list
					// keeps its own builder and priority.
					if (!changedPolicies.contains(policyBldr)) {
						policyBldr.setPriority(0);
						changedPolicies.add(policyBldr);
					}
				}
				// Cleared because every existing policy now lives in changedPolicies; leaving them
				// here would map each one twice.
				allPolicies.clear();
			} else
				Collections.sort(allPolicies);
			
			ArrayList<KAoSPolicyBuilder> allChangedPolicies = new ArrayList<KAoSPolicyBuilder>(changedPolicies);
			allChangedPolicies.addAll(addedPolicies);
			
			// our own map of existing policies
			
			HashMap<String, KAoSPolicyBuilder> allPoliciesMap = new HashMap<String, KAoSPolicyBuilder>();

			for (PolicyMsg policyMsg : allPolicies) {	
					KAoSPolicyBuilder oldPolicy = new KAoSPolicyBuilderImpl(policyMsg);
					allPoliciesMap.put(oldPolicy.getPolicyID(), oldPolicy);
			}
			
			for (KAoSPolicyBuilder newPolicy : allChangedPolicies) {
					// Later puts win, so a changed or added builder replaces the builder built
					// from the directory copy of the same ID.
					allPoliciesMap.put(newPolicy.getPolicyID(), newPolicy);
			}
			
			Collection<KAoSPolicyBuilder> allPoliciesCopy = new ArrayList<KAoSPolicyBuilder>(allPoliciesMap.values());
			
			// One timestamp is shared by all policies updated in this pass.
			final long updateTimeStamp = System.currentTimeMillis();

			for (KAoSPolicyBuilder newPolicy : allChangedPolicies) {
				
				// test to see if the changed policy is related to precedence policies
				newPolicy.setUpdateTimeStamp(updateTimeStamp);
				// The policy is taken out while it is matched so it is never paired with itself,
				// and put back afterwards so later policies can pair with it.
				allPoliciesCopy.remove(newPolicy);
				List<PolicyPrecedenceDecision> newPrecedenceDecisions = findPolicies(newPolicy, allPoliciesCopy, false, null);
				replaceOrAddPrecedenceDecisions(_precedenceDecisions, newPrecedenceDecisions);
				
				// test to see if the policy is in the other or "overridden/overriding" role 
				if (!containsPrecedence.getValue()) {
					newPrecedenceDecisions = findPolicies(newPolicy, allPoliciesCopy, true, null);
					replaceOrAddPrecedenceDecisions(_precedenceDecisions, newPrecedenceDecisions);
				}
				
				allPoliciesCopy.add(newPolicy);
			}
			
			// find transitivity
			// inferred decisions are marked as such
			
			ArrayList<PolicyPrecedenceDecision> inferredPolicies = new ArrayList<PolicyPrecedenceDecision>();
			// Inferred decisions go into a separate list first because _precedenceDecisions cannot
			// be changed while it is iterated.
			for (PolicyPrecedenceDecision p1 : _precedenceDecisions) {
				List<PolicyPrecedenceDecision> inferredDecisions = findInferredPrecedenceDecisions(p1);
				replaceOrAddPrecedenceDecisions(inferredPolicies,inferredDecisions);
			}
			replaceOrAddPrecedenceDecisions(_precedenceDecisions,inferredPolicies);
			// Sorted ascending by deciding priority so that removeConflicts, walking from the end,
			// meets the highest deciding priority first.
			Collections.sort(_precedenceDecisions,new PrecedenceDecisionComparator(SortBy.PrecedencePolicyPriority));
			
			// mark decisions that are overridden by higher priority precedence policies
			removeConflicts(_precedenceDecisions);

			// Priorities are renumbered from the decisions that were not overridden; the builders
			// then carry the new priorities back into the caller's message lists.
			updatePolicyPriorities(allPoliciesMap, _precedenceDecisions, addedPolicies, changedPolicies);
			for (KAoSPolicyBuilder b : changedPolicies) {
				// The caller's lists are updated in place and are part of the result of this
				// method.
				replaceOrAddToList(b.getPolicyMsg(), changedPolicyMsgs);
			}
			for (KAoSPolicyBuilder b : addedPolicies) {
				replaceOrAddToList(b.getPolicyMsg(), addedPolicyMsgs);
			}
			
		} catch (ServiceFailure e) {
			// Any of these failures leaves the decision list as far as it got and still returns a
			// copy of it.
			_logger.logMessage("Problem getting existing policy list from DS: " + _ds,e,3);
		} catch (KAoSPolicyBuilder.PolicyBuildingNotCompleted e) {
			_logger.logMessage("",e,3);
		} catch (KAoSPolicyBuilder.PriorityNotValid e) {
			_logger.logMessage("",e,3);
		} catch (KAoSPolicyBuilder.PolicyNameNotSet e) {
			_logger.logMessage("",e,3);
		} catch (ValueNotSet e) {
			_logger.logMessage("", e, 3);
		}
		// A copy is returned so callers cannot change the manager's own decision list.
		return new ArrayList<PolicyPrecedenceDecision>(_precedenceDecisions);        
	}
	
	/**
	 * Every element equal to the object is replaced, not only the first, so duplicates all become
	 * the same instance.
	 */
	private boolean replaceInList(Object object1, List<?> list) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (object1.equals(o)) {
				((List<Object>) list).set(i,object1);
				found = true;
			}
		}
		return found;
	}
	
	/**
	 * This method replaces an object in a list with a new object.
	 * If an object is not found in the list  it is added to the list.
	 * @param object - the object to be added or used replace
	 * @param list - the list into which the object is to be added
	 * @return boolean true if the object was replaced in the list; false if it was not found
	 */

	private boolean replaceOrAddToList(Object object, List<?> list) {
		boolean found = replaceInList(object, list);
		if (!found) {
			((List<Object>) list).add(object);
		}
		return found;
	}

	/**
	 * This method merges precedence decisions into a list.
	 * An equal decision is replaced only if the new one has a higher deciding priority;
	 * decisions not found in the list are added to it.
	 * @param precedenceDecisions1 - the list into which the decisions are merged
	 * @param precedenceDecisions2 - the decisions to be merged
	 */
	private void replaceOrAddPrecedenceDecisions(List<PolicyPrecedenceDecision> precedenceDecisions1, List<PolicyPrecedenceDecision> precedenceDecisions2) {
		for (int i = 0; i < precedenceDecisions2.size(); i++) {
			PolicyPrecedenceDecision policyPrecedenceDecision1 = precedenceDecisions2.get(i);
			boolean found = false;
			for (int j = 0; j < precedenceDecisions1.size(); j++) {
				PolicyPrecedenceDecision policyPrecedenceDecision2 = precedenceDecisions1.get(j);
				if (policyPrecedenceDecision2.equals(policyPrecedenceDecision1)) {
					found = true;
					// Ties keep the existing decision; only a strictly higher deciding priority
					// replaces it.
					if (policyPrecedenceDecision1.getDecidingPrecedencePriority() > policyPrecedenceDecision2.getDecidingPrecedencePriority()) {
						precedenceDecisions1.set(j,policyPrecedenceDecision1);
					}
				}
			}
			// A new decision equal to several entries updates each of them, but is never added
			// twice.
			if (!found)
				precedenceDecisions1.add(policyPrecedenceDecision1);
		}
	}

	/**
	 * This method updates the priorities of changed policies including 
	 * policies that were not changed directly but become higher or lower priority
	 * as a consequence of changes in priority of directly changed policies
	 * 
	 * @param allPolicies
	 * @param precedenceDecisions
	 * @param addedPolicies
	 * @param changedPolicies
	 */
	private void updatePolicyPriorities(HashMap<String, KAoSPolicyBuilder> allPolicies, List<PolicyPrecedenceDecision> precedenceDecisions, List<KAoSPolicyBuilder> addedPolicies, List<KAoSPolicyBuilder> changedPolicies) {
		
		// The map holds one builder per policy ID, so each policy is ranked exactly once.
		ArrayList<KAoSPolicyBuilder> allPoliciesArray = new ArrayList<KAoSPolicyBuilder>(allPolicies.values());
		
		PolicyConflictManager.PrecedenceBasedPolicyComparator precedenceBasedPolicyComparator = new PrecedenceBasedPolicyComparator(precedenceDecisions);
		// The comparator is not guaranteed to be a total order when decisions form cycles or mix
		// with the class-name fallback, so the sorted order can depend on input order.
		Collections.sort(allPoliciesArray, precedenceBasedPolicyComparator);
		
		// algorithm to set the priority of higher priority decisions to precede lower priority ones
		int currentPriority = 0;
		for (int i = 0; i < allPoliciesArray.size(); i++) {
			 KAoSPolicyBuilder policy = allPoliciesArray.get(i);
			 if (i > 0) {
				 KAoSPolicyBuilder priorPolicy = allPoliciesArray.get(i-1);
				 // Only the immediate predecessor is compared, so the numbering reflects adjacent
				 // pairs in the sorted order.
				 if (precedenceBasedPolicyComparator.compare(policy, priorPolicy) > 0) {
					// priorities must be different
					// 	 raise the priority number of this policy 
					 currentPriority++;
				 }
			 }
			 try {
				 if (policy.getPriority() != currentPriority) {
					try {
						policy.setPriority(currentPriority);
						// Stored decisions are kept in step with the new priority so later reports
						// show it.
						updatePrecedenceDecisionsForPolicy(policy);
						boolean found = replaceInLists(policy, allPolicies, addedPolicies, changedPolicies);
						if (!found) {
							// A policy whose priority moved only as a side effect becomes a
							// changed policy, so the caller learns about it.
							changedPolicies.add(policy);
						}
					} catch (KAoSPolicyBuilder.PriorityNotValid e) {
						_logger.logMessage("",e,3);
					} catch (KAoSPolicyBuilder.PolicyNameNotSet e) {
						_logger.logMessage("",e,3);
					}
				 }
			 } catch (ValueNotSet e) {
					_logger.logMessage("", e, 3);
			 }
		}
	}


	/**
	 * This method examines a precedence decision for a policy
	 * and determines inferred decisions by using transitivity.
	 * when given a precedence decision of "x decides between y overrides z"
	 * if there is a decision with a preferred policy report that y also overrides w
	 * @param newPrecedenceDecision1
	 * @return the inferred decisions
	 */
	
	List<PolicyPrecedenceDecision> findInferredPrecedenceDecisions(
			PolicyPrecedenceDecision newPrecedenceDecision1) {
		ArrayList<PolicyPrecedenceDecision> inferredDecisions = new ArrayList<PolicyPrecedenceDecision>();
		// only process primary decisions
		if (newPrecedenceDecision1.getOverriddenByPrecedencePolicyId() == null && !newPrecedenceDecision1.isInferred()) {
			String overriddenPolicyId = newPrecedenceDecision1.getOverriddenPolicyId();
			// The loop walks every stored decision, including the first, as a possible second
			// link of a chain.
			for (int i = _precedenceDecisions.size() - 1; i >= 0; i--) {
				PolicyPrecedenceDecision existingPrecedenceDecision = _precedenceDecisions.get(i);
				if (existingPrecedenceDecision.getPreferredPolicyId().equals(overriddenPolicyId)) {
					// overridden by transitivity is not a decision
					if (!newPrecedenceDecision1.getPreferredPolicyId().equals(existingPrecedenceDecision.getOverriddenPolicyId()) ) {
						PolicyPrecedenceDecision inferredPrecendeDecision = new PolicyPrecedenceDecision(
							newPrecedenceDecision1.getPreferredPolicyId(),
							newPrecedenceDecision1.getPreferredPolicyName(),
							newPrecedenceDecision1.getPreferredPriority(),
							existingPrecedenceDecision.getOverriddenPolicyId(),
							existingPrecedenceDecision.getOverriddenPolicyName(),
							existingPrecedenceDecision.getOverriddenPriority(),
							newPrecedenceDecision1.getDecidingPrecedencePolicyId(),
							newPrecedenceDecision1.getDecidingPrecedencePolicyName(),
							newPrecedenceDecision1.getDecidingPrecedencePriority()
							); 
						// Inferred decisions are marked so they are not chained again as primary
						// decisions.
						inferredPrecendeDecision.setInferred(true);
						inferredDecisions.add(inferredPrecendeDecision);
					}
				}
			}
		}
		return inferredDecisions;
	}

	/**
	 * This method determines conflicts between precendence decisions.
	 * When a conflict is found a decision is marked as "overridden" but for another decision,
	 * after which it should be ignored by the algorithm.
	 * The list is traversed from its end so that, when sorted by deciding priority,
	 * the higher priority decisions are encountered first.
	 * @param precedenceDecisions1
	 */
	private void removeConflicts(List<PolicyPrecedenceDecision> precedenceDecisions1) {
		// outer loop excludes the first decision
		
		for (int i=precedenceDecisions1.size()-1; i > 0 ; i--) {
			PolicyPrecedenceDecision policy1 = precedenceDecisions1.get(i);
			if (policy1.getOverriddenByPrecedencePolicyId()==null) {				
				// loop again for each prior policy  
				for (int j=i-1 ; j >= 0 ;j--) {
					PolicyPrecedenceDecision policy2 = precedenceDecisions1.get(j);
					if (policy1.equals(policy2)) {
						// Only a strictly higher deciding priority overrides; equal deciding
						// priorities leave both decisions in force.
						if (policy1.getDecidingPrecedencePriority() > policy2.getDecidingPrecedencePriority()) {
							if (policy2.getOverriddenByPrecedencePolicyId() == null) {
								policy2.setOverriddenByPrecedencePolicyId(policy1.getDecidingPrecedencePolicyId());
							}
						}
					}
				}
			}
		}
	}

	public PolicyManagement.PolicyRelationException handlePolicyConflicts(PolicyManagement.PolicyRelationException policyImpactReport) {
		try {
			// The conflict report is returned unchanged; the only effect is rewriting the default
			// precedence policy set in the directory.
			PolicySetMsg defaultPrecedencePolicySet = _ds.getPolicySet(PolicyConflictResolutionConcepts.DefaultPrecedencePolicySet);
			if (defaultPrecedencePolicySet != null) {
				_ds.changePolicySet(defaultPrecedencePolicySet);
			}
		} catch (DirectoryFailure e) {
			_logger.logMessage("",e,2);
		}
		return policyImpactReport;
	}
	
	/**
	 * This method determines pairwise decisions for a given policy
	 * that is either the preferred or overridden policy as indicated by builderIsOverridden 
	 * 
	 * @param builder
	 * @param allI
	 * @param builderIsOverridden
	 * @param sortBy
	 */
	private List<PolicyPrecedenceDecision> findPolicies(KAoSPolicyBuilder builder,
			Collection<KAoSPolicyBuilder> allI, boolean builderIsOverridden, SortBy sortBy) {
		
		List<PolicyPrecedenceDecision> precedenceDecisions = new ArrayList<PolicyPrecedenceDecision>();
	
		for (PolicyMsg policy : _precedencePolicies) {
					
			// Precedence policies not in force make no decisions.
			if (!policy.isInForce())
				continue;
			
			// find the ontology information of the policy
			PolicyMsg precomputePolicyMsg = PolicyPreComputer.precomputePolicyMsg(policy);
			// A policy whose policy level information could not be read gives no information.
			if (precomputePolicyMsg.getPolicyInformation() == null)
				continue;
			
			// get the ontology information about the role of the builder 
			
			OntClassPropertyDescription overriddenPolicyDesc = precomputePolicyMsg.getPolicyInformation().getOntPropertyInfo(PolicyConflictResolutionConcepts.hasOverriddenPolicy);
			OntClassPropertyDescription preferredPolicyDesc = precomputePolicyMsg.getPolicyInformation().getOntPropertyInfo(PolicyConflictResolutionConcepts.hasPreferredPolicy);

			// try to match the builder with the role specified for this policy
			
			boolean builderMatchesPolicy;
			if (builderIsOverridden) {
				// overridden role
				builderMatchesPolicy = matchPolicy(builder, overriddenPolicyDesc);
			} else {
				// preferred role
				builderMatchesPolicy = matchPolicy(builder, preferredPolicyDesc);
			}
			
			// if they match find all matching policies whose action classes are related to the builder's
			
			if (builderMatchesPolicy) {
				KAoSPolicyBuilder matchPolicy = null;
				List<KAoSPolicyBuilder> matchingList;
				
				// find what the builder is preferred or overriding
				if (builderIsOverridden) {
					matchingList = matchPolicies(preferredPolicyDesc, allI);
				} else {
					matchingList = matchPolicies(overriddenPolicyDesc, allI);
				}
				
				for (KAoSPolicyBuilder matchPolicy2 : matchingList) {
					try {
						// A pairing only becomes a decision when both action classes are related
						// in the directory; this cast requires the directory to be a
						// KAoSDirectoryService.
						if (((KAoSDirectoryService)_ds).areClassesRelated(builder.getControlActionClass(),builder.getControlActionRVMContainer(),
							matchPolicy2.getControlActionClass(),matchPolicy2.getControlActionRVMContainer()))
							matchPolicy = matchPolicy2;
						else 
							continue;
						
						// keep track of the decisions for this policy
						
						PolicyPrecedenceDecision precedenceDecision;
						// The decision always records the preferred policy first and the
						// overridden policy second, whichever role the builder matched.
						if (builderIsOverridden) {
							precedenceDecision = 
								new PolicyPrecedenceDecision(
									matchPolicy.getPolicyID(),
									matchPolicy.getPolicyName(), 
									matchPolicy.getPriority(), 
									builder.getPolicyID(), 
									builder.getPolicyName(),
									builder.getPriority(),
									precomputePolicyMsg.getId(),
									precomputePolicyMsg.getName(),
									precomputePolicyMsg.getPriority()
									);
						} else {
							precedenceDecision = 
								new PolicyPrecedenceDecision(
									builder.getPolicyID(),
									builder.getPolicyName(), 
									builder.getPriority(), 
									matchPolicy.getPolicyID(), 
									matchPolicy.getPolicyName(),
									matchPolicy.getPriority(),
									precomputePolicyMsg.getId(),
									precomputePolicyMsg.getName(),
									precomputePolicyMsg.getPriority()
									);
						}
						precedenceDecisions.add(precedenceDecision);
					} catch (ValueNotSet e1) {
						_logger.logMessage("",e1,3);
					}
				}
				
			}
		}
		// if there is a sortBy criterion then sort the policies
		if (sortBy != null)
			Collections.sort(precedenceDecisions, new PrecedenceDecisionComparator(sortBy));
		return precedenceDecisions;
	}

	/**
	 * This method stores the policy in the map of all policies and replaces it
	 * in the list of added or, failing that, changed policies.
	 * @param policy - the policy to be stored
	 * @param allPolicies - the map of all policies
	 * @param addedPolicies - the added policies
	 * @param changedPolicies - the changed policies
	 * @return true if the policy was replaced in one of the lists
	 */

	private boolean replaceInLists(KAoSPolicyBuilder policy, HashMap<String, KAoSPolicyBuilder> allPolicies, List<KAoSPolicyBuilder> addedPolicies, List<KAoSPolicyBuilder> changedPolicies) {
		try {
			// The map is keyed by policy ID; a policy without an ID is logged and not stored.
			allPolicies.put(policy.getPolicyID(), policy);
		} catch (ValueNotSet e) {
			_logger.logMessage("", e, 3);
		}
		// Added takes precedence: a policy found there is not also looked for among the changed
		// policies.
		boolean result = this.replaceInList(policy,addedPolicies);
		if (result) return result;
		result = this.replaceInList(policy,changedPolicies);
		if (result) return result;
		return false;
	}

	/**
	 * This method updates the precedence decisions for a given policy
	 * with its new priority.
	 * @param policy
	 */
	private void updatePrecedenceDecisionsForPolicy(KAoSPolicyBuilder policy) {
		for (PolicyPrecedenceDecision preDec : _precedenceDecisions) {
			try {
				// A decision naming the same policy in both roles only has its preferred priority
				// updated.
				if (preDec.getPreferredPolicyId().equals(policy.getPolicyID())) {
					preDec.setPreferredPriority(policy.getPriority());
				} else if (preDec.getOverriddenPolicyId().equals(policy.getPolicyID())) {
					preDec.setOverriddenPriority(policy.getPriority());
				}
			} catch (ValueNotSet e) {
				_logger.logMessage("", e, 3);
			}
		}
	}

	/**
	 * This method removes altogether policies that were simply removed
	 * @param removedPolicyMsgs
	 * @param containsPrecedence
	 * @return the removed policies that are not precedence policies
	 */
	private List<KAoSPolicyBuilder> preprocessRemovedPolicies(
			List<PolicyMsg> removedPolicyMsgs, BooleanOut containsPrecedence) {
		List<KAoSPolicyBuilder> otherPolicies = new ArrayList<KAoSPolicyBuilder>();
		for (PolicyMsg policyMsg : removedPolicyMsgs) {	
			try {
				// The modality type triple is removed from the directory for every removed policy,
				// before its kind is checked.
				_ds.removePropertyFromEntity(policyMsg.getId(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", policyMsg.getModality());
			} catch (Exception e) {
				_logger.logMessage("",e,3);
			}
			try {
				KAoSPolicyBuilder removeBuilder = new KAoSPolicyBuilderImpl(policyMsg);

				if (isPrecedencePolicy(removeBuilder)) {
					containsPrecedence.setValue(true);

					// Relies on PolicyMsg equality to find the stored copy.
					_precedencePolicies.remove(policyMsg);
				} else {
					// capture the build definition
					otherPolicies.add(removeBuilder);
					
					// remove information about this policy from the precedence decisions list
					clearPrecedenceDecisions(removeBuilder.getPolicyID());
				}
			} catch (ValueNotSet ve) {
				_logger.logMessage("Problem computing policy priority: " + policyMsg.toString(),ve,3);
			}
		}
		return otherPolicies;
	}

	/**
	 * This method resolves precedence decisions for changed policies
	 * 
	 * @param changedPolicyMsgs - a list of modified policy messages
	 * @return List<KAoSPolicyBuilder> - a list of policy builders for which the precedence relationship has changed
	 */
	private List<KAoSPolicyBuilder> preprocessChangedPolicies(List<PolicyMsg> changedPolicyMsgs, BooleanOut containsPrecedence) {
		List<KAoSPolicyBuilder> otherPolicies = new ArrayList<KAoSPolicyBuilder>();
		List<PolicyMsg> precedenceChangedPolicies = new ArrayList<PolicyMsg>();
		for (PolicyMsg policyMsg : changedPolicyMsgs) {
			try {
				try {
					// The policy's ontology is loaded before building, since the builder and the
					// precedence check read it.
					_ds.loadOntology(policyMsg.getOntologyPolicy());
				} catch (Exception e) {
					_logger.logMessage("",e,3);
				}
				KAoSPolicyBuilder changedPolicy = new KAoSPolicyBuilderImpl(policyMsg);
				if (isPrecedencePolicy(changedPolicy)) {
					// replace the stored precedence policy with the changed version
					precedenceChangedPolicies.add(policyMsg);
					setPolicySetMembership(policyMsg,	PolicyConflictResolutionConcepts.DefaultPrecedencePolicySet);
					containsPrecedence.setValue(true);
					int index = _precedencePolicies.indexOf(policyMsg);
					if (index != -1) {
						_precedencePolicies.set(index,policyMsg);
					} else {
						// A changed precedence policy must already be stored; otherwise it is
						// logged and skipped, but it has already been set as changed and assigned
						// to the default precedence set.
						throw new QueryState.UnknownConceptException("Changed precedence policy not found!",policyMsg.getId());
					}
				} else {
					otherPolicies.add(changedPolicy);
					
					// remove information about this policy from the precedence decisions list
					clearPrecedenceDecisions(changedPolicy.getPolicyID());
				}
			} catch (ValueNotSet ve) {
				_logger.logMessage("Problem computing policy priority: " + policyMsg.toString(),ve,3);
			} catch (DirectoryFailure e) {
				_logger.logMessage("",e,3);
			} catch (QueryState.UnknownConceptException e) {
				_logger.logMessage("",e,3);
			}
		}
		// Precedence policies are moved to the end of the caller's list, keeping the others in
		// their order.
		changedPolicyMsgs.removeAll(precedenceChangedPolicies);
		changedPolicyMsgs.addAll(precedenceChangedPolicies);
		return otherPolicies;
	}

	private List<KAoSPolicyBuilder> preprocessAddedPolicies(List<PolicyMsg> addedPolicyMsgs, BooleanOut containsPrecedence) {

		List<KAoSPolicyBuilder> otherPolicies = new ArrayList<KAoSPolicyBuilder>();
		List<PolicyMsg> precedenceAddedPolicies = new ArrayList<PolicyMsg>();

		for (PolicyMsg policyMsg : addedPolicyMsgs) {	
			try {
				_ds.loadOntology(policyMsg.getOntologyPolicy());
			} catch (Exception e) {
				_logger.logMessage("",e,3);
			}
			try {
				KAoSPolicyBuilderImpl addPolicy = new KAoSPolicyBuilderImpl(policyMsg);
				if (isPrecedencePolicy(addPolicy)) {
					precedenceAddedPolicies.add(policyMsg);
					setPolicySetMembership(policyMsg,
							PolicyConflictResolutionConcepts.DefaultPrecedencePolicySet);
					containsPrecedence.setValue(true);
					// Replacing instead of just adding keeps a re-added precedence policy from
					// appearing twice.
					replaceOrAddToList(policyMsg, _precedencePolicies);					
				} else {
					otherPolicies.add(addPolicy);
				}
			} catch (ValueNotSet ve) {
				_logger.logMessage("",ve,3);
			} catch (DirectoryFailure e) {
				_logger.logMessage("",e,3);
			}
		}
		// As with changed policies, precedence policies are moved to the end of the added list.
		addedPolicyMsgs.removeAll(precedenceAddedPolicies);
		addedPolicyMsgs.addAll(precedenceAddedPolicies);
		return otherPolicies;
	}

	private boolean matchPolicy(KAoSPolicyBuilder builder, OntClassPropertyDescription roleInfo) {
		try {
			// matchProperty reports a match as 0; any other result or any failure counts as no
			// match.
			if (matchProperty(roleInfo, new OntInstanceDescriptionImpl(builder.getOntModel()))!=0)
				return false;
			System.out.println();
			return true;
		} catch (URISyntaxException e) {
			_logger.logMessage("",e,3);
		} catch (BuildingNotCompleted e) {
			_logger.logMessage("",e,3);
		} catch (ValueNotSet e) {
			_logger.logMessage("",e,3);
		}
		return false;
	}

	/**
	 * This function matches a given role description for a precedence policy
	 * with a set of KAoS policies to discover all matching policies.
	 * 
	 * @param roleInfo - the role description for the policy
	 * @param allPolicies - the set of installed policies
	 * @return the matching policies
	 */
	private List<KAoSPolicyBuilder> matchPolicies(OntClassPropertyDescription roleInfo, Collection<KAoSPolicyBuilder> allPolicies) {
		List<KAoSPolicyBuilder> matchingPolicies = new ArrayList<KAoSPolicyBuilder>();
		for (KAoSPolicyBuilder policyBuilder : allPolicies) {
			try {
				if (matchProperty(roleInfo, new OntInstanceDescriptionImpl(policyBuilder.getOntModel()))==0)
					matchingPolicies.add(policyBuilder);
			} catch (URISyntaxException e) {
				_logger.logMessage("", e, 3);
			} catch (BuildingNotCompleted e) {
				_logger.logMessage("", e, 3);
			} catch (ValueNotSet e) {
				_logger.logMessage("", e, 3);
			}
		}
		return matchingPolicies;
	}

	/**
	 * This method clears the precedence decisions table of any references 
	 * to the policy with the given policyID. This function should be called
	 * whenever a non-precedence policy is changed
	 * so that the algorithm can accurately update the decisions table.
	 * @param policyID
	 */
	private void clearPrecedenceDecisions(String policyID) {
		for (int i = _precedenceDecisions.size() - 1; i >= 0; i--) {
			PolicyPrecedenceDecision pd = _precedenceDecisions.get(i);
			if  (pd.getPreferredPolicyId().equals(policyID) || 
					pd.getOverriddenPolicyId().equals(policyID)) {
				_precedenceDecisions.remove(i);
			}
		}
	} 

	private void setPolicySetMembership(PolicyMsg policyMsg, String policySetName) throws DirectoryFailure {
		Vector<String> includedInPolicySets = new Vector<String>();
		includedInPolicySets.add(policySetName);
		// The policy's set membership is overwritten with this single set, dropping any earlier
		// memberships.
		policyMsg.setIncludedInPolicySets(includedInPolicySets);
		PolicySetMsg policySet = 
			_ds.getPolicySet(policySetName);

		if (policySet != null) {
			Vector<String> policiesIDs = policySet.getPoliciesIDs();
			// The set is written back only when the ID is new, so repeated calls do not change the
			// directory again.
			if (!policiesIDs.contains(policyMsg.getId())) {
				policiesIDs.add(policyMsg.getId());
				policySet.setPoliciesIDs(policiesIDs);
				_ds.changePolicySet(policySet);
			}
		} else {
			_logger.logMessage("Could not add policy " + policyMsg.getId() + " to missing policy set " + policySetName, 3);
		}
	}

	private int matchProperty(OntClassPropertyDescription roleInfo,
						OntInstanceDescriptionImpl ontInstanceInfo) {
		HashSet<String> keepSet = new HashSet<String>();	
		// short circuit if the role directly identifies a policy
		if (roleInfo.getAllInstances() != null &&
				roleInfo.getAllInstances().size() > 0 &&
				roleInfo.getAllInstances().contains(ontInstanceInfo.getName()))
			return 0;
		else {
			OntClassDescription classInfo = roleInfo.getRangeClassDesc();
			if (classInfo == null) {
				// The range name is preferred; the parent range name is the fallback when it is
				// unset.
				String className = roleInfo.getRangeName() == null ? roleInfo.getParentRangeName() : roleInfo.getRangeName();
				try {
					classInfo = _ds.getClassDesc(className);
				} catch (Exception e) {
					_logger.logMessage("Unknown Class: " + className,e,3);
					// An unknown class counts as no match instead of failing the whole
					// computation.
					return 1; 
				}
			}
			return classInfo.matchInstanceWithClass(ontInstanceInfo, keepSet);
		}
	}
	
	/**
	 * Tells whether any of the policies is a precedence policy, reading only the policies
	 * themselves: nothing is loaded into the directory for plain policies.
	 */
	private boolean containsPrecedencePolicy(List<PolicyMsg> policyMsgs) {
		for (PolicyMsg policyMsg : policyMsgs) {
			try {
				if (isPrecedencePolicy(new KAoSPolicyBuilderImpl(policyMsg)))
					return true;
			} catch (ValueNotSet ve) {
				_logger.logMessage("",ve,3);
			}
		}
		return false;
	}

	private boolean isPrecedencePolicy(KAoSPolicyBuilder policyBuilder) throws ValueNotSet {
		// A policy is a precedence policy when its action class has PolicyOverride or
		// PrecedencePolicy among its superclasses.
		for (String superClassName : policyBuilder.getControlActionClass().getAllSuperclasses()) {
			if (superClassName.equals(PolicyConflictResolutionConcepts.PolicyOverride)
					|| superClassName.equals(PolicyConflictResolutionConcepts.PrecedencePolicy)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A mutable flag the preprocess steps can set for their caller, since Java passes primitives
	 * by value.
	 */
	private class BooleanOut 
	{ 
	    boolean value = false; 
	  
	    public BooleanOut(boolean value) 
	    { 
	        this.value = value;  
	    } 
	  
	    public boolean getValue() 
	    { 
	        return value; 
	    } 
	    public void setValue(boolean value) 
	    { 
	        this.value = value; 
	    } 
	} 

	public enum SortBy { PreferredPolicyPriority, OverriddenPolicyPriority, PrecedencePolicyPriority };

	public class PrecedenceDecisionComparator implements Comparator<PolicyPrecedenceDecision>{

		SortBy _sortByPriority;
		public PrecedenceDecisionComparator(SortBy sortByPriority) {
			_sortByPriority = sortByPriority;
		}
		@Override
		public int compare(PolicyPrecedenceDecision policyPrecedenceDecision1,
				PolicyPrecedenceDecision policyPrecedenceDecision2) {

			if (_sortByPriority == SortBy.PreferredPolicyPriority) {
				// preferred policy is first
				return policyPrecedenceDecision1.getPreferredPriority() - 
						policyPrecedenceDecision2.getPreferredPriority();
			} else if (_sortByPriority == SortBy.OverriddenPolicyPriority) {
				// overridden policy is first
				return policyPrecedenceDecision1.getOverriddenPriority() - 
						policyPrecedenceDecision2.getOverriddenPriority();
			} else {
				return policyPrecedenceDecision1.getDecidingPrecedencePriority() - 
						policyPrecedenceDecision2.getDecidingPrecedencePriority();					
			}

		}

		
	}

	public class PrecedenceBasedPolicyComparator implements Comparator<KAoSPolicyBuilder>{

		List<PolicyPrecedenceDecision> precedenceDecisions = null;
		
		public PrecedenceBasedPolicyComparator(List<PolicyPrecedenceDecision> precedenceDecisions) {
			this.precedenceDecisions = precedenceDecisions;
		}
		@Override
		public int compare(KAoSPolicyBuilder policyBuilder1, KAoSPolicyBuilder policyBuilder2) {
			// look at precedence decisions that can help find which policy precedes another
			for (PolicyPrecedenceDecision decision : precedenceDecisions) {
				if (decision.getOverriddenByPrecedencePolicyId() == null) {
					try {
						if (decision.getPreferredPolicyId().equals(policyBuilder1.getPolicyID())) {
							if (decision.getOverriddenPolicyId().equals(policyBuilder2.getPolicyID()))
								return 1;
						} else if (decision.getOverriddenPolicyId().equals(policyBuilder1.getPolicyID())) {
							if (decision.getPreferredPolicyId().equals(policyBuilder2.getPolicyID()))
									return -1;
						}
					} catch (ValueNotSet e) {
						_logger.logMessage("",e,3);
					}
				}
			}
			// if all else fails sort them alphabetically by the main superclass of the action class
			String policy1ClassName;
			try {
				policy1ClassName = policyBuilder1.getControlActionClass().getMainSuperClass();
				String policy2ClassName = policyBuilder2.getControlActionClass().getMainSuperClass();
				// Without a decision, policies are ordered by action class name, which can
				// disagree with decision-based ordering across the list.
				return policy1ClassName.compareTo(policy2ClassName);
			} catch (ValueNotSet e) {
				// don't sort then
				return 0;
			}

		}
		
	}
}
