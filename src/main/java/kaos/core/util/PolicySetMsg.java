/*
 * Holds a policy set's id, name, description and member policy IDs as named symbols of a Msg. The
 * no-argument and three-argument constructors tag it with the MsgType "PolicySetMsg", and typed
 * getters read the symbols back.
 */
package kaos.core.util;

import java.util.Vector;

/**
 * PolicySetMsg contains all of the information of an policy set in KAoS
 */
public class PolicySetMsg extends Msg implements Cloneable 
{
	private static final long serialVersionUID = -7186069062715467456L;
	public static final String POLICY_MSG_TYPE = "PolicySetMsg";
    
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
    
	public static final String POLICIES_IDS = "PoliciesIDs";
    
	/**
	 * Adds no MsgType symbol, unlike the other constructors.
	 */
	public PolicySetMsg(Msg msg) {
		super(msg);
	}

	public PolicySetMsg() {
		addSymbol("MsgType", POLICY_MSG_TYPE);
	}
	
	public PolicySetMsg(String classId, String className, String classDescription) {
		addSymbol("MsgType", POLICY_MSG_TYPE);
		addSymbol(ID, classId);
		addSymbol(NAME, className);
		addSymbol(DESCRIPTION, classDescription);
	}
    
    
	public Object clone() {
		// Only the id, name, description and policy ID list are carried over; any other symbol of
		// this message is not copied.
		PolicySetMsg newPolicySet =  new PolicySetMsg(getId(), getName(), getDescription());
		
		Vector v = getPoliciesIDs();
        if (v != null) {
        	newPolicySet.setPoliciesIDs(v);
		}
        
        return newPolicySet;
	}
	
    public void setPoliciesIDs(Vector policiesIDs) {
      	addSymbol(POLICIES_IDS, policiesIDs);
    }
    
    public String getId() {
		try {
			// A missing or non-String symbol prints the stack trace and yields null.
			return (String) getSymbol(ID);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    
	public String getName(){
		try {
			return (String) getSymbol(NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getDescription(){
		try {
			return (String) getSymbol(DESCRIPTION);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getPoliciesIDs() {
      	try {
      	   // Unlike the other getters, a missing or unreadable list returns null without printing
      	   // anything.
      	   return (Vector<String>) getNamedVector(POLICIES_IDS);
      	}
      	catch (Exception e) {
      	   return null;
      	}
   	}
}
