/*
 * Holds a receiver locator and name from construction, then gets a transport service and sender
 * identity through setTransportInfo. sendMsg wraps a Msg as a "request" from sender to receiver
 * and sends it, so setTransportInfo must run before any send. Equality and hashing depend only on
 * the receiver fields, never on the sender side.
 */
package kaos.core.service.util;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.NamespaceValidator;

import ri.acr.AcrAgentName;

public class CallbackTransportImpl implements CallbackTransport {
	private Locator _receiverLocator, _senderLocator;
	private AcrAgentName _receiverName, _senderName;
	private MessageTransportService _msgTransportService;
	
	public CallbackTransportImpl(Locator receiverLocator, String receiverName) {
		_receiverLocator = receiverLocator;
		_receiverName = new AcrAgentName(receiverName);
	}
	
	public void setTransportInfo(MessageTransportService msgTransportService, Locator senderLocator, String senderName) {
		_senderLocator = senderLocator;
		_msgTransportService = msgTransportService;
		// A null sender name becomes a placeholder name validated against the urn:KAoS# namespace,
		// so _senderName is always built below.
		if (senderName == null)
			senderName = NamespaceValidator.validateURI("UNKNOWN", "urn:KAoS#");
		_senderName = new AcrAgentName(senderName);
	}
	
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof CallbackTransport))
			return false;
		CallbackTransport that = (CallbackTransport)obj;
		// Compares through the other handle's getters, so it matches any CallbackTransport
		// implementation with the same receiver locator and name; sender fields are ignored.
		return (that.getReceiverLocator().equals(_receiverLocator) &&
				that.getReceiverName().equals(_receiverName.getName()));
	}

	public int hashCode() {
		// With both receiver fields null, a fixed constant is returned; otherwise the hash starts
		// at 17 and adds the hash of each non-null receiver field.
		if (_receiverLocator == null && _receiverName == null)
			return 252645135;
		int hashcode = 17;
		if (_receiverLocator != null)
			hashcode += _receiverLocator.hashCode();
		if (_receiverName != null)
			hashcode += _receiverName.hashCode();
		return hashcode;
	}
	
	public Locator getReceiverLocator() {
		return _receiverLocator;
	}

	public String getReceiverName() {
		return _receiverName.getName();
	}

	public Locator getSenderLocator() {
		return _senderLocator;
	}

	public String getSenderName() {
		return _senderName.getName();
	}

	public void sendMsg(Msg msg) throws TransportFailure, NotLocatableException {
		// Without a prior setTransportInfo the service is null, so the send fails with
		// TransportFailure rather than a NullPointerException.
		if (_msgTransportService == null) {
			System.out.println("\n\n    CallbackTransportImpl.sendMessage: _msgTransportService is null!!! UNABLE TO SEND MSG: " + msg);
			throw new TransportFailure("MessageTransportService is null!!!");
		}
		TransportMessage transportMsg = MsgUtils.wrapObject(_senderLocator, _receiverLocator, _senderName, _receiverName, "request", msg);
		try {
		    _msgTransportService.sendMessage(transportMsg);
		}
		catch (TransportFailure te) {
			te.printStackTrace();
			throw te;
		}
		catch (NotLocatableException nle) {
			nle.printStackTrace();
			throw nle;
		}
	}
}
