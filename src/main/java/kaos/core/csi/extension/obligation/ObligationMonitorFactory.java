/*
 * Serves as a service factory that returns the single obligation monitor manager, set up with the
 * requested service properties.
 */
package kaos.core.csi.extension.obligation;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

import ri.service.spi.ServiceFactory;

/**
 * A factory for creating instances of Obligation Monitors.
 */
public class ObligationMonitorFactory implements ServiceFactory {

  public Service getService(ServiceProperties props) throws ServiceException {

    KAoSExtensionComponentManagerImpl inst = ObligationMonitorManager.getInstance();
    // Runs on every request, so the shared manager is initialized again each time.
    inst.initialize(props);
    return inst;
  }

}
