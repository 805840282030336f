/*
 * Takes the transport service built by the parent factory and wraps it in a
 * BufferedMessageTransportService, so that its senders queue and retry transient failures.
 */
package kaos.core.service.transport;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

public class BufferedMessageTransportFactory extends KAoSMessageTransportFactory {

	public MessageTransportService
	getMessageTransportService(ServiceProperties serviceProperties)
	throws TransportException, TransportFailure
	{ return new BufferedMessageTransportService(
		super.getMessageTransportService(serviceProperties));
	};

}
