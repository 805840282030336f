package kaos.core.csi.util.tcpSupport;

/**
 * Receives what the XML gateway answers to a client.
 */
public interface ResponseReceiver {

	/**
	 * Called once for each response the gateway sends to this client.
	 */
	public void receiveResponse(String response);
}
