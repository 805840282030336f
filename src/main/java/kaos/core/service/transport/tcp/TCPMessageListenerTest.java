package kaos.core.service.transport.tcp;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

/**
	Just a generic implementation of a TCP message listener.
*/
public class TCPMessageListenerTest implements MessageListener {
	
	private Logger _logger = Logger.getLogger(this);
	
	/**
		A very uninteresting constructor.
	*/
	public TCPMessageListenerTest() {
		printDebugString(".TCPMessageListenerTest: creating a new message listener.", 5);
	}
	/**
		Receives a message and just logs its text.
	*/
	public void receiveMessage(TransportMessage msg) {
		// Only logs the unwrapped string content at level 4; it does not reply or pass the message
		// on.
		String mesg = MsgUtils.unwrapStringContent(msg);
		printDebugString(".receiveMessage: recieved message: " + mesg, 4);
	}
	
	private void printDebugString(String s, int level) {
        _logger.logMessage(s, level);
    }
    
    public static void main(String args[]) {
    	
    }
}
