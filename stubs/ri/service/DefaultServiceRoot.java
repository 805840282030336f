// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service;

import java.util.Hashtable;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import ri.service.spi.ServiceManager;

/** The process-wide table of services, by name. */
public class DefaultServiceRoot implements ServiceRoot {
    private static final DefaultServiceRoot INSTANCE = new DefaultServiceRoot();
    private static final Hashtable<String, Service> services = new Hashtable<String, Service>();

    protected DefaultServiceRoot() {
    }

    public static ServiceRoot getInstance() {
        return INSTANCE;
    }

    /** Registers a service under a name; a null service removes the name. */
    public static void setService(String name, Service service) {
        if (service == null) services.remove(name);
        else services.put(name, service);
    }

    public AgentDirectoryService getAgentDirectoryService() {
        return (AgentDirectoryService) services.get("agent-directory-service");
    }

    public AgentNamingService getAgentNamingService() {
        return (AgentNamingService) services.get("agent-naming-service");
    }

    public TransportSystem getTransportSystem() {
        return (TransportSystem) services.get("message-transport-system");
    }

    public Service getService(String name) {
        return name == null ? null : services.get(name);
    }

    public Service getService(ServiceProperties properties) throws ServiceException, ServiceFailure {
        return ServiceManager.getService(properties);
    }
}
