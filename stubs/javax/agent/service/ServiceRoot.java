// Stand-in for the Java Agent Services API (JSR-87), which no registry serves.
package javax.agent.service;

import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

/** Where an agent finds its services. */
public interface ServiceRoot {
    AgentDirectoryService getAgentDirectoryService();
    AgentNamingService getAgentNamingService();
    TransportSystem getTransportSystem();
    Service getService(String name);
    Service getService(ServiceProperties properties) throws ServiceException, ServiceFailure;
}
