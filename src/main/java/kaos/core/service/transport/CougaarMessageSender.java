/*
 * Sends TransportMessages through a CougaarMessageTransportService, optionally fixed to one remote
 * CougaarLocator.
 */
package kaos.core.service.transport;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotBoundException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

public class CougaarMessageSender implements MessageSender, Serializable {
  private CougaarMessageTransportService _service;
  private Locator _remoteLocator = null;

  public MessageTransportService getMessageTransportService()
    throws TransportFailure {
    return _service;
  }

  public void bindToRemoteLocator(Locator l)
    throws NotLocatableException, TransportFailure {
    // Only locators the service supports, which are CougaarLocators, can be bound; a rejected
    // locator leaves any earlier binding unchanged.
    if (_service.isSupported(l)) {
      _remoteLocator = l;
    } else {
      throw new TransportFailure("unsupported locator");
    }
  }

  public Locator getRemoteLocator()
    throws NotBoundException, TransportFailure {
    // Throws until bindToRemoteLocator has succeeded.
    if (_remoteLocator == null) {
      throw new NotBoundException();
    } else {
      return _remoteLocator;
    }
  }

  public void sendMessage(TransportMessage m)
    throws NotLocatableException, TransportFailure {
    // When bound, the bound locator overwrites the message's own receiver; when unbound, the
    // receiver already set in the message is used.
    if (_remoteLocator != null) {
      m.setReceiver(_remoteLocator);
    }
    _service.sendMessage(m);
  }
  public CougaarMessageSender(CougaarMessageTransportService tService) {
    _service = tService;
  }
}
