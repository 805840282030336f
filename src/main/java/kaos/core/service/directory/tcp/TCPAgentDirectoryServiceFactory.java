/*
 * Builds a TCP directory service proxy from the given service properties and returns it only if
 * its initialize call succeeds; otherwise a ServiceException is thrown.
 */
package kaos.core.service.directory.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import ri.service.spi.ServiceFactory;

public class TCPAgentDirectoryServiceFactory implements ServiceFactory {
	public Service getService(ServiceProperties serviceProps) throws ServiceException {
		TCPAgentDirectoryServiceProxy agtDirSvc = new TCPAgentDirectoryServiceProxy(serviceProps);
		// The argument passed to initialize is a single space; a false result means the proxy is
		// unusable.
		if (!agtDirSvc.initialize(" "))
			throw new ServiceException("\n\n    *** Unable to initialize TCPAgentDirectoryServiceProxy! ");
		
		return agtDirSvc;
	}
}
