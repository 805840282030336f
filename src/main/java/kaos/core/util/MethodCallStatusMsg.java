package kaos.core.util;

/**
 * A MethodCallStatusMsg represents the current status of the execution of a remote method call.
 * <br>The message must have the 'MsgId' symbol set to ID given in the request message.
 * <br>The message may have:
 * <br> -the 'MethodStatus' symbol set to the current status of the execution.
 * 
 * TODO Add a transient credential (encrypted or signed?)
 * 
 */
public class MethodCallStatusMsg extends MethodCallMsg {
	// Each new version of the class should have the same serialVersionUID
	private static final long serialVersionUID = -3355362509238039682L;
	
	/**
	 * Constructor - requires the MsgId of the corresponding request message
	 * @param msgId The MsgId of the corresponding request message
	 * @param status The current status of the execution
	 * 
	 * TODO Add an authorization credential as a parameter.
	 */
	public MethodCallStatusMsg(String msgId, String status) {
		// Reuses the request's MsgId so the status can be matched to the pending call. Unlike the
		// request and reply, no MsgType is set.
		super(msgId);
		addSymbol("MethodStatus", status);
	}
	
	/**
	 * Get the current status of the execution of a remote method call.
	 * @return The status, or null if none is set.
	 */
	public String getStatus() {
		try { 
			// Null when no status is set or the value is not a String.
			return (String)getSymbol("MethodStatus");			
		} catch (Exception e) {
			return null;
		}
	}

}
