/*
 * Service factory that builds a KAoSTransportSystem from the given properties and turns any
 * exception raised while loading transports into a ServiceException that keeps the original as its
 * cause.
 */
package kaos.core.service.transport;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import ri.service.spi.ServiceFactory;

public class KAoSTransportSystemFactory implements ServiceFactory {

    public KAoSTransportSystemFactory() {
    }

    public Service getService(ServiceProperties properties) throws ServiceException
    {
        try {
            return new KAoSTransportSystem(properties);
        } catch (Exception ex) {
            throw new ServiceException("KAoSTransportSystemFactory: Unable to create KAoSTransportSystem", ex);
        }
    }
}
