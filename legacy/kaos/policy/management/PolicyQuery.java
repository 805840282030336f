package kaos.policy.management;

import java.util.Set;

import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.ActionInstanceDescription;

/**
 * Most questions come in two forms: one takes an actor name, an action class name and a binding
 * Set, the other a prebuilt ActionInstanceDescription. The IfTrigger methods take a bound trigger
 * instance, while the IfTriggerClass methods take an unbound ActionClassDescription. Every query
 * except getGlobalAuthorizationDefault can throw UnknownConceptException, so callers must handle
 * it. A false result from the authorization checks only means not authorized. The NotObliged
 * checks use the opposite default: such an action is allowed unless a policy says otherwise.
 */
public interface PolicyQuery 
{
	/** 
	 * @return the current global policy default (if actor is not authorized to do an action then by default then it's false).
	 * If there is not set a different globalPolicyDefault then the value is true. 
	 */	
	public boolean getGlobalAuthorizationDefault(); 
	
	/**
	 * Checks if an action of a given action class which is done by an actor is authorized.
	 * @param actorName the name of the actor who shall do the action.
	 * @param actionClassName the name of the action which is checked.
	 * @param actionBinding the binding between the unbound action properties of an action class and their value.
	 * @return false if it is not authorized, true if it is authorized.
	 * @throws UnknownConceptException
	 */
	public boolean isActorAuthorized(String actorName, String actionClassName, Set actionBinding) throws UnknownConceptException;
	
	/**
	 * Checks if an action which is done by an actor is authorized.
	 * @param actionInstance the action which is done by the actor.
	 * @return false if it is not authorized, true if it is authorized.
	 * @throws UnknownConceptException
	 */
	public boolean isActionAuthorized(ActionInstanceDescription actionInstance) throws UnknownConceptException;
	
	/**
	 * Checks if an actor has a policy which allows him to do a prohibitated action. In contrary to the concept of authorization, or 
	 * negative authorization, in KAOS a negative obligation is per default allowed, except there is a policy which allows it, or if there 
	 * is an authorization anyway, which is conflicting with this allowance. A negative obligation is denied if authorized.
	 *   
	 * Checks if an action of a given action class which is done by an actor is notoblidged.
	 * @param actorName the name of the actor who shall do the action.
	 * @param actionClassName the name of the action which is checked.
	 * @param actionBinding the binding between the unbound action properties of an action class and their value. 
	 * @return true if it is allowed to be done, else false
	 * @throws UnknownConceptException
	 */
	public boolean isActorNotObliged(String actorName, String actionClassName, Set actionBinding) throws UnknownConceptException;
	
	/**
	 * Checks if an actoin is allowed, evenif it is a negative obligation.  
	 * @param actionInstance the negative obligated action
	 * @return true if it is allowed to be done, else false
	 * @throws UnknownConceptException
	 * 
	 * @see PolicyQuery.isActorNotObliged()
	 */
	public boolean isActionNotObliged(ActionInstanceDescription actionInstance) throws UnknownConceptException;
	
	/**
	 * Gets the obligations for an action, which is already bound.
	 * @param trigger the already bound trigger action 
	 * @return a set of action classes, which are obligated if the trigger event happens
	 * @throws UnknownConceptException
	 */
	public Set getObligedActionsIfTrigger(ActionInstanceDescription trigger) throws UnknownConceptException; 
	
	/**
	 * Get the obligations for a already bound trigger action for a specific actor
	 * @param actorName the name of the specific actor
	 * @param trigger the already bound trigger action
	 * @return an action class, which is obligated if the trigger event happens, and with an actor which is authorized
	 *         null otherwise 
	 * @throws UnknownConceptException
	 */
	public Set getObligedActionsForActorIfTrigger(String actorName, ActionInstanceDescription trigger) throws UnknownConceptException;
	
	/**
	 * Gets the obligations for an action, which is an action class and is not bound.
	 * @param trigger the already bound trigger action 
	 * @return a set of action classes, which are obligated if the trigger event happens
	 * @throws UnknownConceptException
	 */
	public Set getObligedActionsIfTriggerClass(ActionClassDescription trigger)throws UnknownConceptException;
	
	/**
	 * Get the obligations for a trigger action which is an action class and not bound for a specific actor
	 * @param actorName the name of the specific actor
	 * @param trigger the action class as a trigger
	 * @return an action class, which is obligated if the trigger event happens, and with an actor which is authorized 
	 * @throws UnknownConceptException
	 */
	public Set getObligedActionsForActorIfTriggerClass(String actorName, ActionClassDescription trigger)throws UnknownConceptException;
}
