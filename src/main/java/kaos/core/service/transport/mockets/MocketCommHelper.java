package kaos.core.service.transport.mockets;

import kaos.core.service.transport.MessageAccept;
import kaos.core.service.transport.tcp.CommClient;
import kaos.core.service.transport.tcp.CommHelper;
import kaos.core.service.transport.tcp.CommServer;

/**
	Supplies mocket based CommClient and CommServer objects
	to the TCP transport system.
*/

public class MocketCommHelper implements CommHelper {
	/**
	 * Each call gives a new, unconnected instance that still needs init.
	 */
	public CommClient newCommClient() {
		return new MocketCommClient();
	}
	/**
	 * Messages received by the server are passed to ma.
	 */
	public CommServer newCommServer(MessageAccept ma) {
		return new MocketCommServer(ma);
	}
}
