/*
 * Supplies the history service by handing out the singleton EventsHistoryManager.
 */
package kaos.core.csi.extension.history.logging;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.csi.extension.history.EventsHistoryManager;

import ri.service.spi.ServiceFactory;

public class HistoryMonitorFactory implements ServiceFactory {

    public HistoryMonitorFactory() {
    }

    public Service getService(ServiceProperties serviceProperties) throws ServiceException
    {

        EventsHistoryManager manager = EventsHistoryManager.getInstance();
        // initialize runs on every getService call, each time against the same shared manager with
        // the given properties.
        manager.initialize(serviceProperties);

        return manager;
    }

}
