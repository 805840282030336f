/*
 * Declares the single hook a serializable transport handle uses to receive the transport service
 * and sender identity after it has been deserialized.
 */
package kaos.core.service.util;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

public interface CallbackTransportInfo extends Serializable {
	/**
	 * Must be called upon reception, upon serialization.
	 */
	public void setTransportInfo(MessageTransportService msgTransportService, Locator senderLocator, String senderName);
}
