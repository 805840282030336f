/*
 * Delegates every call to a wrapped transport service, except that each MessageSender it creates
 * is a BufferedMessageSender around the wrapped service's sender. Its own sendMessage methods
 * lazily create one shared default sender and route through it, so messages sent directly on this
 * service get the same queue-and-retry handling.
 */
package kaos.core.service.transport;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

public class BufferedMessageTransportService implements MessageTransportService {

	private MessageTransportService _mts;
	/**
	 * Stays null until the first sendMessage call and is then reused for every later send.
	 */
	private MessageSender _sender;
	
	public BufferedMessageTransportService(MessageTransportService mts) {
		_mts = mts;
	}
	
	public ServiceProperties getServiceProperties() throws TransportFailure {
		return _mts.getServiceProperties();
	}

	public boolean isSupported(Locator locator) throws TransportFailure {
		return _mts.isSupported(locator);
	}

	public Locator newLocalLocator() throws TransportFailure {
		return _mts.newLocalLocator();
	}

	public Locator newLocalLocator(JasBean params) throws TransportFailure {
		return _mts.newLocalLocator(params);
	}

	public MessageSender newMessageSender() throws TransportFailure {
		// Each new sender also starts its own background monitor thread.
		return new BufferedMessageSender(_mts.newMessageSender());
	}

	public MessageSender newMessageSender(JasBean params) throws TransportFailure {
		return new BufferedMessageSender(_mts.newMessageSender(params));
	}

	public MessageReceiver newMessageReceiver() throws TransportFailure {
		return _mts.newMessageReceiver();
	}

	public MessageReceiver newMessageReceiver(JasBean params) throws TransportFailure {
		return _mts.newMessageReceiver(params);
	}

	public void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure {
		initSender();
		_sender.sendMessage(message);
	}

	public void sendMessage(TransportMessage message, Locator remote) throws NotLocatableException, TransportFailure {
		initSender();
		// The shared sender is rebound to the given remote on every call, and the binding is
		// delegated to the wrapped sender.
		_sender.bindToRemoteLocator(remote);
		_sender.sendMessage(message);		
	}
	
	/*
	 * default initialization for MessageSender
	 */
	private void initSender() throws TransportFailure {
		// Uses the no-argument newMessageSender, so the default sender is itself buffered.
		if(_sender == null) {
			_sender = newMessageSender(); 
		}
	}
	
	public TransportMessage createTransportMessage() {
		return _mts.createTransportMessage();
	}
}
