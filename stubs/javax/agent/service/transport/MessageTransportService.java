// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;

public interface MessageTransportService {
    ServiceProperties getServiceProperties() throws TransportFailure;
    boolean isSupported(Locator locator) throws TransportFailure;
    Locator newLocalLocator() throws TransportFailure;
    Locator newLocalLocator(JasBean env) throws TransportFailure;
    MessageSender newMessageSender() throws TransportFailure;
    MessageSender newMessageSender(JasBean env) throws TransportFailure;
    MessageReceiver newMessageReceiver() throws TransportFailure;
    MessageReceiver newMessageReceiver(JasBean env) throws TransportFailure;
    void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure;
    void sendMessage(TransportMessage message, Locator to) throws NotLocatableException, TransportFailure;
    TransportMessage createTransportMessage();
}
