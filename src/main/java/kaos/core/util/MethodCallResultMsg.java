package kaos.core.util;

/**
 * A MethodCallResultMsg represents the result of the request for an HP instance to make a remote method call on its hosted KSelf.
 * <br>The message must have the 'MsgType' of 'MethodCallReply'.
 * <br>The message must have the 'MsgId' symbol set to ID given in the request message.
 * <br>The message may have:
 * <br> -the 'MethodResult' symbol set to the object returned by the method call;
 * <br> -the 'MethodException' symbol set to the Exception thrown the method call.
 * 
 * TODO Add an authorization credential as well as any transient credentials (encrypted or signed?)
 * 
 */
public class MethodCallResultMsg extends MethodCallMsg {
	// Each new version of the class should have the same serialVersionUID
	private static final long serialVersionUID = 1080377765586235247L;

	/**
	 * Wraps an existing Msg, such as one taken out of a transport message. No MsgType is added
	 * here.
	 */
	public MethodCallResultMsg(Msg msg) {
		super(msg);
	}
	
	/**
	 * Constructor - requires the MsgId of the corresponding request message.
	 * Invoked only by other MethodCallResultMsg constructors.
	 * @param msgId The MsgId of the corresponding request message
	 */
	private MethodCallResultMsg(String msgId) {
		super(msgId);
		// Every reply built by the other constructors carries this MsgType before any result or
		// exception is added.
		addSymbol("MsgType", "MethodCallReply");		
	}
	
	/**
	 * Constructor - requires the MsgId of the corresponding request message
	 * @param msgId The MsgId of the corresponding request message
	 * @param methodResult The object returned by the method call
	 * If methodResult is an instanceof Throwable, then it is interpreted as an exception thrown by the method call.
	 */
	public MethodCallResultMsg(String msgId, Object methodResult) {
		this(msgId);
		if (methodResult != null) {
			// A Throwable result goes under MethodException, so callers read it through
			// getException. A null result adds neither symbol.
			if (methodResult instanceof Throwable)
				addSymbol("MethodException", methodResult);
			else
				addSymbol("MethodResult", methodResult); 
		}
	}
	
	/**
	 * Constructor - requires the MsgId of the corresponding request message
	 * @param msgId The MsgId of the corresponding request message
	 * @param methodException The Exception thrown by the method call.
	 */
	public MethodCallResultMsg(String msgId, Exception methodException) {
		this(msgId);		
		// A null exception adds nothing, so getException and getResult both return null.
		if (methodException != null)
			addSymbol("MethodException", methodException);
	}
	
	/**
	 * @return The Exception thrown by the method call. May return NULL if no exception was thrown.
	 */
	public Exception getException() {
		try {
			return ((Exception)getSymbol("MethodException"));			
		} catch (Exception e) {
			// Null when no exception was stored or the stored value is not an Exception.
			return null;
		}
	}
	
	/**
	 * @return The object returned by the method call. May return NULL if no result was returned by the method call.
	 */
	public Object getResult() {
		try {
			// Null both when the call returned null and when no MethodResult symbol exists. The
			// two cases cannot be told apart here.
			return getSymbol("MethodResult");
		} catch (Exception e) {
			return null;
		}
	}
	
}
