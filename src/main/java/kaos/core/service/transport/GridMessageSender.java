package kaos.core.service.transport;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.Directory;
import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.ServiceRep;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.Payload;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotBoundException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.message.GridAcrNode;
import kaos.core.service.transport.grid.GridPayloadMessage;
import kaos.core.service.util.KAoSGridLocator;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;

import ri.acr.AcrPayload;

/**
 * MessageSender for CoABS Grid messages. A GridMessageSender sends messages to
 * a particular agent registered on the Grid.
 * <p>
 *
 * @see GridMessageReceiver
 * @see GridMessageTransportService
 */
public class GridMessageSender
  implements MessageSender {
  /**
   * Set after a successful bind, either from a locator that already carries an AgentRep or from a
   * directory lookup.
   */
  private boolean _isBound;

  /**
   * Serialized Directory client service object that connects the agent to the
   * Grid Directory service.
   */
  private Directory _directory;

  /**
   * Points to the instance of the MessageTransportService that created this
   * instance of the GridMessageSender.
   */
  private MessageTransportService _transportService;

  /**
   * Remote AgentRep instance used to send messages using the GRID.
   */
  private AgentRep _remote;

  /**
   * Get the MessageTransportService supported by this MessageSender.
   *
   * @return MessageTransportService for this MessageSender
   */
  public MessageTransportService getMessageTransportService()
    throws TransportFailure {
    return _transportService;
  }

  /**
   * Bind this MessageSender to a specific receiver address.
   * <p>
   *
   * The AgentRep of the locator is used if present; otherwise the agent is
   * looked up on the Grid by name and id.
   * </p>
   *
   * @param remote The receiver Locator to bind to.
   * @exception TransportFailure On failure
   * to bind to the locator.
   * @see #getRemoteLocator
   */
  public void bindToRemoteLocator(Locator remote)
    throws NotLocatableException, TransportFailure {
    if (!_transportService.isSupported(remote)) {
      throw new NotLocatableException(new StringBuffer(
        "\n     Locator not supported by this MessageSender. "
        ).append("Bind failed!"
        ).append(remote
        ).toString());
    }
    // Cast the passed object as a KAoSGridLocator instance.
    KAoSGridLocator rloc = (KAoSGridLocator) remote;
    // An AgentRep already in the locator is used directly, which avoids a Grid directory lookup.
    _remote = rloc.getAgentRep();
    if (_remote != null) {
      _isBound = true;
      return;
    }

    String rname = rloc.getName();
    String rid = rloc.getId();
    // At least one of name or id is needed, since the lookup template is built from them; a field
    // left null matches any value.
    if (rname == null && rid == null) {
      throw new NotLocatableException(new StringBuffer(
        "\n     Locator contains null fields only! "
        ).append("Bind fails!"
        ).append(remote
        ).toString());
    }
    CoABSAgentDescription serviceTemplate = new CoABSAgentDescription();

    if (rid != null) {
      serviceTemplate.description = rid;
    }
    if (rname != null) {
      serviceTemplate.name = rname;
    }

    Entry[] e = new Entry[1];
    e[0] = serviceTemplate;

    AgentRep[] otherAgents = this.lookupAgents(e);
    if (otherAgents.length == 0) {
      throw new NotLocatableException(
        "\n     Unable to bind to remote KAoSGridLocator. Bind failed!");
    }
    // When several agents match, the first one returned by the directory is used.
    _remote = otherAgents[0];
    _isBound = true;
  }

  /**
   * Get the remote Locator signifying the receiving address.
   * <p>
   *
   * getRemoteLocator returns a new Locator built from the bound remote
   * AgentRep.
   * </p>
   *
   * @return the remote receiver Locator
   * @exception NotBoundException If the sender has not been bound by lookup.
   * @see #bindToRemoteLocator
   */
  public Locator getRemoteLocator()
    throws NotBoundException, TransportFailure {
    if (!_isBound) {
      throw new NotBoundException();
    }

    KAoSGridLocator loc = new KAoSGridLocator();
    loc.setAgentRep(_remote);
    // The name comes from the AgentRep, so it can differ from the name in the locator used to
    // bind.
    loc.setName(((ServiceRep) _remote).getName());
    return loc;
  }

  /**
   * Send a message.  The destination is specified in the TransportMessage
   * object.
   * <p>
   *
   * sendMessage will perform a bindToRemoteLocator if there is a receiver in
   * the TransportMessage.
   * </p>
   *
   * @param message The message to send.
   * @exception NotLocatableException Thrown
   * by sendMessage if it cannot locate the receiver.
   * @exception TransportFailure Thrown by
   * sendMessage if message delivery cannot be initiated.
   */
  public void sendMessage(TransportMessage message)
    throws NotLocatableException, TransportFailure {
    Locator l = message.getReceiver();
    Locator sl = message.getSender();

    // verify that we have a valid target
    if (l == null) {
      throw new NotLocatableException(
        "Remote receiver is null.  Unable to send message. "
        + message);
    }

    // verify that the destination addressr is valid/recognizable
    if (!_transportService.isSupported(l)) {
      throw new NotLocatableException(new StringBuffer(
        "\n     Locator not supported by this MessageReceiver. "
        ).append("Bind failed!"
        ).append(l
        ).toString());
    }

    // verify that the origin/sender addressr is valid/recognizable
    if (!_transportService.isSupported(sl)) {
      throw new NotLocatableException(new StringBuffer(
        "\n     Locator not supported by this MessageReceiver. "
        ).append("cannot send!"
        ).append(sl
        ).toString());
    }
    KAoSGridLocator sloc = (KAoSGridLocator) sl;

    // bind to the remote locator and find the agentRep for delivering the message
    bindToRemoteLocator(l);

    // at this point we have a valid remote (_remote).  Send the message.
    Payload p = message.getPayload();
    Message msg = null;
    // Try to cast ...
    if (p instanceof ri.message.Payload) {
      ri.message.Payload rip = (ri.message.Payload) p;
      JasBean jb = (JasBean) rip.getMessage();
      // The Grid message is taken from the payload's JasBean under GRID_MSG; if that entry is
      // absent, msg is null and the next call throws.
      msg = (Message) jb.get(GridAcrNode.GRID_MSG);
    } else if (p instanceof AcrPayload) {
      // The ACL payload of the CSI transport support travels whole in a grid message.
      msg = new GridPayloadMessage(p);
    } else {
      throw new TransportFailure(new StringBuffer(
        " Payload not instance of ri.message.Payload. "
        ).append(" Unable to send the requesed message."
        ).append(message).toString());
    }

    // set the sender information and the destination AgentRep based on the helper
    msg.setSender(sloc.getAgentRep());
    msg.setReceiver(((ServiceRep) _remote).getName());
    try {
      // A RemoteException is reported to the caller as a TransportFailure.
      _remote.addMessage(msg);
    } catch (RemoteException e) {
      printDebugString(".sendMessage: Unable to send message to : ");
      e.printStackTrace();
      throw new TransportFailure(new StringBuffer(
        " Unable to send the requested message. "
        ).append(e.getMessage()).toString());
    }
  }

  // ======================================
  // SUPPORT METHODS - here to bottom
  // ======================================
  /**
   * Obtain and initialize the Grid Directory service instance used for locating
   * agents in the Grid.  The constructor runs this method.
   */
  private final Directory initDirectory() {
    Directory directory = null;
    try {
      // If the Directory cannot be created, this returns null, and every later lookup then finds
      // no agents.
      directory = new Directory();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return directory;
  }


  /**
   * Find the Grid AgentRep for an agent matching the Entry attributes. Directs
   * the Grid Directory service to lookup the agent by its attributes. This is
   * used in preparation for sending a message to the agent described by the
   * attributes.
   */
  private final AgentRep[] lookupAgents(Entry[] attributes) {
    if (_directory == null)
      return new AgentRep[0];
    ServiceItem[] items;
    try {
      items = _directory.lookup(attributes);
      // An empty or null result falls through to the empty array returned below, never null.
      if (items == null || items.length <= 0) {
        printDebugString(".lookupAgents: lookup didn't find any matches. ");
      } else {
        printDebugString(".lookupAgents:  found "
          + items.length);
        AgentRep[] result = new AgentRep[items.length];
        for (int i = 0; i < items.length; i++) {
          result[i] = (AgentRep) items[i].service;
        }
        return result;
      }
    } catch (Exception e) {
      printDebugString(".lookupAgents: Agent lookup didn't find any matches. ");
      e.printStackTrace();
    }
    return new AgentRep[0];
  }

  private final void printDebugString(String str) {
    System.out.println(new StringBuffer("\n**** ").append(this.getClass().getName()
      ).append(str).toString());
  }

  /*---------------------------------------------------------------
   Constructor with param -
   ----------------------------------------------------------------*/
  public GridMessageSender(MessageTransportService ts) {
    _transportService = ts;
    _directory = initDirectory();
    _isBound = false;
  }
}
