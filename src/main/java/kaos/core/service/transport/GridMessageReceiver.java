package kaos.core.service.transport;

import com.globalinfotek.coabsgrid.AgentRegistrationHelper;
import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.MessageListener;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.message.GridAcrNode;
import kaos.core.service.transport.grid.GridPayloadMessage;
import kaos.core.service.util.KAoSGridLocator;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.ServiceIDListener;

import ri.message.Envelope;
import ri.message.JasAcrNode;
import ri.message.Payload;
import ri.util.MessageQueue;


/**
 * MessageReceiver for CoABS Grid messages. A GridMessageReceiver receives
 * messages by registering its agent on the Grid and listening for messages
 * added to it.
 * <p>
 *
 * @see GridMessageSender
 * @see GridMessageTransportService
 */
public class GridMessageReceiver
  implements MessageReceiver, MessageListener {
  /**
   *    Property name for remote AgentRep names.
   */
  public String REMOTE_AGENT_REP = "kaos.core.service.transport-remote.agent.rep";

  /**  Locator of the receiving agent */
  private KAoSGridLocator _gridLocator;

  /**  CoABS AgentRegistrationHelper to facilitate registration on Grid. */
  private AgentRegistrationHelper _regHelper;

  /**  Important CoABS component - the AgentRep of the agent being registered.*/
  private AgentRep _agentRep;

  /**  Attributes to advertise in the grid during registration. */
  private Entry[] _attributes;

  /**  Message transport impl, passed by container. */
  private MessageTransportService _transportService;

  /**   Object used for mutual exclusion of message sdelivery. */
  private transient Object _receiveMsgLock;

  /**  Registered listeners notified of incoming messages. */
  private Set _msgListeners;

  /**
   * Local queue to hold messages that arrive while no listeners are
   * registered to receive them.
   */
  private MessageQueue _msgQueue;

  /**
   * Get the MessageTransportService supported by this
   * MessageReceiver.
   *
   * @return MessageTransportService for this MessageReceiver
   * @exception TransportFailure
   * Thrown when the MessageTransportService cannot be obtained.
   */
  public MessageTransportService getMessageTransportService()
    throws TransportFailure {
    return _transportService;
  }

  /**
   * Binds this MessageReceiver to its receiving network address.
   * <p>
   *
   * Local locator must specify a unique name as accepted by the
   * Server class.  ID and Description are optional.
   * </p>
   */
  public void bindToLocalLocator(Locator local)
    throws NotLocatableException, TransportFailure {
    // Checked before the cast below, so an unsupported locator gives NotLocatableException instead
    // of a ClassCastException.
    if (!_transportService.isSupported(local)) {
      throw new NotLocatableException(new StringBuffer(
        "\n     Locator not supported bu this MessageReceiver. "
        ).append("Bind failed!"
        ).append(local
        ).toString());
    }
    _gridLocator = (KAoSGridLocator) local;
    String name = _gridLocator.getName();
    String id = _gridLocator.getId();

    // Make sure we were supplied a valid ServiceDescription
    if (name == null) {
      throw new NotLocatableException("\n     Registration name is null."
        + "  Bind failed!");
    }

    try {
      // Create an agent registration helper with the default name for this agent
      _regHelper = new AgentRegistrationHelper(name);

      // Add "this" object as a message listener, so that new messages are
      // pushed into this class and can be delivered or queued.
      _regHelper.addMessageListener(this);

      /*
       * Create a description for our CoABS service, and append it to the
       * list of things to advertise.  Among the data we'll advertise
       * are the official name and description of this agent.
       */
      CoABSAgentDescription agentDesc
        = new CoABSAgentDescription(name);
      // The name is set again after the constructor, so lookups that match on the name field find
      // it.
      agentDesc.name = name;

      // Use the ID as a description (it is)
      if (id != null) {
        agentDesc.description = id;
      }

      // Add the agent description to the list of things we will advertise
      _attributes = new Entry[1];
      _attributes[0] = agentDesc;

      /* Tell the registration heleper to advertise the new capability. */
      _regHelper.addAdvertisedCapabilities(_attributes);

      // Read after the capabilities are advertised, and stored in the locator so that senders
      // given this locator can skip the directory lookup.
      _agentRep = _regHelper.getAgentRep();
      // Store the AgentRep in the locator.
      _gridLocator.setAgentRep(_agentRep);

    } catch (Exception e) {
      e.printStackTrace();
      throw new TransportFailure("Cannot export MessageReceiver.", e);
    }

    // Register so that others can find this agent and get its ServiceRep.
    try {
      // Runs outside the first try block so that a registration I/O error is reported with its own
      // message.
      register(name);
    } catch (IOException e) {
      e.printStackTrace();
      throw new TransportFailure("Grid registration failed. ", e);
    }
  }

  /**
   * Get the local Locator used for receiving messages.
   * <p>
   *
   * The actual Locator used will depend on the MessageTransportService
   * implementation used for this message receiver.  After a successful
   * bindToLocalLocator, getLocalLocator returns the same Locator
   * passed to bindToLocalLocator.
   * </p>
   *
   * @return the local Locator
   * @exception TransportFailure On
   * failure to get the local Locator.
   * @see #bindToLocalLocator(Locator)
   */
  public Locator getLocalLocator()
    throws TransportFailure {
    if (_gridLocator != null) {
      return _gridLocator;
    } else {
      return _transportService.newLocalLocator();
    }
  }

  /**
   * Add a MessageListener.  Each MessageListener is notified when
   * messages are delivered.
   * <p>
   *
   * If MessageListeners are registered, then every message is
   * delivered to all MessageListeners and is not available for later
   * delivery via getMessage.
   * </p>
   *
   * @param messageListener The MessageListener
   * @exception TransportFailure If
   * the MessageReceiver cannot deliver messages to listeners
   * @see #removeMessageListener(MessageListener)
   */
  public void addMessageListener(javax.agent.service.transport.MessageListener messageListener)
    throws TransportFailure {
    _msgListeners.add(messageListener);
  }

  /**
   * Remove a MessageListener.
   *
   * @param messageListener the MessageListener
   * @exception TransportFailure If
   * the MessageReceiver cannot deliver messages to listeners.
   * @see #addMessageListener(MessageListener)
   */
  public void removeMessageListener(javax.agent.service.transport.MessageListener messageListener)
    throws TransportFailure {
    _msgListeners.remove(messageListener);
  }

  /**
   * Get the number of messages currently beind buffered for delivery.
   *
   * @return the number of buffered messages.
   * @exception TransportFailure Thrown
   * if the number cannot be obtained.
   * @see #getMessage
   * @see #getMessage(long)
   */
  public int getNumberOfMessages()
    throws TransportFailure {
    return _msgQueue.length();
  }

  /**
   * Get the next TransportMessage.  The method blocks until the next
   * TransportMessage is available for delivery.
   */
  public TransportMessage getMessage()
    throws InterruptedException, TransportFailure {
    return (TransportMessage) _msgQueue.dequeue();
  }

  /**
   * Get the next TransportMessage. The method blocks until the next
   * TransportMessage is available or until timout
   * is reached.
   *
   * @param timeout
   */
  public TransportMessage getMessage(long timeout)
    throws InterruptedException, TransportFailure {
    return (TransportMessage) _msgQueue.dequeue(timeout);
  }

  // ======================================
  // SUPPORT METHODS - here to bottom
  // ======================================
  /**
   * Called by the Grid when a message arrives.  The message is wrapped in a
   * TransportMessage and handed to the listeners, or queued if there are none.
   */
  public void messageAdded(Message message) {
    if (message == null) {
      printDebugString(
        ".messageAdded: \n Received null message.  Ignoring further "
          + "processing. \n");
      return;
    }
    // Serialises delivery, so listeners and the queue see messages one at a time even when the
    // Grid calls this from several threads.
    synchronized (_receiveMsgLock) {
      printDebugString(new StringBuffer(".messageAdded: \n"
        + " ******* RECEIVED MESSAGE *******  in thread: "
        ).append(Thread.currentThread()
        ).append("\n").append(message
        ).toString());

      // get the sender representation associated with this message
      AgentRep senderAgentRep = message.getSenderAgentRep();
      // Without a sender AgentRep no reply locator can be built, so such messages are dropped.
      if (senderAgentRep != null) {
        // create the payload (ri.message.Payload(JasAcrNode node)
        JasAcrNode node = new GridAcrNode();
        // set the values of the argiment (raw) message
        node.set(GridAcrNode.GRID_MSG, message);
        // create the ri.message.Payload
        Payload payload = new Payload(node);

        // fill-in the envelope/address data
        Envelope env = new Envelope();
        KAoSGridLocator sender = new KAoSGridLocator();
        sender.setAgentRep(senderAgentRep);
        env.setSender(sender);
        env.setReceiver(_gridLocator);

        // create the TransportMessage wrapper/MAP
        // A GridPayloadMessage gives back the KAoS payload it carries.
        ri.message.TransportMessage msg = new ri.message.TransportMessage(env,
          message instanceof GridPayloadMessage ? ((GridPayloadMessage) message).getPayload() : payload);

        // If we have registered listeners, then notify them.
        Iterator it = _msgListeners.iterator();
        // Listeners and the queue are exclusive: a message is queued only when the listener set is
        // empty when it arrives.
        if (it.hasNext()) {
          while (it.hasNext()) {
            printDebugString(new StringBuffer(".messageAdded: \n"
              + " CALLING LISTENER TO RECEIVE: in thread: "
              ).append(Thread.currentThread()
              ).append("\n").append(message
              ).toString());
            ((javax.agent.service.transport.MessageListener)
              it.next()).receiveMessage(msg);
          }
        } else { // We don't have any listeners so stick the message in our queue.
          _msgQueue.enqueue(msg);
        }
      } else {
        printDebugString(new StringBuffer(".messageAdded: \n *** Ignoring msg with no sender"
          ).append(" AgentRep."
          ).append(message
          ).toString());
      }
    }
    // Runs for dropped messages too, so the Grid never keeps delivered or ignored messages in the
    // agent's queue; a null message returns earlier and is never removed.
    if (_regHelper != null) {
      _regHelper.removeMessage(message);
    }
    return;
  }

  public AgentRep getAgentRep() {
    return _agentRep;
  }

  /**
   *    Registers a listener that saves the ServiceID to the given file
   *    once it is known, then removes itself.
   */
  private final void addServiceIDListener(final String filename) {
    // Copied to a final local so the anonymous listener can reach the helper, and it removes
    // itself after the first notification, so the file is written once.
    final AgentRegistrationHelper finalRegHelper = _regHelper;
    ServiceIDListener listener = new ServiceIDListener() {
      public final void serviceIDNotify(ServiceID serviceID) {
        try {
          finalRegHelper.writeServiceIDToFile(filename);
          printDebugString(new StringBuffer(".addServiceIDListener: "
            + " Wrote ServiceID to file "
            ).append(filename
            ).append(".").toString());
        } catch (IOException e) {
          printDebugString(new StringBuffer(".addServiceIDListener:"
            + "  Could not save ServiceID to file "
            ).append(filename
            ).append(".").toString());
        }
        finalRegHelper.removeServiceIDListener(this);
      }
    };
    // Register the listener to list for notification of readiness of the serviceID
    _regHelper.addServiceIDListener(listener);
  }

  /**
   * Registers the agent on the Grid, reusing a ServiceID saved to file if
   * one is configured, and looks the agent up to verify the registration.
   */
  private final void register(String name)
    throws IOException {
    String filename = null;
    ServiceProperties props = null;
    try {
      props = _transportService.getServiceProperties();
    } catch (TransportFailure e) {
      ;
    }
    // Without service properties the agent is never registered on the Grid, and the bind still
    // succeeds.
    if (props == null) {
      return;
    }
    String propValue = (String) props.get(
      GridMessageTransportService.SERVICE_ID_FILE_NAME);
    if (propValue != null) {
      filename = propValue;
    }

    if (filename != null) {
      try {
        // Reusing a saved ServiceID keeps the agent's Grid identity across restarts; when none can
        // be read, the listener saves the newly assigned one.
        _regHelper.readServiceIDFromFile(filename);
        printDebugString(new StringBuffer(".register: "
          + "Read serviceID from file "
          ).append(filename).append("\n").toString());
      } catch (IOException e1) {
        printDebugString(".register: ServiceID not previously "
          + "saved to file - will get one from Jini.");
        addServiceIDListener(filename);
      } catch (ClassNotFoundException e2) {
        printDebugString(".register: ServiceID not previously "
          + "saved to file - will get one from Jini.");
        addServiceIDListener(filename);
      }
    }

    // Register the receiver agent.
    String regName = name + " Register";
    _regHelper.registerAgent(regName);

    ServiceDiscoveryManager serviceDiscoveryManager
      = _regHelper.getDirectory().getServiceDiscoveryManager();

    // Loads the AgentRep class lazily and caches it in the static field for the lookup template.
    Class[] agentRepArray = {(class$com$globalinfotek$coabsgrid$AgentRep != null
      ? class$com$globalinfotek$coabsgrid$AgentRep
      : (class$com$globalinfotek$coabsgrid$AgentRep = class$(
        "com.globalinfotek.coabsgrid.AgentRep")))};
    // The template matches on AgentRep type plus the advertised description, the same attributes
    // set in bindToLocalLocator.
    ServiceTemplate sTemplate = new ServiceTemplate(null, agentRepArray,
      _attributes);

    // Base on the ServiceDiscoveryManager take a look to verify the service is registered.
    try {
      // Waits up to 10000 ms (10 s) for the registration to appear; the result is discarded, and a
      // timeout or failure only prints a message.
      serviceDiscoveryManager.lookup(sTemplate, null, 10000L);
    } catch (InterruptedException e) {
      printDebugString(".register: lookup by the "
        + "ServiceDiscoveryManager has been interrupted. ");
      e.printStackTrace();
    } catch (RemoteException e) {
      printDebugString(".register: lookup by "
        + "the ServiceDiscoveryManager has been interrupted . ");
      e.printStackTrace();
    }
  }

  private final void printDebugString(String str) {
    System.out.println(new StringBuffer("\n**** ").append(this.getClass().getName()
      ).append(str).toString());
  }

  /**
   * -------------------------------------------------------------
   * Constructor with MessageTransportService ------------------
   * ---------------------------------------------------------------
   */
  public GridMessageReceiver(MessageTransportService ts) {
    _transportService = ts;
    _receiveMsgLock = new Object();
    _msgListeners = new HashSet();
    _msgQueue = new MessageQueue();
  }

  private static Class class$com$globalinfotek$coabsgrid$AgentRep;

  static Class class$(String className) {
    try {
      return Class.forName(className);

    } catch (ClassNotFoundException e) {

      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
