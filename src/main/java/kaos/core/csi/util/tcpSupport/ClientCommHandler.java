/*
 * Client side of the line protocol: the inherited run loop passes each line it reads to
 * processBuffer. That method forwards either the ten-character ENDED-TEST marker or a collected
 * feedback block to the ResponseReceiver given at construction. sendString writes one line to the
 * server.
 */
package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.net.Socket;

public class ClientCommHandler extends CommHandler {
	
	protected ResponseReceiver _responseReceiver;
	
	public ClientCommHandler(Socket s, ResponseReceiver r) throws Exception {
		super(s);
		if (r == null) {
			throw new Exception("\n\n    ClientCommHandler.constructor: ResponseReceiver is null!!!! Terminating...");	
		}
		_responseReceiver = r;
	}
	
	/**
	 * Synchronized so lines sent from different threads are not interleaved on the shared stream;
	 * a null stream means readLine has already closed the connection.
	 */
	public synchronized void sendString(String s) {
		if (_logger.isEnabledFor(5))
			_logger.logMessage("sendString: sending a client message to server:\n " + s, 5);
		if (_os != null) {
			_os.println(s);
		} else { 
			_logger.logMessage("sendString: Communication to the server disabled! Unable to send the following msg to the server:\n " + s, 3);
		}
	}
	
	protected void processBuffer(String currBuff, BufferedReader br) {
		if (currBuff.length() == 10) {
			if (currBuff.equals("ENDED-TEST")) {
				_responseReceiver.receiveResponse(currBuff);
				
			} else if (currBuff.equals("S-FEEDBACK")) {
				String content = getFeedbackContent(br);
				_responseReceiver.receiveResponse(content);			
			}			
		}	
	}
	
	/**
	 * Reads from the run loop's own reader, so block lines never reach processBuffer; the
	 * E-FEEDBACK line is dropped, each kept line gets a newline, and an early disconnect returns
	 * whatever was gathered.
	 */
	private String getFeedbackContent(BufferedReader br) {
			
			String end = "E-FEEDBACK";
			StringBuffer response = new StringBuffer();
			String nextLine = null;
			boolean done = false;
			
			while(!done) {
				nextLine = readLine(br);
			
				if (nextLine != null) {
					if (nextLine.equals(end)) {
						done = true;
					} else {
						response.append(nextLine + "\n");
					}
				} else {
					done = true;
				}
			}
			
			if (_logger.isEnabledFor(5))
				_logger.logMessage("getFeedbackContent: received feedback from server:\n " + response.toString(), 5);

			return response.toString();			
		}
	
}
