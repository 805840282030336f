/*
 * Receives Cougaar SAFE messages for one local address and passes them on as TransportMessage
 * objects. Binding to a CougaarLocator sets the Cougaar address and registers this object as a
 * client of the shared Cougaar message transport. After that, receiveMessage rebuilds an envelope
 * and a KAoSAcrNode payload from each arriving message. Each converted message goes to every
 * registered listener, or to an internal queue that getMessage drains when no listener is
 * registered.
 */
package kaos.core.service.transport;

import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.message.KAoSAcrNode;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.util.CougaarLocator;
import kaos.core.util.Msg;

import org.cougaar.core.mts.Message;
import org.cougaar.core.mts.MessageAddress;
import org.cougaar.core.mts.MessageTransportClient;
import org.cougaar.core.service.MessageTransportService;

import ri.message.Envelope;
import ri.acr.AcrAgentName;
import ri.message.Payload;
import ri.util.MessageQueue;

import safe.comm.SAFEMessage;

public class CougaarMessageReceiver implements MessageReceiver,
  MessageTransportClient {
  private MessageTransportService _mts;
  private MessageAddress _address = null;
  private CougaarLocator _localLocator = null;
  private Vector _listeners;

  private MessageQueue _queue;

  public void bindToLocalLocator(Locator l) throws NotLocatableException,
    TransportFailure {

    // Any previous binding is unregistered first, so the receiver is never registered under two
    // addresses; _address is null only before the first bind.
    if (_address != null) {
      _mts.unregisterClient(this);
    }
    // The cast throws ClassCastException for any Locator that is not a CougaarLocator.
    _localLocator = (CougaarLocator) l;

    String uic = _localLocator.getUIC();
    _address = new MessageAddress(uic);

    // Registration happens after _address is set, so getMessageAddress already returns the new
    // address.
    _mts.registerClient(this);
  }

  public Locator getLocalLocator() throws TransportFailure {
    // Before any bind, a fresh CougaarLocator is built from a newly created agent name. It is not
    // stored, so each unbound call creates another, and any naming failure becomes a
    // TransportFailure.
    if (_localLocator == null) {
      KAoSAgentNamingService namingService = new KAoSAgentNamingService();
      try {
        AcrAgentName aName
          = (AcrAgentName) namingService.createAgentName();
        return (Locator) new CougaarLocator(aName.getName());
      } catch (Exception e) {
        e.printStackTrace();
        throw new TransportFailure(e.getMessage());
      }
    } else {
      return (Locator) _localLocator;
    }
  }

  public void addMessageListener(MessageListener listener)
    throws TransportFailure {
    _listeners.addElement(listener);
  }

  public void removeMessageListener(MessageListener listener)
    throws TransportFailure {
    _listeners.removeElement(listener);
  }

  public int getNumberOfMessages()
    throws TransportFailure {
    return _queue.length();
  }

  public TransportMessage getMessage()
    throws InterruptedException, TransportFailure {
    return (TransportMessage) _queue.dequeue();
  }

  public TransportMessage getMessage(long timeout)
    throws InterruptedException, TransportFailure {
    return (TransportMessage) _queue.dequeue(timeout);
  }

  public javax.agent.service.transport.MessageTransportService
    getMessageTransportService() {

    return null;
  }

  public void receiveMessage(Message msg) {
    // Every Cougaar message delivered here must be a SAFEMessage whose contents are a Msg; any
    // other type fails with ClassCastException.
    SAFEMessage cMsg = (SAFEMessage) msg;
    Msg kMsg = (Msg) cMsg.getContents();

    // The originator and target Cougaar addresses become the envelope's sender and receiver
    // locators.
    CougaarLocator sender
      = new CougaarLocator((((Message) cMsg).getOriginator().toAddress()));
    CougaarLocator receiver
      = new CougaarLocator(((Message) cMsg).getTarget().toAddress());
    Envelope env = new Envelope();

    env.setSender((Locator) sender);
    env.setReceiver((Locator) receiver);
    Payload payload = new Payload(new KAoSAcrNode(kMsg));
    ri.message.TransportMessage tMsg = new ri.message.TransportMessage(env, payload);

    // Deliver to registered listeners, otherwise queue for later retrieval.
    if (_listeners.size() > 0) {
      for (int i = 0; i < _listeners.size(); i++) {
        ((MessageListener) _listeners.elementAt(i)).receiveMessage(tMsg);
      }
    } else {
      _queue.enqueue(tMsg);
    }
  }

  public MessageAddress getMessageAddress() {
    return _address;
  }

  public CougaarMessageReceiver(MessageTransportService mts) {
    _mts = mts;
    _listeners = new Vector();
    _queue = new MessageQueue();
  }

}
