package kaos.policy.enforcement;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.service.directory.KAoSDirectoryServiceProxy;
import kaos.core.util.AttributeMsg;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.repository.ActionInstanceDescription;
import kaos.ontology.repository.TargetInstanceDescription;
import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.policy.util.DAMLPolicyBuilder;
import kaos.policy.util.DAMLPolicyBuilderImpl;

/**
 *  A GenericEnforcer is a generic class for an enforcer.  It
 *  constructs PolicyStorage objects from the PolicyMsg's it receives
 *  in policy updates.  The PolicyStorage objects are then used
 *  by isInRange to check the policies.
 *
 */

public abstract class GenericEnforcer implements Enforcer,
						 EnforcerManagement,
						 EnforcerQuery {

    /**
     * Maps each policy ID to its PolicyStorage. Only policies whose modality differs from
     * _modality are stored, so every entry is an exception to the default.
     */
    protected Hashtable _policies;
    protected String _modality;

    protected String _lastTargetName;
    protected Set _lastTargetSet;

    protected KAoSDirectoryServiceProxy _directoryCommObject;

    //////////////////////////////////////////////////////////////////////////////
    //      Construction
    //////////////////////////////////////////////////////////////////////////////

    public GenericEnforcer() {
	initVars();
    }


    //////////////////////////////////////////////////////////////////////////////
    //      Initialization
    //////////////////////////////////////////////////////////////////////////////

    public String getName() {
	return getAgentName();
    }

    public void initEnforcer(Object config) throws EnforcerInitializationException {
    }

    protected void initVars() {
	_lastTargetName = null;
	_lastTargetSet = null;
	_policies = new Hashtable();
	// By default an action is authorized unless a stored policy matches it.
	_modality = "http://ontology.coginst.uwf.edu/Policy.daml#PosAuthorizationPolicy";
    }

    //////////////////////////////////////////////////////////////////////////////
    //      Can agent do specified ActionInstance?
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Is Action to be performed authorized by this Policy?
     */
    public boolean isActionAuthorized(ActionInstanceDescription actionInstance)
 	throws UnknownConceptException {
	// A matching policy reverses the default modality. Under a positive default, a match denies
	// and no match allows. Under a negative default, a match allows. Any other modality value, or
	// any exception, gives false.
	try {
	    // First check to see if the policy is exclusively relevant
	    if (isInRange(actionInstance)) {
		if (_modality.equals("http://ontology.coginst.uwf.edu/Policy.daml#PosAuthorizationPolicy")) {
		    return false;
		} else if (_modality.equals("http://ontology.coginst.uwf.edu/Policy.daml#NegAuthorizationPolicy")) {
		    return true;
		}
	    }
	    // Only if not exclusively relevant check those for which it is relevant
	    else {
		if (_modality.equals("http://ontology.coginst.uwf.edu/Policy.daml#PosAuthorizationPolicy")) {
		    return true;
		} else if (_modality.equals("http://ontology.coginst.uwf.edu/Policy.daml#NegAuthorizationPolicy")) {
		    return false;
		}
	    }
	    

	} catch (Exception e) {
	    e.printStackTrace();
	}

	return false;
    }

    /*
     * Is ActionType-Actor-Target combination present in this Policy
     */
    protected boolean isInRange(ActionInstanceDescription actionInstance) {
	// Returns true at the first stored policy whose action type, actor and targets all match. Any
	// one match is enough, so the order in which the table is enumerated does not affect the
	// result.
	Vector actionTypes;
	boolean isActionTypePresent;

	Set targetSet;

	String actorInstance;

	String actionTypeString = actionInstance.getActionClassName();

	Enumeration policyList = _policies.elements();

	actorInstance = actionInstance.getAgentId();

	targetSet = actionInstance.getTargets();

	printDebugString(".isInRange: Checking for actor "+actorInstance, 2);

	while (policyList.hasMoreElements()) {
	    PolicyStorage policy = (PolicyStorage)policyList.nextElement();

	    // If action class not in policy action list, skip
	    actionTypes = policy.getActionTypes();
	    // Action types are compared as exact strings.
	    isActionTypePresent = actionTypes.contains(actionTypeString);

	    if (!isActionTypePresent) {
				printDebugString(".isInRange:\n    Current action type NOT found in policy, action type: "
						 + actionInstance.getActionClassName(), 2);
				continue;
			}

	    // Skip if the actor is in the range but the range is a
	    //  complement, or if the actor is not in the range and the
	    //  range is not a complement.
			if (isActorInstPresent(policy, actorInstance)) {
				// In a complement range, being listed excludes the actor. In a plain range, being
				// listed is required.
				if (policy.isActorComplement()) {
					printDebugString(".isInRange:\n" +
									 " actor NOT found in the complement of range: "
									 + actorInstance, 2);
					continue;
				}
			} else {
				if (!policy.isActorComplement()) {
					printDebugString(".checkForPresence:\n" + 
									 " actor NOT found in the range: "
									 + actorInstance, 2);
					continue;
				}
			}

			// Check if the targets are present in the policy.
			if (areTargetsPresent(policy, actionInstance.getTargets())) {
				printDebugString
					(".checkForPresence: ACTION "+actionInstance.getActionClassName() +
					 "\n    by " + actorInstance +
					 "\n  on targets " + targetSet +
					 " PRESENT", 1);
				return true;
			}

		}

		printDebugString
			(".checkForPresence: ACTION "+actionInstance.getActionClassName() +
			 "\n    by " + actorInstance +
			 "\n  on targets " + targetSet +
			 " ABSENT", 1);

		return false;
	}

    protected boolean isActorInstPresent(PolicyStorage policy,
					 String actorInstance) {
	String actorClassName = policy.getActorRangeClassName();

	// A class-based range asks the directory for the class instances on every check. An unknown
	// class counts as the actor not being present.
	if ( actorClassName != null) {
	    printDebugString(".isActorInstPresent: checking if actor: " + actorInstance +
			     " is an instance of: " + actorClassName, 2);

	    // get the instances of the actor class
	    Set actorInstances;
	    try {
		actorInstances = getInstancesOf(actorClassName);
	    } catch (UnknownConceptException uce) {
		uce.printStackTrace();
		return false;
	    }
	    printDebugString(".isActorInstPresent: actor class: " + actorClassName +
			     "has instances: " + actorInstances, 2);

	    return actorInstances.contains(actorInstance);
	} else {
	    return policy.isActorInstPresent(actorInstance);
	}
    }

    /**
     * Every target role named by the policy must pass. Roles that the action uses but the policy
     * does not name are ignored. One unknown target class makes the whole policy fail to match.
     */
    protected boolean areTargetsPresent(PolicyStorage policy,
					Set targetSet) {

	String targetClassName;

	// Get the list of target role names from the policy.
	Vector targetRoleNames = policy.getTargetRoleNames();

	boolean targetPresent;
	int presentCount = 0;
	int absentCount = 0;

	boolean targetComplement;

	String targetRoleName;
	Collection targetInstancesInOntology;

	// sort the targets by role name.
	Hashtable targetsByRole = gatherTargetInstances(targetSet);



	for (int i=0;i<targetRoleNames.size(); i++) {
	    targetRoleName =(String) targetRoleNames.elementAt(i);


	    // The target range may be based on a class
	    targetClassName = policy.getTargetClassName(targetRoleName);

	    targetComplement = policy.isTargetComplement(targetRoleName);

	    if (targetClassName != null) {
		try {
		    targetInstancesInOntology = getInstancesOf(targetClassName);
		} catch (UnknownConceptException uce) {
		    uce.printStackTrace();
		    return false;
		}

		printDebugString(".isTargetInstPresent: target class: " + 
				 targetClassName + "has instances: " + targetInstancesInOntology, 2);

	    } else {
		targetInstancesInOntology = policy.getInstancesForTarget(targetRoleName);
	    }

	    Set targetInstancesToCheck = (Set) targetsByRole.get(targetRoleName);
	    

	    // When the action has no target in this role, the role counts as present under a positive
	    // default and absent otherwise. The complement rule below then applies to that result.
	    if (targetInstancesToCheck == null) {
		if (_modality.equals("http://ontology.coginst.uwf.edu/Policy.daml#PosAuthorizationPolicy")) {
		    targetPresent = true;
		} else {
		    targetPresent = false;
		}
	    } else {	    
		targetPresent = areAllTargetInstsPresent
		    ( targetInstancesInOntology, targetInstancesToCheck );
	    }

	    // A complement role matches only when the targets are absent. A plain role matches only
	    // when they are present.
	    if (targetComplement) {
		if (targetPresent) {
		    return false;
		}
	    } else {
		if (!targetPresent) {
		    return false;
		}
	    }
	}

	
	return true;
    }


    /**
     * Groups target IDs by role name, and duplicates collapse. For example, (recipient,a),
     * (recipient,b), (sender,c) becomes {recipient:{a,b}, sender:{c}}.
     */
    protected Hashtable gatherTargetInstances(Set targetSet) {
	Hashtable result = new Hashtable();
	Iterator targetIter = targetSet.iterator();
	TargetInstanceDescription target;
	String targetName, targetRoleName;

	while (targetIter.hasNext()) {
	    target = (TargetInstanceDescription) targetIter.next();
	    targetRoleName = target.getTargetRoleName();

	    targetName = target.getTargetId();
	    Set targetInstances = (Set) result.get(targetRoleName);
	    if (targetInstances == null) {
		targetInstances = new HashSet();
		result.put(targetRoleName, targetInstances);
	    }
	    targetInstances.add(targetName);
	}
	return result;
    }


    /**
     * True only if every ID in the second argument is in the first. An empty second argument gives
     * true.
     */
    protected boolean areAllTargetInstsPresent( Collection targetInstsInOntology,
						Set policyTargets) {

	Iterator it = policyTargets.iterator();
	String policyTarget;

	while ( it.hasNext() ) {
	    policyTarget = (String) it.next();

	    if ( !targetInstsInOntology.contains(policyTarget) ) {
		return false;
	    }
	}
	return true;
    }


    //////////////////////////////////////////////////////////////////////////////
    //      Respond to policy updates from agent state manager
    //////////////////////////////////////////////////////////////////////////////


    /*
     * receive a policy update notification from outside.
     */
    public void receivePolicyUpdate(String functionName, List arguments) {

	printDebugString(".receivePolicyUpdate: received updateType : " + functionName +
			 "\n  policies: " + arguments, 1);


	// Names are matched exactly. Any other update name is ignored.
	if (functionName.equals("AddPolicies")) {
	    addPolicies(arguments);
	}
	if (functionName.equals("ChangePolicies")) {
	    changePolicies(arguments);
	}
	if (functionName.equals("RemovePolicies")) {
	    removePolicies(arguments);
	}
	if (functionName.equals("SetPolicies")) {
	    setPolicies(arguments);
	}
    }

    /**
     * The action name is not used. The same default applies to every action.
     */
    public String getDefaultAuthorization(String actionInstanceName) {
	return _modality;
    }

    /**
     * For setting<br>
     * <br> a) default authorization policy within the context of the enforcement <br> b) domain management scope
     */
    public void setDefaultAuthorization(String type) {
	_modality = type;
    }

    /**
     * set a reference to the DirectoryService proxy that exists within the OntologyRepository infrastructure
     */
    public void setDirectoryProxy(KAoSDirectoryServiceProxy dsproxy) {
	_directoryCommObject = dsproxy;
    }



    protected abstract String getAgentName();

    ////////////////////////////////////////////////////////////////////////////
    ///                        UTILITY  CLASSES
    ////////////////////////////////////////////////////////////////////////////
    protected Set getInstancesOf(String name)
	throws UnknownConceptException {
	// factor out directory service stuff.
	return _directoryCommObject.getInstancesOf(name);
    }

    protected static void printDebugString(String inString, int level) {
	Logger.logMessage("**** Enforcer" + inString, level);
    }

    private void addPolicies(List policies) {
	PolicyMsg nextPolicy;

	printDebugString(".addPolicies: received policies: "+policies, 2);

	// Each PolicyMsg becomes a PolicyStorage through its DAML_CONTENT attribute. Other attributes
	// are ignored.
	for (Iterator i = policies.iterator(); i.hasNext(); ) {
	    nextPolicy = (PolicyMsg) i.next();

	    nextPolicy.getType();
      
		Hashtable attributes = nextPolicy.getAttributes();
	    for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
		AttributeMsg attr = (AttributeMsg) e.nextElement();
		if (attr.getName().equals("DAML_CONTENT")) {
  			SerializableDAMLModelImpl damlContent = (SerializableDAMLModelImpl) attr.getValue();

		    DAMLPolicyBuilder policyBuilder = 
			new DAMLPolicyBuilderImpl();

		    policyBuilder.readFromModel(damlContent);

		    // get modality type and create corresponding
		    // policy storage
		    String modality;
		    try {
			modality = policyBuilder.getModalityType();
		    } catch (Exception ex) {
			ex.printStackTrace();
			// The break leaves only this message's attribute loop, so processing goes on with the
			// next PolicyMsg.
			break;
		    }

		    // a policy with the same modality as the enforcer
		    // is ignored
		    if (modality.equals(_modality)) {
		      printDebugString(".addPolicies: the modality of the PolicyMsg to be added is the same as the enforcer's modality: "+_modality+"\n \n The following policy will *NOT* be added: "+nextPolicy, 1);
		      // A policy with the enforcer's own modality would only repeat the default. It is
		      // skipped so that isActionAuthorized can treat every match as an exception.
		      break;
		    } 
			
		    createPolicyStorage(policyBuilder);
		}
	    }
	    
	}
    }


    private void changePolicies(List arguments) {
    }

    /*
     * The following code removes the policies sent in the argument list
     * from the set of policies within this Enforcer
     *
     */
    private void removePolicies(List policies) {

	PolicyMsg nextPolicy;

	for (Iterator i = policies.iterator(); i.hasNext(); ) {
	    nextPolicy = (PolicyMsg) i.next();
	    // Removal works only when getId() equals the builder's policy ID, because
	    // createPolicyStorage uses that ID as the key.
	    _policies.remove( nextPolicy.getId() );
	}
    }

    private void setPolicies(List arguments) {
    }

    private void createPolicyStorage(DAMLPolicyBuilder policyBuilder)
    {
	try {
	    String policyID = policyBuilder.getPolicyID();

	    // is there already a policy with the same ID present
	    // in the enforcer.  If there is, return.
	    if (_policies.get( policyID ) != null) {
		return;
	    } 

	    PolicyStorage policyStorage = new PolicyStorage();

	    //////////////////////////////////////////////////////
	    //
	    // fill in the details of the Policy Storage object here.
	    // e.g. actions, actors, targets, etc.
	    //
	    //////////////////////////////////////////////////////
	    policyStorage.setActionTypes(policyBuilder.getBaseActionTypes());

	    if (!policyBuilder.isActorRangeBasedOnClass()) {
		String[] actorInsts = policyBuilder.getAgentInstance();
		for (int i=0; i<actorInsts.length; i++) {
		    String actor = actorInsts[i];

		    printDebugString(".createPolicyStorage: instance of actor instances "+actor, 2);

		    // A leading '#' is stripped, so "#agentA" is stored as "agentA" and compares equal to
		    // a bare agent ID.
		    if (actor.startsWith("#")) {
			policyStorage.addActorInst(actor.substring(1));
		    }
		    else {
			policyStorage.addActorInst(actor);
		    }
		}
	    } else {
		printDebugString(".createPolicyStorage: actor's range is based on the following class: "+policyBuilder.getBaseActorClass(), 2);
		policyStorage.
		    setActorRangeClassName(policyBuilder.getBaseActorClass());
	    }

	    // IsActorComplement
	    policyStorage.setActorComplement(policyBuilder.isActorComplement());

	    // Get target/targets from the policybuilder and add it to the
	    // enforcer policyStorage.
	    boolean isTargetComplement;
	    Vector targetRoleNames = policyBuilder.getTargetRoleNames();

	    for (int i=0; i<targetRoleNames.size(); i++) {
		String targetRoleName = new String((String) targetRoleNames.elementAt(i));

		isTargetComplement = policyBuilder.isTargetComplement(targetRoleName).booleanValue();
		printDebugString(".createPolicyStorage: isTargetComplement for "+targetRoleName+" "+isTargetComplement, 2);
				
		// Each role's map holds the complement flag plus either an instance list or a class name,
		// under the PolicyStorage keys.
		Hashtable htForTarget = new Hashtable(2);	
		htForTarget.put(PolicyStorage.IS_TARGET_COMPLEMENT,
						new Boolean(isTargetComplement));	
		Vector targetInsts;
		String targetClassName;
		
		if (!policyBuilder.isTargetRangeBasedOnClass(targetRoleName)) {
		    String[] targetInstances = policyBuilder.getTargetInstance(targetRoleName);
		    targetInsts = new Vector(targetInstances.length);
		    for (int j=0; j < targetInstances.length; j++) {
			targetInsts.add(targetInstances[j]);
		    }
		    htForTarget.put(PolicyStorage.TARGET_INSTANCES, targetInsts);
		    printDebugString(".createPolicyStorage: instances of target "+targetRoleName+" "+targetInsts, 2);
		} else {
		    targetClassName = policyBuilder.getBaseTargetClass(targetRoleName);
		    
		    printDebugString(".createPolicyStorage: target role: "+targetRoleName+" is based on class: "+targetClassName, 2);

		    htForTarget.put(PolicyStorage.TARGET_CLASS_NAME, targetClassName);
		    
		}
		policyStorage.addTargetInstanceInfo(targetRoleName, htForTarget);
    }
	    // Stored only once it is filled, so a policy that fails part way is left out.
	    _policies.put(policyID, policyStorage);

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    ////////////////////////////////////////////////////////
    //
    //    Interface methods that should be overridden 
    //
    ////////////////////////////////////////////////////////

    public abstract Vector getControlledActionClasses();

}
