// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

import javax.agent.Locator;
import javax.agent.TransportMessage;

public interface MessageReceiver {
    void bindToLocalLocator(Locator locator) throws NotLocatableException, TransportFailure;
    Locator getLocalLocator() throws TransportFailure;
    void addMessageListener(MessageListener listener) throws TransportFailure;
    void removeMessageListener(MessageListener listener) throws TransportFailure;
    /** Blocks until a message comes. */
    TransportMessage getMessage() throws InterruptedException, TransportFailure;
    /** Blocks up to msecs (0 = forever); null on timeout. */
    TransportMessage getMessage(long msecs) throws InterruptedException, TransportFailure;
    MessageTransportService getMessageTransportService() throws TransportFailure;
}
