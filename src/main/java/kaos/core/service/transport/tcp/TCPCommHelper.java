/*
 * The TCP form of CommHelper: each call returns a new TCPCommClient, or a TCPCommServer given the
 * MessageAccept.
 */
package kaos.core.service.transport.tcp;

import kaos.core.service.transport.MessageAccept;

public class TCPCommHelper implements CommHelper {

    public CommClient newCommClient() {
        return new TCPCommClient();
    }

    public CommServer newCommServer(MessageAccept messageTransportService) {
        return new TCPCommServer(messageTransportService);
    }
}
