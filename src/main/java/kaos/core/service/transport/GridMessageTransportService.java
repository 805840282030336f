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

import kaos.core.message.GridAcrNode;
import kaos.core.service.util.KAoSGridLocator;

import ri.message.Envelope;
import ri.message.Payload;

/**
 * MessageTransportService over the CoABS Grid. The local agent is registered on
 * the Grid under REGISTRATION_NAME (and REGISTRATION_ID) by a
 * GridMessageReceiver; messages are grid Messages carried in a GridAcrNode
 * payload under GridAcrNode.GRID_MSG.
 *
 * @see GridMessageSender
 * @see GridMessageReceiver
 */
public class GridMessageTransportService implements MessageTransportService {

  /** Property: the id the local agent registers with. */
  public static final String REGISTRATION_ID = "grid-registration-id";

  /** Property: the name the local agent registers with. */
  public static final String REGISTRATION_NAME = "grid-registration-name";

  /** Property: the file the agent's Grid service id is kept in across runs. */
  public static final String SERVICE_ID_FILE_NAME = "grid-service-id-file";

  private ServiceProperties _serviceProps;

  public GridMessageTransportService(ServiceProperties props) {
    _serviceProps = props;
  }

  public ServiceProperties getServiceProperties() throws TransportFailure {
    return _serviceProps;
  }

  public boolean isSupported(Locator l) throws TransportFailure {
    // Only KAoSGridLocators are accepted. GridKAoSServiceRootImpl picks this service out by this
    // test.
    return l instanceof KAoSGridLocator;
  }

  /**
   * A locator for the local agent, named and numbered from the service properties.
   */
  public Locator newLocalLocator() throws TransportFailure {
    KAoSGridLocator loc = new KAoSGridLocator();
    loc.setTransportType("CoabsGrid");
    String name = (String) _serviceProps.get(REGISTRATION_NAME);
    String id = (String) _serviceProps.get(REGISTRATION_ID);
    if (name != null) {
      loc.setName(name);
    }
    if (id != null) {
      loc.setId(id);
    }
    return loc;
  }

  /**
   * The environment is ignored here and in the other JasBean overloads.
   */
  public Locator newLocalLocator(JasBean env) throws TransportFailure {
    return newLocalLocator();
  }

  public MessageSender newMessageSender() throws TransportFailure {
    return new GridMessageSender(this);
  }

  public MessageSender newMessageSender(JasBean env) throws TransportFailure {
    return newMessageSender();
  }

  public MessageReceiver newMessageReceiver() throws TransportFailure {
    return new GridMessageReceiver(this);
  }

  public MessageReceiver newMessageReceiver(JasBean env) throws TransportFailure {
    return newMessageReceiver();
  }

  public void sendMessage(TransportMessage m) throws NotLocatableException, TransportFailure {
    // Each send goes through a new GridMessageSender; no sender is kept between calls.
    new GridMessageSender(this).sendMessage(m);
  }

  public void sendMessage(TransportMessage m, Locator l) throws NotLocatableException, TransportFailure {
    // This changes the caller's message: l replaces any receiver it already had.
    m.setReceiver(l);
    sendMessage(m);
  }

  /**
   * An empty message whose payload holds a GridAcrNode for the grid Message.
   */
  public TransportMessage createTransportMessage() {
    // Senders look for the grid Message in a GridAcrNode payload, so messages for this transport
    // should be created here.
    return new ri.message.TransportMessage(new Envelope(), new Payload(new GridAcrNode()));
  }
}
