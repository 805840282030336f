/*
 * Supplies the TCP-specific pieces that the inherited directory proxy asks for: the remote
 * directory's locator, the entity environment and the message transport service. The locator is
 * built in one of two ways: by the transport service from a named locator, or directly from name,
 * host and port read out of the service properties. A nested discovery listener records a reported
 * TCP locator and wakes threads waiting on the listener's monitor.
 */
package kaos.core.service.directory.tcp;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.CSIFactory;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.transport.DiscoveryHelper;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.util.Logger;

import ri.JasBeanImpl;

public class TCPAgentDirectoryServiceProxy extends KAoSAgentDirectoryServiceProxy {
	public static final String DIRECTORY_NAME = "javax.agent.service.directory-name";
	public static final String DIRECTORY_HOST = "javax.agent.service.directory-host";
	public static final String DIRECTORY_PORT = "javax.agent.service.directory-port";
	public static final String LOCATOR_KEY = "javax.agent.service.directory-service-locator";

	protected static Logger _logger = Logger.getLogger(TCPAgentDirectoryServiceProxy.class);

	public TCPAgentDirectoryServiceProxy(ServiceProperties serviceProps) {
		super(serviceProps);
	}

	protected Locator acquireRemoteDirectoryLocator() {
		// When the locator-key property is set, it takes precedence over the host and port
		// properties. The name is passed as the locatorName parameter to newLocalLocator, and any
		// failure is logged and yields null.
		String dsLocatorName = (String) _serviceProps.get(LOCATOR_KEY);
		if(dsLocatorName != null) {
			JasBeanImpl locParams = new JasBeanImpl();
			locParams.set("locatorName", dsLocatorName);
			try {
				return _mts.newLocalLocator(locParams);
			} catch (Exception e) {
				_logger.logMessage("Problem getting DS locator", e, 2);
				return null;
			}
		} else {
			// Otherwise the locator is assembled from the three directory properties; any that are
			// missing are passed through as null, with no check made here.
			TCPLocator dsLocator = new TCPLocator();
			String name = (String) _serviceProps.get(DIRECTORY_NAME);
			dsLocator.setName(name);
			String host = (String) _serviceProps.get(DIRECTORY_HOST);
			dsLocator.setHost(host);
			String port = (String) _serviceProps.get(DIRECTORY_PORT);
			dsLocator.setPort(port);
	
			return dsLocator;
		}
	}
	
	/**
	 * No entity environment is supplied, so callers receive null.
	 */
	protected JasBean obtainEntityEnv() {
		return null;
	}

	/**
	 * Picks the preferred transport service registered under the tcp service root.
	 */
	protected MessageTransportService acquireMessageTransportService() {
		return CSIFactory.getTransportSupport().getServiceRoot("tcp").getPreferredMessageTransportService();
	}

	private class MyDiscoveryListener implements DiscoveryHelper.DiscoveryListener {

		String _groupName;
		TCPLocator _locator;
		
		public MyDiscoveryListener(String groupName) {
			_groupName = groupName;
		}
		
		public void entityDiscovered(String name, String type, String id, Locator locator) {
			// Non-TCP locators are ignored, and a later TCP discovery overwrites an earlier one.
			if(locator instanceof TCPLocator) {
				_locator = (TCPLocator) locator;
				// notifyAll must run while holding this object's monitor, or it throws
				// IllegalMonitorStateException.
				synchronized(this) {
					this.notifyAll();
				}
			}
		}

		public void entityRemoved(String id) {
		}
		
		public TCPLocator getDSLocator() {
			return _locator;
		}
	}
}
