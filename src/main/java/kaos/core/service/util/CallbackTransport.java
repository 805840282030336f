/*
 * Describes a serializable handle that carries a receiver's locator and name so a Msg can be sent
 * back to it later. Sender details arrive through setTransportInfo, and equality and hashing are
 * declared so handles can be compared.
 */
package kaos.core.service.util;

import javax.agent.Locator;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Msg;

public interface CallbackTransport extends CallbackTransportInfo {
	public Locator getReceiverLocator();
	public String getReceiverName();
	public Locator getSenderLocator();
	public String getSenderName();
	
	/**
	 * Serialized version must automatically call
	 * CallbackTransportInfo.setTransportInfo() upon reception.
	 */
	public void sendMsg(Msg msg) throws TransportFailure, NotLocatableException;
	
	public boolean equals(Object obj);
	public int hashCode();
}
