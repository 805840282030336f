/*
 * Wraps a BasicTransportSystem and forwards transport loading, lookup, sender and receiver
 * creation, and sending to it. Built with properties, it records this package's TCP factory class
 * under "transport-factory-class" and loads a transport named "TCP". If that load fails, the
 * constructor throws. The no-argument constructor loads nothing. Service properties are neither
 * stored nor returned.
 */
package kaos.core.service.transport.tcp;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;

import ri.service.transport.BasicTransportSystem;

public class TCPTransportSystem implements TransportSystem {

	/**
	 * Created in initialize, so it is set once construction returns.
	 */
	private BasicTransportSystem delegate;
	
	/**
	 * Fully qualified name of the factory, written into the properties before loading.
	 */
	private static final String TS_FACTORY="kaos.core.service.transport.tcp.TCPMessageTransportServiceFactory";
	
	public TCPTransportSystem() throws Exception {
		initialize(null);
	}
	
	public TCPTransportSystem(ServiceProperties properties) throws Exception {
		initialize(properties);
	}
	
	private void initialize(ServiceProperties properties) throws Exception {
		
		delegate = new BasicTransportSystem();
		if (properties !=null)
		{
			// Changes the caller's properties object; the key must be set before the load call
			// that receives it.
			properties.set("transport-factory-class", TS_FACTORY);
			boolean started = loadTransportService("TCP", properties);
			if (!started) {
				throw new Exception("Cannot start transport service.");
			}
		}
	}
	
	public String getBindingName() {
		return "message-transport-system";
	}

	/**
	 * Any delegate exception becomes false after its stack trace is printed, so callers only see
	 * success as a boolean.
	 */
	public boolean loadTransportService(String name, ServiceProperties props) {
		try {
			delegate.loadTransportService(name, props);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * True when the delegate hands back a service for name, false when it returns null.
	 */
	public boolean unloadTransportService(String name) {
		MessageTransportService mts =
			delegate.unloadTransportService(name);
		return (mts != null);
	}
	
	public MessageTransportService[] getMessageTransportServices()
			throws TransportFailure {
		return delegate.getMessageTransportServices();
	}

	public MessageTransportService getMessageTransportService(Locator locator)
			throws NotLocatableException, TransportFailure {
		return delegate.getMessageTransportService(locator);
	}

	public MessageTransportService getMessageTransportService(JasBean env)
			throws NotLocatableException, TransportFailure {
		return delegate.getMessageTransportService(env);
	}

	public MessageSender newMessageSender(JasBean jb)
			throws NotLocatableException, TransportFailure {
		return delegate.newMessageSender(jb);
	}

	public MessageReceiver newMessageReceiver(JasBean jb)
			throws NotLocatableException, TransportFailure {
		return delegate.newMessageReceiver(jb);
	}

	public void sendMessage(TransportMessage m) throws NotLocatableException,
			NoSuchTransportException, TransportFailure {
		delegate.sendMessage(m);
	}

	public void sendMessage(TransportMessage m, Locator toLocator)
			throws NotLocatableException, NoSuchTransportException,
			TransportFailure {
		delegate.sendMessage(m, toLocator);
	}

	public ServiceProperties getServiceProperties() {
		// no service properties are kept for this system
		return null;
	}

	public void setServiceProperties(ServiceProperties properties) {
		// do nothing.
	}

}
