/*
 * Adapts a Cougaar MessageTransportService to the agent transport API. It creates senders that
 * call back into this object and receivers that register with the same Cougaar service, and it
 * converts outgoing TransportMessages into SAFEMessages. Only CougaarLocators are supported, and
 * messages built by createTransportMessage carry the KAoSAcrNode payload that sendMessage expects.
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

import kaos.core.message.KAoSAcrNode;
import kaos.core.service.util.CougaarLocator;

import org.cougaar.core.mts.MessageAddress;

import safe.comm.SAFEMessage;

public class CougaarMessageTransportService
  implements MessageTransportService {
  private org.cougaar.core.service.MessageTransportService _mts;

  public ServiceProperties getServiceProperties()
    throws TransportFailure {
    return null;
  }

  public boolean isSupported(Locator l)
    throws TransportFailure {
    return l instanceof CougaarLocator;
  }

  public Locator newLocalLocator()
    throws TransportFailure {
    return null;
  }

  public Locator newLocalLocator(JasBean d)
    throws TransportFailure {
    return null;
  }

  public MessageSender newMessageSender()
    throws TransportFailure {
    return new CougaarMessageSender(this);
  }

  public MessageSender newMessageSender(JasBean d)
    throws TransportFailure {
    return null;
  }

  public MessageReceiver newMessageReceiver()
    throws TransportFailure {
    return new CougaarMessageReceiver(_mts);
  }

  public MessageReceiver newMessageReceiver(JasBean d)
    throws TransportFailure {
    return null;
  }

  public void sendMessage(TransportMessage m)
    throws NotLocatableException, TransportFailure {
    // Both locators must be set and must be CougaarLocators; their UICs become the Cougaar target
    // and originator addresses.
    CougaarLocator receiver = (CougaarLocator) m.getReceiver();
    CougaarLocator sender = (CougaarLocator) m.getSender();

    MessageAddress address = new MessageAddress(receiver.getUIC());
    MessageAddress senderAddress = new MessageAddress(sender.getUIC());
    // The payload must hold a KAoSAcrNode.
    KAoSAcrNode payload = (KAoSAcrNode) m.getPayload().getMessage();

    // Only the Msg inside the KAoSAcrNode is sent; a receiving CougaarMessageReceiver wraps it in
    // a new KAoSAcrNode.
    SAFEMessage msg = new SAFEMessage(senderAddress, address, payload.getMsg());

    // A send is attempted only for addresses the Cougaar service reports as known; otherwise
    // nothing is sent and the caller gets NotLocatableException.
    if (_mts.addressKnown(address)) {
      _mts.sendMessage(msg);
    } else {
      throw new NotLocatableException();
    }
  }

  public void sendMessage(TransportMessage m, Locator l)
    throws NotLocatableException, TransportFailure {
    // The given locator replaces the message's receiver in place, so the caller's message keeps it
    // after the call.
    m.setReceiver(l);
    sendMessage(m);
  }

  public TransportMessage createTransportMessage() {
    // Starts with an empty envelope, so the caller must set the sender and receiver before calling
    // sendMessage.
    return new ri.message.TransportMessage(new ri.message.Envelope(),
      new ri.message.Payload(new KAoSAcrNode()));
  }

  public CougaarMessageTransportService(
    org.cougaar.core.service.MessageTransportService mtc) {
    _mts = mtc;
  }
}
