package kaos.core.csi.util.tcpSupport;

/**
 * Sends a response line block back to the client of the XML gateway.
 */
public interface ResponseSender {

	/**
	 * The whole response is sent to the client as one block, even when it spans several lines.
	 */
	public void sendResponse(String response);
}
