// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.spi.transport;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

public interface MessageTransportFactory {
    MessageTransportService getMessageTransportService(ServiceProperties properties) throws TransportException, TransportFailure;
}
