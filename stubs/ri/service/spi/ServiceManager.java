// Stand-in for the Java Agent Services reference implementation (package ri), which no registry serves.
package ri.service.spi;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

/** Creates a service through the factory class its properties name. */
public class ServiceManager {
    public static final String SERVICE_FACTORY = "javax.agent.service.service-factory";

    public static Service getService(ServiceProperties properties) throws ServiceException {
        if (properties == null) throw new ServiceException("no service properties");
        Object name = properties.get(SERVICE_FACTORY);
        if (!(name instanceof String) || ((String) name).trim().length() == 0)
            throw new ServiceException("no " + SERVICE_FACTORY + " in " + properties);
        ServiceFactory factory;
        try {
            Class<?> c = Class.forName(((String) name).trim());
            factory = (ServiceFactory) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceException("cannot create service factory " + name, e);
        }
        return factory.getService(properties);
    }
}
