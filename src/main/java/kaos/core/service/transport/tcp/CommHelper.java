/*
 * Factory for a CommClient and for a CommServer bound to a MessageAccept.
 */
package kaos.core.service.transport.tcp;

import kaos.core.service.transport.MessageAccept;

public interface CommHelper {
	public abstract CommClient newCommClient();
	public abstract CommServer newCommServer(MessageAccept messageTransportService);
}
