package kaos.core.service.transport;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;

import org.cougaar.core.node.NodeMessageTransport;

import ri.service.spi.transport.MessageTransportFactory;

/**
 * Gives a CougaarMessageTransportService over the message transport of the
 * Cougaar node this JVM runs; named as transport-factory-class in a boot file.
 */
public class CougaarMessageTransportFactory implements MessageTransportFactory {

    /**
     * The properties are not used. Each call returns a new service over the node's transport
     * instance.
     */
    public MessageTransportService getMessageTransportService(ServiceProperties props) {
        return new CougaarMessageTransportService(NodeMessageTransport.getInstance());
    }
}
