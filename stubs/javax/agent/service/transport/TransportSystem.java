// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service.transport;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.Service;

/** The transports a process has loaded, in load order. */
public interface TransportSystem extends Service {
    MessageTransportService[] getMessageTransportServices() throws TransportFailure;
    MessageTransportService getMessageTransportService(Locator locator) throws NotLocatableException, TransportFailure;
    MessageTransportService getMessageTransportService(JasBean env) throws NotLocatableException, TransportFailure;
    MessageSender newMessageSender(JasBean env) throws NotLocatableException, TransportFailure;
    MessageReceiver newMessageReceiver(JasBean env) throws NotLocatableException, TransportFailure;
    void sendMessage(TransportMessage message) throws NotLocatableException, NoSuchTransportException, TransportFailure;
    void sendMessage(TransportMessage message, Locator to) throws NotLocatableException, NoSuchTransportException, TransportFailure;
}
