/*
 * Holds an identifier and name set only by the constructor; the description and policy IDs stay
 * null until callers assign them.
 */
package kaos.policy.util;

import java.util.Vector;

public class PolicySet {
	private String myGUID;
	private String myName;
	public String myDescription;
	public Vector myPoliciesIDs;
    public String getGUID() {
    	return myGUID;
    }

    public String getName() {
    	return myName;
    }
	public PolicySet (String GUID,String Name) {
		myGUID = GUID;
		myName = Name;
	}
}
