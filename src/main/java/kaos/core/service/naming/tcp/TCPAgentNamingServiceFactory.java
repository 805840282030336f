/*
 * Ignores the supplied properties and returns a new KAoSAgentNamingService on each call, so
 * callers share no naming instance.
 */
package kaos.core.service.naming.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.service.naming.KAoSAgentNamingService;

import ri.service.spi.ServiceFactory;

public class TCPAgentNamingServiceFactory implements ServiceFactory {

	public TCPAgentNamingServiceFactory() {
	}
	
	public Service getService(ServiceProperties serviceProps) throws ServiceException {
		return new KAoSAgentNamingService();
	}
}
