/*
 * Stores a subject's id, name, scope and complement flag as named symbols of a Msg tagged
 * "SubjectMsg". The string getters print the error and return null when a symbol cannot be read.
 */
package kaos.core.util;

public class SubjectMsg extends Msg implements Cloneable 
{
	private static final long serialVersionUID = -2822695548895221786L;

	public static final String SUBJECT_MSG_TYPE = "SubjectMsg";
	
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String SCOPE = "Scope";

	public static final String COMPLEMENT = "Complement";
	
	public SubjectMsg(String groupId, String groupName, String groupType) {
		addSymbol("MsgType", SUBJECT_MSG_TYPE);
		addSymbol(ID, groupId);
		addSymbol(NAME, groupName);
		// The scope symbol takes the groupType argument.
		addSymbol(SCOPE, groupType);
	}

	public String getId() {
		try {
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

	public String getScope(){
		try {
			return (String) getSymbol(SCOPE);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void setComplement(boolean complement) {
		addSymbol(COMPLEMENT, new Boolean(complement));
	}

	/**
	 * A missing or non-Boolean symbol yields false, so a subject is a complement only after
	 * setComplement(true).
	 */
	public boolean isComplement() {
		try {
			return (Boolean) getSymbol(COMPLEMENT);
		} catch (Exception e) {
			return false;
		}
	}
	
}
