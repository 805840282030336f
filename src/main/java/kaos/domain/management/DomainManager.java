package kaos.domain.management;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.util.MethodCallProxyHandler;
import kaos.core.util.Logger;

/**
 * A domain manager works on the domains of a remote KAoS Directory Service. Subclasses say how
 * the directory is located and which transport reaches it; initialize connects a
 * DirectoryServiceProxy to it.
 */
public abstract class DomainManager {

    protected String _nickName;
    protected String _directoryName;
    protected TransportSystem _transportSystem;
    protected DirectoryServiceProxy _directory;
    protected Logger _logger = Logger.getLogger(this);

    /**
     * Connects to the directory service and reports the domains it holds.
     *
     * @param sr service root giving the transport system
     */
    public void initialize(ServiceRoot sr) throws Exception {
        // Set first, so subclasses can read _transportSystem while acquiring the transport
        // service.
        _transportSystem = sr.getTransportSystem();
        MessageTransportService mts = acquireMessageTransportService();
        Locator directoryLocator = acquireRemoteDirectoryLocator();
        // Assigned before the handler connects it, so after a failed initialize getDirectory still
        // returns this unconnected proxy.
        _directory = new DirectoryServiceProxy();
        // A false result becomes a DomainFailure naming the directory and locator.
        if (!new MethodCallProxyHandler(_directory).initialize(mts, obtainEntityEnv(), directoryLocator, _directoryName))
            throw new DomainFailure("Unable to reach the directory service " + _directoryName + " at " + directoryLocator);
        // The first remote call through the proxy; any exception from it propagates out of
        // initialize.
        System.out.println("DomainManager " + _nickName + ": domains of " + _directoryName + ": " + _directory.getDomainNames());
    }

    /** The proxy of the directory service, once initialized. */
    public DirectoryServiceProxy getDirectory() {
        // Null until initialize has run.
        return _directory;
    }

    protected void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage(msg, loggerDisplayLevel);
    }

    protected abstract Locator acquireRemoteDirectoryLocator();

    public abstract MessageTransportService acquireMessageTransportService() throws Exception;

    protected abstract JasBean obtainEntityEnv();
}
