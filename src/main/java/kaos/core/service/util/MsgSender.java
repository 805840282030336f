package kaos.core.service.util;

import kaos.core.util.Msg;

/**
 * Interface defining the sendMessage() method needed
 * by clients of the MethodCallProxyHandler to send a Msg.
 * 
 */
public interface MsgSender {
	
	/**
	 * Send message.
	 * 
	 * @param toBeSent object to be sent
	 */
    public void sendMessage(Msg toBeSent) throws Exception;
}
