package kaos.policy.guard;

import java.security.Permission;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;

/**
 * checkPermission reports a denial by throwing SecurityException rather than by returning a value,
 * so callers must catch it. The other methods are read-only queries about policies and allowed
 * values.
 */
public interface PolicyDisclosure 
{
	/**
	 * Filters policies that affect groups which are controlled by the requesting agent.
	 * @param p
	 * @param context 
	 */
	public void checkPermission(Permission p, Object context) throws SecurityException, NullPointerException ;
	

	/**
	 * Get a list of policy objects which affect te given action type	
	 */
	public List getPoliciesForActionType(String actionType);
	
	/**
	 * @returns the supported Values of all allowedValueSupport properties that a specific action can use.
	 * It should be called when the specific action goes below the GuardProxy - not considering if the agent has the right to call a operation.
	 *  Gets from the Ontology: 
	 *    - All allowedValueSupport classes of the justified ActionClass of the given Action 
	 *    - All subclasses of these Property Classes, which are a value of a hasAction-Property in an ActionInstance description inside an Action class 
	 *    - All subclasses of these Property Classes, which are an element of an multipvalueAtom hierarchy and are in an RangeSet.  
	 * @param pList a Vector of AllowedValueSupport values, of which its allowed values shall be returned.
	 * This vector should be the one returned from the PolicyDisclosure.getAllowableValuesForActionProperties() call (its easier),
	 * but is not neccessary: The calling agent has to inform the Policylanguage about the supported values from the AllowedValueSupport properties, which can be used by the specific action.
	 */
	public Vector getAllowableValuesForActionProperties(Vector pList,ActionInstanceDescription action);
	/**
	 * Same query as the two-argument overload, plus a root flag whose effect is left to the
	 * implementation.
	 */
	public Vector getAllowableValuesForActionProperties(Vector pList,ActionInstanceDescription action, boolean root);
	
	/**
	 * @returns the supported Values of all allowedValueSupport properties that a specific action can use.
	 * It should be called when the specific action goes below the GuardProxy - not considering if the agent has the right to call a operation.
	 *  Gets from the Ontology: 
	 *    - All allowedValueSupport classes of the justified ActionClass of the given Action 
	 *    - All subclasses of these Property Classes, which are a value of a hasAction-Property in an ActionInstanceDescription inside an Action class 
	 *    - All subclasses of these Property Classes, which are an element of an multipvalueAtom hierarchy and are in an RangeSet.  
	 */
	public Vector getAllowableValuesForActionProperties(ActionInstanceDescription action);
	/**
	 * Single-property variant: returns the allowed values of one property of the action, given the
	 * values already chosen in currentValues.
	 */
	public Set getAllowableValuesForActionProperty(String property, ActionInstanceDescription action, Set currentValues) ;
	/**
	 * Same as above with an isSubscription flag, whose meaning depends on the implementation.
	 */
	public Set getAllowableValuesForActionProperty(String property, ActionInstanceDescription action, Set currentValues, boolean isSubscription);

	/**
	 * get the number of the current policy set update
	 */
	public int getPolicyUpdateCount();
}
