package kaos.core.service.transport.tcp;

import java.io.Serializable;

import javax.agent.service.transport.TransportFailure;

/*
A generic client interface that understands how to
communicate information with a KAoSServiceRoot.
*/
public interface CommClient {
   	/**
   	 * Opens a connection to the given host and port; SendObject is expected to fail until this has
   	 * succeeded.
   	 */
   	public abstract void init(String host, int port) throws TransportFailure;
    public abstract void close();
    public abstract void SendObject(Serializable obj) throws TransportFailure;
}
