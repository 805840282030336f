package kaos.policy.enforcement;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 *  A class for holding the representation of a policy in
 * a form more convenient for runtime monitoring.
 *
 * 
 */

public class PolicyStorage {

    // keywords for use in the target hashtables.
    public static final String TARGET_INSTANCES = "TargetInstances";
    /**
     * GenericEnforcer writes these same keys when it builds each role's map.
     */
    public static final String IS_TARGET_COMPLEMENT = "IsTargetComplement";
    public static final String TARGET_CLASS_NAME = "TargetClassName";

    /**
     * When this is set, actor membership is decided from the class's instances and _actorInstances
     * is not consulted. When it is null, the set is used.
     */
    private String _actorRangeClassName;

    // Set of actor instances
    private HashSet _actorInstances;

    // Set of targets and information about each
    private Hashtable _targets;

    // Set of action types
    private Vector _actions;

    // flags to define the meanings of the sets.
    private boolean _isActorComplement;

    private Vector _targetRoleNames;
    
    /**
     * default constructor; creates an empty policy storage.
     */
    public PolicyStorage() {
	_actorInstances = new HashSet();
	_targetRoleNames = new Vector();
	_targets = new Hashtable();

	_actions = new Vector();
	_isActorComplement = false;
    }

    /*****************************************************************************
     *
     * Methods to set up and add to the internals of the Policy.
     *
     *****************************************************************************/

    /**
     * Add an actor instance to this Policy.
     */
    public void addActorInst(String actor) {
	_actorInstances.add(actor);
    }

    /**
     * Set whether the actors in the policy storage are in a complement set.
     */
    public void setActorComplement(boolean complement) {
	_isActorComplement = complement;
    }

    /**
     * Return true if Policy's actor set is interpreted
     * as the complement of the actors in the set.
     */
    public boolean isActorComplement() {
	return _isActorComplement;
    }

    /**
     * check if an instance is in this policy's actor set.
     */
    public boolean isActorInstPresent(String actor) {
	System.out.println("\n Actor set: " + _actorInstances + 
			   "\n Instance to be checked in the set: " + actor );
	return _actorInstances.contains(actor);
    }


    public String getActorRangeClassName() {
	return _actorRangeClassName;
    }

    public void setActorRangeClassName(String classname) {
	_actorRangeClassName = classname;
    }

    /**
     * Add a target to the list of targets in this PolicyStorage.
     */
    public void addTargetInst(String roleName, String targetInst) {
	// The role's entry is created on first use. Roles added only through this method are not put
	// in _targetRoleNames, so getTargetRoleNames never returns them.
	Hashtable targetInfo = (Hashtable) _targets.get(roleName);
	if (targetInfo == null) {
	    targetInfo = new Hashtable();
	    targetInfo.put(TARGET_INSTANCES, new Vector());
	    _targets.put(roleName, targetInfo);
	}
	Vector insts = (Vector) targetInfo.get(TARGET_INSTANCES);
	// The entry may lack the list when it was supplied through addTargetInstanceInfo with a class
	// name only.
	if (insts == null) {
	    insts = new Vector();
	    targetInfo.put(TARGET_INSTANCES, insts);
	}
	System.out.println("adding target "+roleName+" " + targetInst);
	insts.add(targetInst);
    }

    public void addTargetInstanceInfo(String targetRoleName,
				      Hashtable targetInfo) {
	// Adding the same role twice lists the name twice while the table keeps only the last map. The
	// role is then checked twice against that same map.
	_targetRoleNames.addElement(targetRoleName);
	_targets.put(targetRoleName, targetInfo);
    }

    /**
     * Does the policy define the specified target as the complement of a set
     * of target instances.
     */
    public boolean isTargetComplement(String targetRoleName) {
	Hashtable targetInfo = (Hashtable) _targets.get(targetRoleName);
	if (targetInfo == null)
	    return false;

	Boolean isComplement = 
	    (Boolean) targetInfo.get(IS_TARGET_COMPLEMENT);
	// A missing flag means the role is not a complement.
	if (isComplement == null)
	    return false;
	else
	    return isComplement.booleanValue();
    }

    /**
     * Get a Vector of target role names used by the policy.
     */
    public Vector getTargetRoleNames() {
	// This returns the live Vector, so changes made by a caller alter the policy.
	return _targetRoleNames;
    }

    /**
     * Get the class name of target instances.
     */
    public String getTargetClassName(String targetRoleName) {
	Hashtable targetInfo = (Hashtable) _targets.get(targetRoleName);
	if (targetInfo == null)
	    return null;

	return (String) targetInfo.get(TARGET_CLASS_NAME);
    }

    /**
     * Does the policy have a target matching
     * the specified parameter?
     */
    public boolean isTargetInstPresent(String targetRoleName,
				       String targetInst) {
	Hashtable targetInfo = (Hashtable) _targets.get(targetRoleName);
	if (targetInfo == null)
	    return false;

	Vector insts = (Vector) targetInfo.get(TARGET_INSTANCES);
	if (insts == null)
	    return false;

	return insts.contains(targetInst);
    }

    /**
     * Is there its own entry for this particular target role.
     */
    public boolean isTargetPresent(String targetRoleName) {
	return _targets.containsKey(targetRoleName);
    }

    public Vector getInstancesForTarget(String targetRoleName) {
	Hashtable targetInfo = (Hashtable) _targets.get(targetRoleName);
	if (targetInfo == null)
	    return null;
	// Returns null when the role is unknown or its range is given by a class.
	return (Vector) targetInfo.get(TARGET_INSTANCES);
    }

    /**
     * set the action types.
     */
    public void setActionTypes(Vector v) {
	// Keeps the given Vector itself rather than a copy.
	_actions = v;
    }

    /**
     * Obtain the action types associated with a policy.
     */
    public Vector getActionTypes() {
	return _actions;
    }

    public Set getActors() {
	return _actorInstances;
    }

    // get the target information, keyed by target role name
    public Hashtable getTargets() {
      return _targets;
    }

    public Vector getActions() {
        return _actions;
    }

}
