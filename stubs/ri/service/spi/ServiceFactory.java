// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.spi;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

public interface ServiceFactory {
    Service getService(ServiceProperties properties) throws ServiceException;
}
