/*
 * Builds a transport system that forwards every send, lookup and sender/receiver creation call to
 * one BasicTransportSystem. At construction, the properties entry under
 * MESSAGE_TRANSPORT_SERVICE_KEY is read as a BootProperties map from transport service name to
 * that service's own BootProperties. Each inner map is copied into a ServicePropertiesImpl and
 * loaded into the delegate, so transports are available only after the constructor returns.
 * Reading or replacing the service properties afterwards is not supported and throws
 * UnsupportedOperationException.
 */
package kaos.core.service.transport;

import java.util.Set;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.Logger;

import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.transport.BasicTransportSystem;

public class KAoSTransportSystem implements TransportSystem {

    public static final String MESSAGE_TRANSPORT_SERVICE_KEY =
            "javax.agent.service.message-transport-service";
    public static final String ENABLE_MSG_COMPRESSION_KEY =
            "javax.agent.service.transport-compress-msg";
    /**
     * Set once in initialize and never reassigned; every transport method dereferences it, so any
     * new constructor must also go through initialize.
     */
    private BasicTransportSystem delegate;
    private static Logger _logger = Logger.getLogger(KAoSTransportSystem.class);

    public KAoSTransportSystem() throws Exception {
        // With no properties, the delegate starts with no transport services loaded.
        initialize(null);
    }

    public KAoSTransportSystem(ServiceProperties properties)
            throws Exception {
        initialize(properties);
    }

    private void initialize(ServiceProperties properties) throws Exception {
        delegate = new BasicTransportSystem();
        if (properties != null) {
            // If get returns null for a missing key, keySet on the next line throws
            // NullPointerException and construction fails; the factory wraps that failure as a
            // ServiceException.
            BootProperties transportServices = (BootProperties) properties.get(MESSAGE_TRANSPORT_SERVICE_KEY);
            // The double cast through the raw Set only silences generics, so a non-String key
            // makes the loop throw ClassCastException. Services load in the key set's iteration
            // order, and an exception from any one of them stops the rest from loading.
            for (String service : (Set<String>) (Set) transportServices.keySet()) {
                _logger.logMessage("loading transport: "+service, 4);
                delegate.loadTransportService(service, toServiceProperties((BootProperties) transportServices.get(service)));
            }
        }
    }

    /**
     * Copies every key/value pair of a BootProperties into a new ServicePropertiesImpl, turning
     * the boot-time format into the form loadTransportService takes; an empty input gives an empty
     * result.
     */
    public static ServiceProperties toServiceProperties(BootProperties props) {
        ServicePropertiesImpl sp = new ServicePropertiesImpl();
        for (String key : (Set<String>) (Set) props.keySet()) {
            sp.set(key, props.get(key));
        }
        return sp;
    }

    /**
     * Returns an array of the current MessageTransportService objects in the
     * service.
     */
    public MessageTransportService[] getMessageTransportServices() throws TransportFailure {
        return delegate.getMessageTransportServices();
    }

    /**
     * Returns the MessageTransportService object in the service which is the best
     * match for the supplied Locator.
     */
    public MessageTransportService getMessageTransportService(Locator locator) throws NotLocatableException, TransportFailure {
        return delegate.getMessageTransportService(locator);
    }

    /**
     * Returns the MessageTransportService object in the service which is the best
     * match for the supplied JasBean.
     */
    public MessageTransportService getMessageTransportService(JasBean bean) throws NotLocatableException, TransportFailure {
        return delegate.getMessageTransportService(bean);
    }

    /**
     * Returns a MessageSender instance
     */
    public MessageSender newMessageSender(JasBean bean) throws NotLocatableException, TransportFailure {
        return delegate.newMessageSender(bean);
    }

    /**
     * Returns a MessageReceiver instance
     */
    public MessageReceiver newMessageReceiver(JasBean bean) throws NotLocatableException, TransportFailure {
        return delegate.newMessageReceiver(bean);
    }

    /**
     * Send the supplied TransportMessage through the delegate transport system.
     */
    public void sendMessage(TransportMessage message) throws NotLocatableException, NoSuchTransportException, TransportFailure {
        delegate.sendMessage(message);
    }

    /**
     * Send the supplied TransportMessage to the host specified by the given
     * Locator through the delegate transport system.
     */
    public void sendMessage(TransportMessage msg, Locator loc) throws NotLocatableException, NoSuchTransportException, TransportFailure {
        delegate.sendMessage(msg, loc);
    }

    /**
     * Not supported.
     */
    public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure {
        // Callers of either ServiceProperties accessor get an unchecked exception rather than the
        // declared ServiceException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported.
     */
    public void setServiceProperties(ServiceProperties properties) throws ServiceException, ServiceFailure {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
