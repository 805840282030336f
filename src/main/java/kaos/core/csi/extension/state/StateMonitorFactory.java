/*
 * Produces the state monitor service by fetching the singleton StateMonitorManagerImpl, passing it
 * the service properties through initialize, and returning it. Every call hands back and
 * reinitializes the same instance.
 */
package kaos.core.csi.extension.state;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

import ri.service.spi.ServiceFactory;

public class StateMonitorFactory implements ServiceFactory {

    //  ====================================================================
    //
    //      Constants
    //
    //  ====================================================================
    public static final String STATE_MONITOR_TYPE = 
        "stateMonitor-service";

	public Service getService(ServiceProperties props) throws ServiceException {
		StateMonitorManager mgr = StateMonitorManagerImpl.getInstance();
		// This cast succeeds because getInstance always returns a StateMonitorManagerImpl.
		KAoSExtensionComponentManagerImpl mgrImpl = (KAoSExtensionComponentManagerImpl)mgr;
		mgrImpl.initialize(props);
		return (Service)mgr;
	}
}
