package kaos.core.util;

import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A MethodCallRequestMsg represents a request for an HP instance to make a remote method call on its hosted KSelf - and return the results via a MethodCallResultMsg.
 * <br>The message must have the 'MsgType' of 'MethodCallRequest'.
 * <br>The message must have the 'MsgId' symbol set to an unique ID, which is returned in the reply message.
 * <br>The message must have the 'MethodName' symbol set to the name of the method to be invoked.
 * <br>The message may have a 'MethodArgs' symbol set to a sequence of arguments to be passed to that method.
 * 
 * TODO Add an authorization credential as well as any transient credentials (encrypted or signed?)
 * 
 */
public class MethodCallRequestMsg extends MethodCallMsg {
	// Each new version of the class should have the same serialVersionUID
	private static final long serialVersionUID = 3447840055236459996L;
	
	// Symbol used to get a hashtable containing the list of authorization attached to this message
	public static final String AUTH_HASHTABLE = "AuthHashtable";
	/**
	 * Symbol holding a Boolean that tells the receiver whether a reply is expected. Both building
	 * constructors set it to true.
	 */
	public static final String IS_REPLY_REQUESTED = "IsReplyRequested";

	public MethodCallRequestMsg(Msg msg) {
		super(msg);
	}
	
	
	
	/**
	 * Constructor (shouldn't be use from off-KAoS)
	 */
	public MethodCallRequestMsg() {
		// A VMID string is unique among Java virtual machines, so it can serve as the MsgId that
		// the reply carries back.
		super(new VMID().toString());
		addSymbol("MsgType", "MethodCallRequest");
		setIsReplyRequested(true);
	}	
	
	
	/**
	 * Construct a MethodCallRequestMsg with an auto-generated ID
	 * @param methodName The name of the method to be invoked
	 * @param methodArgs A sequence of Java objects for the arguments of the method to be invoked
	 */
	public MethodCallRequestMsg(String methodName, Vector methodArgs) {
		// No authorization is given, so the AuthHashtable symbol stays unset.
		this(new VMID().toString(), methodName, methodArgs, (Hashtable) null);
	}
	
	/**
	 * Construct a MethodCallRequestMsg with an auto-generated ID
	 * @param methodName The name of the method to be invoked
	 * @param methodArgs A sequence of Java objects for the arguments of the method to be invoked
	 * @param authHashtable A hashtable containing extra information (authorization)
	 */
	public MethodCallRequestMsg(String methodName, Vector methodArgs, Hashtable authHashtable) {
		this(new VMID().toString(), methodName, methodArgs, authHashtable);
	}
	
		
	/**
	 * Construct a MethodCallRequestMsg
	 * @param id A ID to associate with the request message
	 * @param methodName The name of the method to be invoked
	 * @param methodArgs A sequence of Java objects for the arguments of the method to be invoked
	 * @param authHashtable A hashtable containing authorization parameters
	 */
	public MethodCallRequestMsg(String id, String methodName, Vector methodArgs, Hashtable authHashtable) {
		super(id);
		setIsReplyRequested(true);
		addSymbol("MsgType", "MethodCallRequest");
		addSymbol("MethodName", methodName);
		// MethodArgs is optional. Null arguments leave the symbol absent rather than storing null.
		if (methodArgs != null) 
			addSymbol("MethodArgs", methodArgs);
		if (authHashtable != null)
			setAuthorization(authHashtable);		
	}
	

	
	/**
	 * Get the name of the method to be invoked
	 * @return A String representing the name of the method to be invoked.
	 */
	public String getMethodName() {
		// A missing or non-String MethodName prints the stack trace and yields null.
		try { return (String)(getSymbol("MethodName")); }
		catch (Exception e) { e.printStackTrace(); return null; }
	}
	
	/**
	 * Get the a sequence of Java objects for the arguments of the method to be invoked.
	 * @return A Vector of Java objects for the arguments of the method to be invoked.
	 */
	public Vector getArgs() {
		return getNamedVector("MethodArgs");
	}
	
	/**
	 * Set the name of the method and its associated arguments
	 * @param methodName The name of the method to be invoked
	 * @param methodArgs A sequence of Java objects for the arguments of the method to be invoked
	 */
	public void setMethodNameArgs(String methodName, Vector methodArgs) {
		addSymbol("MethodName", methodName);		
		// Null arguments keep any MethodArgs already set, because the symbol is only overwritten
		// when new arguments are given.
		if (methodArgs != null) 
			addSymbol("MethodArgs", methodArgs); 		
	}
	
	/**
	 * Returns null, after printing the stack trace, when no table is set or the symbol is not a
	 * Hashtable.
	 */
	public Hashtable getAuthorization() {
		try { return (Hashtable)(getSymbol(AUTH_HASHTABLE)); }
		catch (Exception e) { e.printStackTrace(); return null; }
	}
	
	public void setAuthorization(Hashtable authHashtable) {
		addSymbol(AUTH_HASHTABLE, authHashtable);
		if (authHashtable != null)
			addSymbol(AUTH_HASHTABLE, authHashtable);
	}
	
	public boolean isReplyRequested(){
		try {
			// A missing or non-Boolean symbol counts as a requested reply. This covers a request
			// rebuilt from a plain Msg that never had the flag.
			return ((Boolean)getSymbol(IS_REPLY_REQUESTED)).booleanValue();
		} catch (Exception e){}
		return true;
	}
	
	public void setIsReplyRequested(boolean isReplyRequested){
		// Stored as a Boolean object, because isReplyRequested casts the symbol back to Boolean.
		addSymbol(IS_REPLY_REQUESTED, new Boolean(isReplyRequested));
	}
	
}
