// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

import javax.agent.Locator;
import javax.agent.TransportMessage;

public interface MessageSender {
    void bindToRemoteLocator(Locator locator) throws NotLocatableException, TransportFailure;
    Locator getRemoteLocator() throws NotBoundException, TransportFailure;
    void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure;
    MessageTransportService getMessageTransportService() throws TransportFailure;
}
