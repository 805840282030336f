package kaos.core.service.util;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.service.directory.KAoSAgentDescription;

/**
 * The KAoS agent that wraps a system which is no KAoS agent (see
 * KAoSBootstrapper.instantiateKAoSAgentHelper): it forwards incoming messages to
 * the wrapped listener, and the wrapped system creates and sends its messages
 * through it.
 */
public class KAoSAgentHelper extends KAoSAgentMsgForwarder {

  public KAoSAgentHelper(MessageListener listener) {
    super(listener);
  }

  public TransportMessage createTransportMessage() {
    // Messages come from the forwarder's transport service, so they have that transport's payload
    // format.
    return _messageTransportService.createTransportMessage();
  }

  public void sendMessage(TransportMessage msg) throws Exception {
    _messageTransportService.sendMessage(msg);
  }

  public KAoSAgentDescription getKAoSAgentDescription() {
    // Throws ClassCastException if the description is not a KAoSAgentDescription.
    return (KAoSAgentDescription) _agentDescription;
  }
}
