package kaos.policy.util;

import java.util.Vector;

import kaos.ontology.util.AlreadyComplement;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableDAMLModelImpl;
import kaos.ontology.util.ValueNotSet;

/**
 * This interface defines the building of controls, trigger and conditions in a
 * kaos policy.
 * 
 * The interfaces is intented to build a policy which can be used directly in an
 * ontology, or with the impu management.
 * 
 * @see SerializableDAMLModelImpl It supportns rules applications. Though a rule
 *      is defined as action lhs to action rhs, vice verse exists as rhs to lhs,
 *      which is in duel not allowed and also not plausible in modeling.
 *      Nontheless this interface has methods which also consider this rhs/lhs
 *      cases, because they are needed at some points.
 */
public interface DAMLPolicyBuilder
{
    /**
     * Reset the policy to enable it to be built again with the same
     * policybuilder. It is faster than creating a new policy builder, when many
     * similar policies shall be build. The process is not reversable.
     */
    public void resetPolicyBuilding();

    /**
     * After the policy is finished, the resulting policy can be returned by
     * this method.
     * 
     * @return the policy instance.
     */
    public SerializableDAMLModelImpl getPolicy() throws PolicyBuildingNotCompleted;

    /**
     * Give back the policy as text, which can be used directly in an daml ontology file.
     */
    public String getPolicyAsText();
    
    /** 
     * Return the timestamp, when the new policy will be valid, if could be null.*/
    public Long getUpdateTimeStamp() throws ValueNotSet;
    
    /**
     * Sets the id name and the modality type of the policy.
     * 
     * @param policyID
     *            the identifier of the policy.
     * @param modalityType
     *            the modality type which can be authorization positive or 
     *            negative, or obligation positive or negative.
     * @throws SpecifiedModalityTypeNotExists
     *             if the modality type was not KAOS specified.
     */
    public void setPolicyIDAndModalityType(String policyID, String modalityType) throws SpecifiedModalityTypeNotExists;

    /**
     * Returns the id of the policy.
     * 
     * @return the policy identifier.
     * @throws ValueNotSet
     *             if a policy id was not set before.
     */
    public String getPolicyID() throws ValueNotSet;

    /**
     * Returns the modality type of the policy.
     * 
     * @return the modality type.
     * @throws ValueNotSet
     *             if the modality type was not set before.
     */
    public String getModalityType() throws ValueNotSet;

    /**
     * Sets the name of the policy.
     * 
     * @param policyName
     *            the name.
     */
    public void setPolicyName(String policyName);

    /**
     * Returns the name of the policy.
     * 
     * @return the policy name.
     * @throws ValueNotSet
     *             if no policy name was set before.
     */
    public String getPolicyName() throws ValueNotSet;

    /**
     * Sets the description of the policy.
     * 
     * @param policyDesc
     *            the description.
     */
    public void setPolicyDesc(String policyDesc);

    /**
     * Returns the description of the policy.
     * 
     * @return the policy description.
     * @throws ValueNotSet
     *             if no policy description was set.
     */
    public String getPolicyDesc() throws ValueNotSet;

    // /////////////////////////////////////////////////////////////////////////
    // A p p l i e s T o -- C o n t r o l s
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Adds an action type to the base action type list.
     * 
     * @param actionType
     *            is the action type (ClassDescription) of a kaos action.
     * @throws DisjointClassWithAlreadyAdded
     *             if an action class is added which was specified in the
     *             ontology as disjoint with an action class which was already
     *             added to the policy.
     * @throws PolicyNameNotSet
     *             if on base action type shall be added before the policy name
     *             was set.
     */
    public void addBaseActionType(String actionType) throws DisjointClassWithAlreadyAdded, PolicyNameNotSet;

    /**
     * Adds the complement of an action type to the base action type list.
     * 
     * @param actionType
     *            is the action type (ClassDescription) of a kaos action.
     * @throws DisjointClassWithAlreadyAdded
     *             if an action class is added which was specified in the
     *             ontology as disjoint with an action class which was already
     *             added to the policy.
     * @throws PolicyNameNotSet
     *             if on base action type shall be added before the policy name
     *             was set.
     */
    public void addBaseActionTypeComplement(String actionType) throws DisjointClassWithAlreadyAdded, PolicyNameNotSet;

    /**
     * Removes an action class from the set of base action types which are
     * affected.
     * 
     * Note that this method may lead the policy builder to an unuseful state.
     * If the base action types are later expanded without again removing an
     * action class, which has already specified target or actor elements, then
     * the policy will miss its restriction of actor or target, because there is
     * a change in the policy building process: No actor or classes shall be
     * added while there are one or more base action types without any
     * restriction (only if the base action type is added as withPrivilegies
     * flag). If setting base action types is done not changing its structure,
     * the method compatibleWithOtherPolicy() should be used to check if
     * compatibility is given.
     * 
     * While adding a base action type which does not fulfill the contraints
     * given on the previouse base action types (rhs/lhs of the action types)
     * this will be checked at addition of the action type to the policy
     * builder.
     * 
     * Finer rhs/lhs order checks or checks for additional topics are done by
     * the Policy Server when the Policy enters the ontology, and an exception
     * is thrown there. see PolicyServer.compatibleWithOtherPolicy()
     * 
     * @param actionType
     *            that will be removed from the base action type set, where this
     *            action type was placed.
     * @throws ClassNotSuperClass
     *             by use of the method.
     */
    public void removeBaseActionType(String actionType) throws ClassNotSuperClass;

    /**
     * Get the current base action type which are restricted by the policy as a
     * vector.
     * 
     * @return a vector with the base action type names.
     * @throws ValueNotSet
     *             if there is no base action type added to the policy.
     */
    public Vector getBaseActionTypes() throws ValueNotSet;

    // /////////////////////////////////////////////////////////////////////////
    // A c t o r -- C l a s s
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the actor of an action class specified in the
     * BaseActionTypes is restricted to the range of an actor class, otherwise
     * if it is restricted down to a set of actor instances it returns false.
     * 
     * @return true if the actor of that action class is restricted on an actor
     *         class, otherwise false.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     */
    public boolean isActorRangeBasedOnClass() throws ValueNotSet;

    /**
     * Sets the actor class to the value actor class.
     * 
     * @param actorClass
     *            is the name of the actor class, which is named in an
     *            controlled range of the policy.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     * @throws PolicyNameNotSet
     *             if no actor class can be set before the policy name is set
     */
    public void setActorClass(String actorClass) throws ValueNotSet, PolicyNameNotSet;

    /**
     * Sets the actor class to the value actor class intersection class.
     * 
     * @param actorClass
     *            is the name of the actor class.
     * @param intersectionClass
     *            sets the actor class intersection class.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     */
    public void setActorClassIntersection(String actorClass, String intersectionClass) throws ValueNotSet, PolicyNameNotSet;

    /**
     * Sets the actor class to the value actor class difference class.
     * 
     * @param actorClass
     *            is the name of the actor class.
     * @param differenceClass
     *            sets the actor class difference class.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     */
    public void setActorClassDifference(String actorClass, String differenceClass) throws ValueNotSet, PolicyNameNotSet;

    /**
     * Removes the actor class range from the policy.
     * 
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     */
    public void removeActorClass() throws ValueNotSet;

    /**
     * Returns the base actor class of which the current class was derived.
     * 
     * @return the base actor class of an actor class
     *         ActorClassManipulationIntersect or
     *         ActorClassManipulationDifferent.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     * @throws RangeIsBasedOnInstances
     *             if no base actor class can be given because an actor
     *             restricting actor class was not set before, or the actor
     *             instances where set.
     */
    public String getBaseActorClass() throws ValueNotSet, RangeIsBasedOnInstances;

    /**
     * Returns the current actor class of which the policy is applied.
     * 
     * @return the current actor class.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     */
    public String getCurrentActorClass() throws ValueNotSet;

    // /////////////////////////////////////////////////////////////////////////
    // A c t o r -- I n s t a n c e
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Adds an actor instance to the currently defined actor range.
     * 
     * @param agentName
     *            is the name of that agent.
     * @throws RangeIsBasedOnAClass
     *             if the range was based on a actor class before.
     * @throws ValueNotSet
     *             if base action types and its controls actor was not set yet.
     * @throws PolicyNameNotSet
     *             if no actor instance can be added before the policyname is
     *             set.
     */
    public void addAgentInstance(String agentName) throws RangeIsBasedOnAClass, ValueNotSet, PolicyNameNotSet;

    /**
     * Removes an actor instance to the currently defined actor range.
     * 
     * @param agentName
     *            is the name of that agent.
     * @throws RangeIsBasedOnAClass
     *             if the range was based on a actor class before.
     * @throws InstanceNotInThisRange
     *             if the given instance was ot defined in the range.
     */
    public void removeAgentInstance(String agentName) throws RangeIsBasedOnAClass, InstanceNotInThisRange;

    /**
     * Copy an actor inforamtion from an given policy builder to restrict the
     * actor of the same type.
     * 
     * @param otherPolicy
     *            a full copy of an other policy builder--the target information
     *            of this instance will be copied.
     */
    public void copyActorFromOtherPolicy(DAMLPolicyBuilder otherPolicy);

    /**
     * Returns an array of the agent name that where added to the policies
     * actor.
     * 
     * @return an array of the agent names, as they appear as instances in the
     *         ontology.
     * @throws ValueNotSet
     *             if restrictions where not set.
     * @throws RangeIsBasedOnAClass
     *             if the actor of that actionType is based on a actor class.
     */
    public String[] getAgentInstance() throws ValueNotSet, RangeIsBasedOnAClass;

    /**
     * @param actorClass
     * @throws AlreadyComplement
     *             if the actor classs was complement before.
     */
    public void makeActorComplement(String actorClass) throws AlreadyComplement;

    /**
     * Check if for a given actor class which equals to null the policy has an
     * complement of an actor class, or not.
     */
    public boolean isActorComplement() throws AlreadyComplement;

    // /////////////////////////////////////////////////////////////////////////
    // T a r g e t -- C l a s s
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Tests if the action of this policy is restricted to an action class range
     * if it returns true, or on an range of action instances, if it returns
     * false.
     * 
     * @param actionType
     *            is the action type of the base action types, on which the base
     *            policy is applied.
     * @return true if based on action classes, or false if based on action
     *         instances of this policy builder.
     * @throws ValueNotSet
     *             if base action types and its target was not set yet.
     */
    public boolean isTargetRangeBasedOnClass(String actionType) throws ValueNotSet;

    /**
     * Sets the target class to the value target class.
     * 
     * @param actionType
     *            the action type of the base action type
     * @param targetClass
     *            is the name of the target class, which is named in an
     *            controlled range of the policy.
     * @throws ActionTypeNotSet
     *             if the given action type is not in the base types.
     */
    public void setTargetClass(String actionType, String targetClass) throws ActionTypeNotSet;

    /**
     * Sets the target class to the value target class intersection class.
     * 
     * @param actionType
     *            the action type of the base action type
     * @param targetClass
     *            is the name of the target class.
     * @param intersectionClass
     *            sets the target class intersection class.
     * @throws ActionTypeNotSet
     *             if the given action type is not in the base types.
     * @throws ValueNotSet
     *             if target type of this actiontypes was not set yet.
     */
    public void setTargetClassIntersection(String actionType, String targetClass, String intersectionClass) throws ActionTypeNotSet,
        ValueNotSet;

    /**
     * Sets the target class to the value target class difference class.
     * 
     * @param actionType
     *            the action type of the base action type
     * @param targetClass
     *            is the name of the target class.
     * @param differenceClass
     *            sets the target class difference class.
     * @throws ActionTypeNotSet
     *             if the given action type is not in the base types.
     * @throws ValueNotSet
     *             if target type of this actiontypes was not set yet.
     * @throws PolicyNameNotSet
     *             if no target class can be set before this value was set.
     */
    public void setTargetClassDifference(String actionType, String targetClass, String differenceClass) throws ActionTypeNotSet, ValueNotSet,
        PolicyNameNotSet;

    /**
     * Removes the target class range from the policy.
     * 
     * @param actionType
     *            the action type of the base action type
     * @throws ValueNotSet
     *             if target of that action type was not set yet.
     */
    public void removeTargetClass(String actionType) throws ValueNotSet;

    /**
     * Returns the base target class of which the current class was derived.
     * 
     * @param actionType
     *            the action type of the base action type
     * @return the base action class of an target action class
     *         ActionClassManipulationIntersect or
     *         ActionClassManipulationDifferent.
     * @throws ValueNotSet
     *             if target model was not set yet.
     * @throws RangeIsBasedOnInstances
     *             if no base actor class can be given because an target
     *             restricting target class was not set before, or the target
     *             instances where set.
     */
    public String getBaseTargetClass(String actionType) throws ValueNotSet, RangeIsBasedOnInstances;

    /**
     * Returns the current target class of which the policy is applied.
     * 
     * @param actionType
     *            the action type of the base action type
     * @return the current target class.
     * @throws ValueNotSet
     *             if target model was not set yet.
     */
    public String getCurrentTargetClass(String actionType) throws ValueNotSet;

    /**
     * Adds an target instance to the currently defined target instance range.
     * 
     * @param actionType
     *            the action type of the base action type
     * @param target
     *            is the name of that target.
     * @throws RangeIsBasedOnAClass
     *             if the range was based on a target class before.
     * @throws ActionTypeNotSet
     *             if the given action type is not in the base types.
     */
    public void addTargetInstance(String actionType, String target) throws RangeIsBasedOnAClass, ActionTypeNotSet;

    /**
     * Removes an target instance to the currently defined target type. If all
     * where removed, the reference if an target type is added anyway.
     * 
     * @param actionType
     *            the action type of the base action type
     * @param targetName
     *            is the name of that target.
     * @throws RangeIsBasedOnAClass
     *             if the range was based on a target class before.
     * @throws InstanceNotInThisRange
     *             if the given instance was ot defined in the range.
     */
    public void removeTargetInstance(String actionType, String targetName) throws RangeIsBasedOnAClass, InstanceNotInThisRange;

    /**
     * Copy an target information for the same role from an given policy builder
     * to restrict the target of the same type.
     * 
     * @param otherPolicy
     *            a full copy of an other policy builder--the target information
     *            of this instance will be copied.
     * @param actionType
     *            the action type of the base action type
     */
    public void copyTargetFromOtherPolicy(DAMLPolicyBuilder otherPolicy, String actionType);

    /**
     * Returns an array of the target instance that were added to that target
     * model.
     * 
     * @param actionType
     *            the action type of the base action type
     * @return an array of the target instance, as they appear in the ontology.
     * @throws ValueNotSet
     *             if this information was not set before.
     */
    public String[] getTargetInstance(String actionType) throws ValueNotSet;

    /**
     * @param actionType
     *            the name of the action type.
     * @param actorClass
     *            the target class what becomes complemented
     * @throws AlreadyComplement
     *             if the target classs was complement before.
     */
    public void makeTargetComplement(String actionType, String actorClass) throws AlreadyComplement;

    /**
     * Check if for a given target class which equals to null the policy has an
     * complement of an target class, or not.
     * 
     * @param actionType
     *            the name of the action type.
     */
    public boolean isTargetComplement(String actionType) throws AlreadyComplement;

    /**
     * Returns the role names of the targets.
     */
    public Vector getTargetRoleNames();

    /**
     * Sets the priority of the policy for resolving policy conflicts.
     * 
     * @param prio
     *            gives the priority of the policy. It is an integer number.
     * @throws PriorityNotValid
     *             if the priority shall be set as 0 or smaller
     * @throws PolicyNameNotSet
     *             if no priority shall be set before the policy name was set
     */
    public void setPriority(int prio) throws PriorityNotValid, PolicyNameNotSet;

    /**
     * Gets the priority that is set for this Policy.
     * 
     * @return the priority.
     * @throws ValueNotSet
     *             if no priority was set yet.
     */
    public int getPriority() throws ValueNotSet;

    /**
     * Sets the hasSiteOfEnforcement to the specified input.
     * 
     * @param sOE
     *            hasSiteOfEnforcement that will be set.
     * @throws PolicyNameNotSet
     *             if the policy name is not set before this value may be be set
     * @throws SiteOfEnforcementTypeNotExists
     *             if this site of enforcement is not defined in the ontology
     *             from KAOS
     */
    public void setHasSiteOfEnforcement(String sOE) throws PolicyNameNotSet, SiteOfEnforcementTypeNotExists;

    /**
     * Returns the actual value of hasSiteOfEnforcement.
     * 
     * @return a string describing the actual hasSiteOfEnforcement.
     * @throws ValueNotSet
     *             if no site of enforcement was set before.
     */
    public String getHasSiteOfEnforcement() throws ValueNotSet;

    /** Write the policy data into the console for debugging perposes. */
    public void showPolicy();

    /**
     * Read (a new) policy from a given policy data and set all appropriate
     * values of this PolicyBuilder to this values.
     * 
     * @param policy
     *            the policy data of this policy.
     */
    public void readFromModel(SerializableDAMLModelImpl policy);
}
