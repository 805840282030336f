package kaos.core.service.transport.tcp;

import javax.agent.service.transport.TransportFailure;

/*
A generic server interface that understands how to interpret
communication information coming from a KAoSServiceRoot.
*/
public interface CommServer {

	/**
	 * Listens on a port chosen by the OS; getPort reports the actual port once init returns.
	 */
	public abstract void init() throws TransportFailure;
   	public abstract void init(int port) throws TransportFailure;
    public abstract void close();
    /**
     * Returns null after close, or when the local address could not be resolved.
     */
    public abstract String getHost();
    public abstract int getPort();

}
