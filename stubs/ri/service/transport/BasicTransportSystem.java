// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.transport;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

import ri.service.spi.transport.MessageTransportFactory;

/** Holds the message transport services by name, in load order, and routes on locators. */
public class BasicTransportSystem {
    public static final String TRANSPORT_FACTORY_CLASS = "transport-factory-class";

    private final Map<String, MessageTransportService> services = new LinkedHashMap<String, MessageTransportService>();

    public BasicTransportSystem() {
    }

    /** Creates the service through the factory class named by transport-factory-class. */
    public synchronized void loadTransportService(String name, ServiceProperties props) throws TransportException, TransportFailure {
        Object factoryName = props.get(TRANSPORT_FACTORY_CLASS);
        if (!(factoryName instanceof String))
            throw new TransportException("no " + TRANSPORT_FACTORY_CLASS + " for transport " + name);
        MessageTransportFactory factory;
        try {
            factory = (MessageTransportFactory) Class.forName(((String) factoryName).trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new TransportException("cannot create transport factory " + factoryName, e);
        }
        services.put(name, factory.getMessageTransportService(props));
    }

    public synchronized MessageTransportService unloadTransportService(String name) {
        return services.remove(name);
    }

    public synchronized MessageTransportService[] getMessageTransportServices() {
        return services.values().toArray(new MessageTransportService[services.size()]);
    }

    public MessageTransportService getMessageTransportService(Locator locator) throws NotLocatableException, TransportFailure {
        MessageTransportService[] all = getMessageTransportServices();
        for (int i = 0; i < all.length; i++)
            if (all[i].isSupported(locator)) return all[i];
        throw new NotLocatableException("no transport supports " + locator);
    }

    /** The service named by the "transport" entry of env, else the first one loaded. */
    public synchronized MessageTransportService getMessageTransportService(JasBean env) throws NotLocatableException, TransportFailure {
        if (env != null && env.get("transport") instanceof String) {
            MessageTransportService mts = services.get((String) env.get("transport"));
            if (mts != null) return mts;
        }
        if (services.isEmpty()) throw new NotLocatableException("no transport loaded");
        return services.values().iterator().next();
    }

    public MessageSender newMessageSender(JasBean env) throws NotLocatableException, TransportFailure {
        return getMessageTransportService(env).newMessageSender(env);
    }

    public MessageReceiver newMessageReceiver(JasBean env) throws NotLocatableException, TransportFailure {
        return getMessageTransportService(env).newMessageReceiver(env);
    }

    public void sendMessage(TransportMessage message) throws NotLocatableException, NoSuchTransportException, TransportFailure {
        sendMessage(message, message.getReceiver());
    }

    public void sendMessage(TransportMessage message, Locator to) throws NotLocatableException, NoSuchTransportException, TransportFailure {
        getMessageTransportService(to).sendMessage(message, to);
    }
}
